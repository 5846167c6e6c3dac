/*
 * Draws a path stroked with a repeating small circle instead of a plain line. setPhase builds a
 * circle of the stored radius as the stamp and repeats it every advance pixels, starting phase
 * pixels in. ROTATE turns each stamp with the path's direction. The effect is applied to the paint
 * at draw time.
 */
package com.evdedex.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.view.View;

public final class DashedCircleView extends View {
    private float advance;
    private Paint paint;
    private float radius;
    private Path path;
    private PathEffect pathEffect;

    public DashedCircleView(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a path has been assigned, so the effect alone produces no output.
        if (path != null) {
            paint.setPathEffect(this.pathEffect);
            canvas.drawPath(path, paint);
        }
    }

    private void setPhase(float phase) {
        float radius = this.radius;
        Path circle = new Path();
        circle.addCircle(0.0f, 0.0f, radius, Path.Direction.CCW);

        float advance = this.advance;
        this.pathEffect = new PathDashPathEffect(circle, advance, phase, PathDashPathEffect.Style.ROTATE);
        // A new effect object is not seen until the next draw, so invalidate is needed for the
        // phase change to appear.
        invalidate();
    }
}
