/*
 * Turns a bitmap into a circular image: it cuts out the centered square of the shorter side, then
 * paints that square as a filled circle into a new bitmap.
 */
package com.evdedex.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public final class CircleBitmapTransformation implements BitmapTransformation {

    @Override
    public Bitmap transform(Bitmap bitmap) {
        // Example: a 300x200 source gives a 200 square taken from x offset 50 and y offset 0, and
        // a circle of radius 100.
        int width = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap sizedBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - width) / 2, width, width);
        // createBitmap can hand back the source itself when the crop covers it whole, and
        // recycling it here would then destroy the crop.
        if (sizedBitmap != bitmap) {
            bitmap.recycle();
        }

        Bitmap resultBitmap = Bitmap.createBitmap(width, width, sizedBitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        Shader shader = new BitmapShader(sizedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r = width / 2.0F;
        canvas.drawCircle(r, r, r, paint);
        // The caller's bitmap is consumed in either case: it is recycled above, or here when it
        // was itself the crop.
        sizedBitmap.recycle();
        return resultBitmap;
    }

    @Override
    public String getKey() {
        return "circle";
    }
}
