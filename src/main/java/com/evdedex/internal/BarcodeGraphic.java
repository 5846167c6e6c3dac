/*
 * Draws one detected barcode on a camera overlay as a stroked box with its raw value written at
 * the box's lower-left corner. Each new graphic takes the next colour from a shared static table,
 * and the tracker swaps in fresh data through the volatile barcode field.
 */
package com.evdedex.internal;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.nordevo.visaonepocket.qrscan.camera.GraphicOverlay;

public final class BarcodeGraphic extends GraphicOverlay.Graphic {

    private static final int COLOR_CHOICES[] = {
    -16776961,-16711681,-16711936};
    /**
     * Shared by all instances and advanced before use, so the first graphic takes entry 1, the
     * next entry 2, then entry 0, and so on.
     */
    private static int currentColorIndex = 0;

    private Paint mRectPaint;
    private Paint mTextPaint;
    public volatile Barcode mBarcode;
    int id;

    BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);
        currentColorIndex =
                (currentColorIndex + 1) % COLOR_CHOICES.length;
        final int selectedColor = COLOR_CHOICES[currentColorIndex];
        mRectPaint = new Paint();
        mRectPaint.setColor(selectedColor);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4.0f);
        mTextPaint = new Paint();
        mTextPaint.setColor(selectedColor);
        mTextPaint.setTextSize(36.0f);
    }

    @Override
    public final void draw(Canvas canvas) {
        // Read the volatile field once so the whole draw uses one barcode even if it is replaced
        // meanwhile; a null barcode draws nothing.
        Barcode barcode = mBarcode;
        if (barcode == null) {
            return;
        }

        RectF rect = new RectF(barcode.getBoundingBox());

        // map the bounding box from detector to overlay coordinates
        rect.left   = translateX(rect.left);
        rect.top    = translateY(rect.top);
        rect.right  = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);

        canvas.drawRect(rect, mRectPaint);
        canvas.drawText(barcode.rawValue, rect.left, rect.bottom, mTextPaint);
    }
}
