package com.github.silvestrpredko.dotprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the dot-progress-bar library's DotProgressBar (not served): a row of dots drawn
 * from the start colour to the end colour. a() prepares the dots, b() shows them.
 */
public class DotProgressBar extends View {

    private int startColor = 0xFF1A1F71;
    private int endColor = 0xFFF7B600;
    private int dotAmount = 3;
    private int animationDirection = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotProgressBar(Context context) {
        super(context);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartColor(int color) {
        startColor = color;
    }

    public void setEndColor(int color) {
        endColor = color;
    }

    public void setDotAmount(int amount) {
        dotAmount = Math.max(1, amount);
    }

    public void setAnimationDirection(int direction) {
        animationDirection = direction;
    }

    public void a() {
        invalidate();
    }

    public void b() {
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / (float) (dotAmount + 1);
        float radius = Math.min(step, getHeight()) / 4f;
        // The dots stand still, coloured start and end by turns, and the stored direction is never
        // read, while the library's bar animates them.
        for (int i = 0; i < dotAmount; i++) {
            paint.setColor(i % 2 == 0 ? startColor : endColor);
            canvas.drawCircle(step * (i + 1), getHeight() / 2f, radius, paint);
        }
    }
}
