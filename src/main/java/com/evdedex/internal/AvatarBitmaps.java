/*
 * Produces and caches avatar bitmaps: remote images fetched on a background thread, resources
 * decoded at a reduced sample size, blurred copies, circular crops and a plain white placeholder.
 * Three LRU caches hold the results, each created lazily by its getter and sized to one eighth of
 * the heap in kilobytes. URL downloads, resource decodes and the white placeholder share one
 * string-keyed cache, while blur and circle results are keyed by a bitmap's hashCode. On a miss
 * getAvatar returns null and later reports the finished download through
 * CoApp.getInstance().onNewAvatar, so callers find the image in the cache on a following call.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.LruCache;

import com.evdedex.coapp.CoApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class AvatarBitmaps {
    private static final String TAG = CoAppLog.tagFor(AvatarBitmaps.class);
    /**
     * Used for the blurred and circular outputs: four bytes per pixel, matching the U8_4 element
     * the blur script is created with, and with an alpha channel so pixels outside the circle can
     * stay transparent.
     */
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * The three caches are reached only through their getters, which create them on first use;
     * reading these fields directly can see null.
     */
    private static LruCache<String, Bitmap> urlBitmapCache = null;
    private static LruCache<Integer, Bitmap> blurCache = null;
    private static LruCache<Integer, Bitmap> roundCache = null;

    /**
     * Returns a blurred copy at the same size, computed once per source hashCode and then served
     * from the blur cache. The lookup and the blur both run while holding the blur cache's lock,
     * so concurrent calls are serialized.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        synchronized (getBlurCache()) {
            Bitmap blurryBitmap = getBlurCache().get(bitmap.hashCode());

            if (blurryBitmap == null) {
                CoAppLog.logInfo(TAG, "Blurry avatar bitmap not in cache. Creating it...");

                if (bitmap == null) {
                    blurryBitmap = null;
                } else {
                    blurryBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmapConfig);

                    // A RenderScript context is created for this one blur and destroyed after the
                    // result is copied back, so its resources do not outlive the call.
                    RenderScript rs = RenderScript.create(context);
                    Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
                    Allocation tmpOut = Allocation.createFromBitmap(rs, blurryBitmap);
                    ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                    theIntrinsic.setInput(tmpIn);
                    // 25 is the largest radius ScriptIntrinsicBlur accepts, giving the strongest
                    // blur it can apply.
                    theIntrinsic.setRadius(25.f);
                    theIntrinsic.forEach(tmpOut);
                    // The output allocation is backed by blurryBitmap, and this copy brings the
                    // blurred pixels into the bitmap object that is cached and returned.
                    tmpOut.copyTo(blurryBitmap);
                    rs.destroy();
                }

                if (blurryBitmap != null)
                    getBlurCache().put(bitmap.hashCode(), blurryBitmap);
            }

            return blurryBitmap;
        }
    }

    /**
     * Returns the cached bitmap for a URL, or null when it is not cached yet; an empty URL returns
     * null at once. On a miss a new thread does the download, so the caller is not blocked on the
     * network.
     */
    public static Bitmap getAvatar(final String url) {
        Bitmap bitmap;
        if (url.isEmpty()) {
            CoAppLog.logVerbose(TAG, "Bitmap url is empty. Skipping.");
            return null;
        }

        synchronized (getUrlBitmapCache()) {
            bitmap = getUrlBitmapCache().get(url);

            if (bitmap == null) {
                CoAppLog.logInfo(TAG, "Avatar bitmap not in cache. Creating it...");

                Thread downThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only strings beginning with http are fetched, which covers both http and
                        // https; anything else is logged and nothing is cached.
                        if (url.startsWith("http")) {
                            Bitmap b = downloadBitmap(url);
                            if (b != null) {
                                getUrlBitmapCache().put(url, b);
                                // The listener is told about the new avatar only after it is in
                                // the cache, so a getAvatar call made from that callback finds it.
                                CoApp.getInstance().onNewAvatar(b);
                            }
                        } else {
                            CoAppLog.logWarning(TAG, String.format("URL does not start with http! (%s)", url));
                        }
                    }
                });
                downThread.start();
            }

            // On a miss this is still null, because the download finishes after the method has
            // returned.
            return bitmap;
        }
    }

    @Deprecated
    public static Bitmap decodeResource(Resources resource, int resId) {
        return decodeSampledResource(resource, resId);
    }

    /**
     * Decodes a drawable resource once, downsampled toward a 200x200 target, and caches it in the
     * URL cache under the key resId_resId, for example 42_42 for id 42.
     */
    private static Bitmap decodeSampledResource(Resources resource, int resId) {
        synchronized (getUrlBitmapCache()) {
            String key = resId + "_" + resId;
            Bitmap theBitmap = getUrlBitmapCache().get(key);

            if (theBitmap == null) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // With inScaled false, BitmapFactory does not scale for screen density, so only
                // inSampleSize shrinks the second decode.
                options.inScaled = false;

                // First decode without options to check dimensions
                final Bitmap tmpBitmap = BitmapFactory.decodeResource(resource, resId);
                // A failed decode returns null and nothing is cached, so the next call tries
                // again.
                if (tmpBitmap == null) {
                    CoAppLog.logWarning(TAG, "Bitmap could not be decoded!");
                    return null;
                }

                // Calculate inSampleSize
                options.inSampleSize = calculateInSampleSize(tmpBitmap.getWidth(), tmpBitmap.getHeight());

                CoAppLog.logInfo(TAG, String.format(Locale.getDefault(), "Sample size is %d, w/h is %d %d", options.inSampleSize, tmpBitmap.getWidth(), tmpBitmap.getHeight()));
                // Decode bitmap with inSampleSize set
                theBitmap = BitmapFactory.decodeResource(resource, resId, options);
                getUrlBitmapCache().put(key, theBitmap);
            }

            return theBitmap;
        }
    }

    /**
     * Returns the drawable's own bitmap when it is a BitmapDrawable that holds one. Otherwise it
     * renders the drawable into a new RGB_565 bitmap, which has no alpha channel, so the result
     * carries no transparency.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Drawables without an intrinsic size, such as a ColorDrawable, report -1; a 1x1 bitmap is
        // enough to hold a single color.
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.RGB_565);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds must cover the whole canvas before draw, or the drawable paints into whatever
        // bounds it had before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Crops the centre square of src and masks it to a circle on a transparent ARGB_8888 bitmap,
     * cached by the cropped bitmap's hashCode.
     */
    public static Bitmap toCircleBitmap(Context context, Bitmap src) {
        // First, adjust the source
        if (src.getWidth() >= src.getHeight()){
            src = Bitmap.createBitmap(
                    src,
                    src.getWidth()/2 - src.getHeight()/2,
                    0,
                    src.getHeight(),
                    src.getHeight()
            );
        } else {
            src = Bitmap.createBitmap(
                    src,
                    0,
                    src.getHeight()/2 - src.getWidth()/2,
                    src.getWidth(),
                    src.getWidth()
            );
        }

        if (getRoundCache().get(src.hashCode()) != null) {
            return getRoundCache().get(src.hashCode());
        }

        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), bitmapConfig);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
        final RectF rectF = new RectF(rect);
        final float density = context.getResources().getDisplayMetrics().density;
        // The corner radius is the whole side times density, which is more than half the side, so
        // the rounded rect is drawn as a full circle. A 200px square at density 2 gets radius 400.
        float roundPx = src.getWidth()*density;

        paint.setAntiAlias(true);

        if (bitmapConfig.equals(Bitmap.Config.RGB_565)) {
            canvas.drawRGB(0, 0, 0);
        } else {
            canvas.drawARGB(0, 0, 0, 0); // transparent color (eliminates black artifacts)
        }

        paint.setColor(Color.BLUE); // Any color as long it's not fully transparent!
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the circle already painted opaque pixels, so the
        // blue never shows and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rect, paint);
        getRoundCache().put(src.hashCode(), output);

        return output;
    }

    /**
     * Reads the whole response into memory, capped at 2000 x 1024 = 2,048,000 bytes. It then
     * decodes twice: once at full size to read the dimensions, and again with the computed sample
     * size. Any exception in the try block is printed and leaves the result null. The finally
     * block closes the stream and disconnects on every path, including the early return for
     * oversized images.
     */
    private static Bitmap downloadBitmap(String url) {
        URL theUrl;
        InputStream is = null;
        HttpURLConnection connection = null;
        Bitmap bgBitmap = null;

        try {
            CoAppLog.logVerbose(TAG, "getBitmapFromUrl: " + url);

            //here i am using a URL Connection.
            theUrl = new URL(url);
            connection = (HttpURLConnection) theUrl.openConnection();

            connection.setDoInput(true);
            connection.connect();
            is = connection.getInputStream();

            final int MAX_SIZE_KB = 2000;

            // The initial capacity is 2000 x 256 = 512,000 bytes, a quarter of the cap; the buffer
            // grows when the image is larger.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(MAX_SIZE_KB * 256);
            byte[] byteBuffer = new byte[1024 * 4];
            int bytesRead;

            while (true) {
                // read returns -1 at the end of the stream; the loop also stops on a read of 0
                // bytes.
                bytesRead = is.read(byteBuffer);

                if (bytesRead > 0) {
                    // The check runs before writing, so a body of exactly 2,048,000 bytes passes,
                    // while one more byte rejects the whole image.
                    if (buffer.size() + bytesRead > MAX_SIZE_KB * 1024) {
                        CoAppLog.logNotice(TAG, "Images greater than 2MB are not allowed!");
                        return null;
                    }

                    buffer.write(byteBuffer, 0, bytesRead);
                } else {
                    break;
                }
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(buffer.toByteArray());
            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap bmp = BitmapFactory.decodeStream(bais, null, opts);

            opts.inSampleSize = calculateInSampleSize(bmp.getWidth(), bmp.getHeight());
            // A ByteArrayInputStream's mark starts at position 0, so reset rewinds to the first
            // byte for the second decode.
            bais.reset(); // reset stream and decode again
            bgBitmap = BitmapFactory.decodeStream(bais, null, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //close the streams using close method
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            //Disconnect the http url connection
            if (connection != null) {
                connection.disconnect();
            }
        }

        return bgBitmap;
    }

    /**
     * Picks a power-of-two sample size against a fixed 200x200 target, doubling while both halved
     * sides divided by the current size are still at least 200. For 1000x800 the halves are 500
     * and 400: 1 passes, 2 passes (200 and 250), and 4 fails (100), so 4 is returned. Images at
     * most 200 on both sides get 1, and so do images like 300x300, whose halves are below 200.
     */
    private static int calculateInSampleSize(int width, int height) {
        final int desiredWidth = 200;
        final int desiredHeight = 200;

        int inSampleSize = 1;

        if (height > desiredHeight || width > desiredWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= desiredHeight
                    && (halfWidth / inSampleSize) >= desiredWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Capacity is in kilobytes: maxMemory is converted to KB and an eighth is taken, so a 256 MB
     * heap gives 32768 KB. sizeOf charges each bitmap its byte count divided by 1024, so a 200x200
     * ARGB_8888 bitmap costs 156 KB.
     */
    private static LruCache<String, Bitmap> getUrlBitmapCache() {
        if (urlBitmapCache == null) {
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8; // Use 1/8th of the available memory for this memory cache

            urlBitmapCache = new LruCache<String, Bitmap>(cacheSize)
            {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Size in kilobytes
                    return bitmap.getByteCount() / 1024;
                }
            };
        }

        return urlBitmapCache;
    }

    /**
     * Sized like the URL cache, with its own separate eighth of the heap, and keyed by the source
     * bitmap's hashCode.
     */
    private static LruCache<Integer, Bitmap> getBlurCache() {
        if (blurCache == null) {
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8; // Use 1/8th of the available memory for this memory cache

            blurCache = new LruCache<Integer, Bitmap>(cacheSize)
            {
                @Override
                protected int sizeOf(Integer key, Bitmap bitmap) {
                    // Size in kilobytes
                    return bitmap.getByteCount() / 1024;
                }
            };
        }

        return blurCache;
    }

    /**
     * Sized like the other two caches, with its own eighth of the heap, and keyed by the cropped
     * bitmap's hashCode.
     */
    private static LruCache<Integer, Bitmap> getRoundCache() {
        if (roundCache == null) {
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8; // Use 1/8th of the available memory for this memory cache

            roundCache = new LruCache<Integer, Bitmap>(cacheSize)
            {
                @Override
                protected int sizeOf(Integer key, Bitmap bitmap) {
                    // Size in kilobytes
                    return bitmap.getByteCount() / 1024;
                }
            };
        }

        return roundCache;
    }

    /**
     * Returns a 100x100 solid white RGB_565 bitmap, created once and kept in the URL cache under
     * color_-1, since Color.WHITE is -1. If the LRU evicts it, the next call recreates it.
     */
    public static Bitmap getColorBitmap() {
        int color = Color.WHITE;
        String key = "color_" + color;

        synchronized (getUrlBitmapCache()) {
            Bitmap b = getUrlBitmapCache().get(key);

            if (b == null) {
                b = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(b);
                canvas.drawColor(color);
                getUrlBitmapCache().put(key, b);
            }

            return b;
        }
    }
}
