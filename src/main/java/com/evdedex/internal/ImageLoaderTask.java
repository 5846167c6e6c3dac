/*
 * Downloads an image from the URL given as the first execute argument on a background thread,
 * decodes it and scales it to half the target width. It then hands the result, or null on an I/O
 * failure or an undecodable stream, to the listener on the main thread.
 */
package com.evdedex.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class ImageLoaderTask extends AsyncTask<String, Void, Bitmap>
{
    private int targetWidth;
    private int targetHeight;

    /**
     * Must be set before the task finishes; a null listener drops the result.
     */
    public OnBitmapLoadedListener listener;

    public interface OnBitmapLoadedListener
    {
        public void onBitmapLoaded(Bitmap bitmap);
    }

    public ImageLoaderTask(int width, int height)
    {
        targetWidth = width;
        targetHeight = height;
    }

    @Override
    protected final Bitmap doInBackground(String... params)
    {
        return decodeBitmap(params);

    }

    private Bitmap decodeBitmap(String[] params)
    {
        Bitmap bitmap = null;
        try
        {
            URL url = new URL(params[0]);
            InputStream stream = url.openConnection().getInputStream();
            Bitmap tmp;
            try
            {
                tmp = BitmapFactory.decodeStream(stream);
            } finally
            {
                stream.close();
            }
            // The stream may not hold a decodable image
            if (tmp != null)
            {
                // Keeps the aspect ratio at half targetWidth using integer arithmetic. For
                // example, targetWidth 400 and a 1000x500 image give 200 wide and 500 * 200 / 1000
                // = 100 high.
                int height = tmp.getHeight() * (targetWidth / 2) / tmp.getWidth();
                bitmap = Bitmap.createScaledBitmap(tmp, targetWidth / 2, height, false);
            }

        } catch (IOException e)
        {

        }
        return bitmap;
    }

    @Override
    public final void onPostExecute(Bitmap bitmap)
    {
        if (listener != null)
        {
            listener.onBitmapLoaded(bitmap);
        }
    }
}
