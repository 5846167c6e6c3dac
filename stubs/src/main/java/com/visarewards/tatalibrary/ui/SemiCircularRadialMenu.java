package com.visarewards.tatalibrary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the private tata chat-head library (not served): the menu a controller reveals
 * behind the hero chat head, drawn as a disc centred on the bottom corner of the orientation's side
 * (bottom-right for ChatHead.ORIENTATION_RIGHT, else bottom-left), so a quarter of it shows.
 */
public class SemiCircularRadialMenu extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int orientation = ChatHead.ORIENTATION_RIGHT;

    public SemiCircularRadialMenu(Context context) {
        this(context, null);
    }

    public SemiCircularRadialMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xCC1A4A8C);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float radius = (float) Math.hypot(width / 5, height / 5);
        float cx = orientation == ChatHead.ORIENTATION_RIGHT ? width : 0;
        canvas.drawCircle(cx, height, radius, paint);
    }
}
