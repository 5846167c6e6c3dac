/*
 * Loads, rotates, compresses and stores images in the app's private files directory. Saved images
 * go under images/<mode>/preview/ or images/<mode>/full/ with a random UUID file name.
 * saveBase64Image decodes the string and passes the bytes through saveImage, saveImageToDir and
 * prepareImageFile to writeBytesToFile. Rotation comes from an EXIF orientation mapped to degrees,
 * which getImageRotation reads from a file and loadRotatedBitmap applies after Picasso scales the
 * image. Camera files are created under the full directory and exposed through a FileProvider
 * authority that getImagePath recognises when turning the URI back into a path.
 */
package com.evdedex.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ImageUtils {

    /**
     * Integer selector for the storage subdirectory: FIRST maps to preview/ and SECOND to full/ in
     * saveImageToDir.
     */
    public static final class ImageSizeMode {
        public static final int FIRST = 1;
        public static final int SECOND = 2;

        // all mode values
        private static final int[] ALL = new int[] {
                FIRST,
                SECOND
        };

        public static int[] values() {
            return ALL.clone();
        }

        protected ImageSizeMode() {
        }
    }

    public static String IMAGE_DIR = "images/";
    public static String FULL_DIR = "full/";
    public static String PREVIEW_DIR = "preview/";

    public static final String TAG = "cxm";

    public static String bytesToBase64(byte[] rawBytes) {
        new StringBuilder("bitmapToBase64: Bitmap size: ").append(rawBytes.length / 1000).append(" kb");
        Logger.debug(TAG);
        // Base64.DEFAULT inserts a line break every 76 output characters.
        return Base64.encodeToString(rawBytes, Base64.DEFAULT);
    }

    /**
     * Picasso's synchronous get blocks while loading and refuses to run on the main thread, so
     * call this from a background thread.
     */
    public static Bitmap loadRotatedBitmap(Uri uri, int size, int orientation, boolean needsToRotate) throws IOException {
        // load and resize image
        Bitmap bitmap = Picasso.get()
                           .load(uri)
                           .resize(size, size)
                           .centerInside()
                           .onlyScaleDown()
                           .get();

        // rotate image if needed
        Matrix matrix = new Matrix();
        // Picasso first fits the image inside a size-by-size square without enlarging it, e.g.
        // 4000x3000 with size 1000 becomes 1000x750; the EXIF value then becomes degrees, e.g.
        // ORIENTATION_ROTATE_90 gives 90, applied by postRotate.
        int orientationInDegrees = getRotationForOrientation(orientation, needsToRotate);
        matrix.postRotate(orientationInDegrees);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Reads an image file already stored on the device as it is, without resizing. Returns null
     * for an empty path or a file that can't be decoded.
     */
    public static Bitmap loadThumbnail(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadThumbnail(Context context, String path, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Each side is raised to at least 250 pixels, e.g. a request of 100x400 becomes 250x400,
        // and the image is fitted inside that box.
        int targetWidth = Math.max(width, 250);
        int targetHeight = Math.max(height, 250);
        try {
            return Picasso.get()
                       .load(path)
                       .resize(targetWidth, targetHeight)
                       .centerInside()
                       .get();
        } catch (Exception e) {
            // If the resized load fails, this retries at full size; if that also fails, the method
            // returns null.
            try {
                return Picasso.get()
                           .load(path)
                           .get();
            } catch (Exception ex) {
            }
        }

        return null;
    }

    public static Bitmap decodeScaled(String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    public static int getImageRotation(String imagePath, boolean needsToRotate) {
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            // A missing orientation tag counts as normal, which gives 0 degrees.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return getRotationForOrientation(orientation, needsToRotate);
        } catch (IOException e) {
            // An unreadable file gives 0 instead of an exception.
            Logger.info(TAG, "getImageRotation: cannot get exif information on image. Return rotation 0");
            return 0;
        }
    }

    public static String getImagePath(Context context, Uri uri) {
        String returnedPath = null;

        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {

            // A URI whose authority is this app's FileProvider authority, as built in
            // createCameraUri, has its URI path appended to the files directory.
            if (uri.getAuthority().equals(SdkCore.getProviderPrefix() + context.getApplicationInfo().packageName)) { // image from camera capture
                File imagePath = new File(context.getFilesDir(), uri.getPath());
                returnedPath = imagePath.getAbsolutePath();

            } else { // image from gallery
                String[] filePathColumn = {MediaStore.MediaColumns.DATA};
                // Other content URIs are queried for the MediaStore DATA column.
                final Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    returnedPath = cursor.getString(columnIndex);
                    cursor.close();
                    if (TextUtils.isEmpty(returnedPath)) {
                        // Cloud images without a path on the device will not have a column path
                        returnedPath = uri.toString();
                    }
                }
            }

        } else if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            Logger.debug(TAG);
            returnedPath = uri.getPath();
        } else {
            Logger.warn(TAG, "getImagePath: Unknown scheme. Cannot get image path");
        }

        "getImagePath: path = ".concat(String.valueOf(returnedPath));
        Logger.debug(TAG);

        return returnedPath;
    }

    public static byte[] compressBitmap(Bitmap bitmap, int quality, String type) {
        byte[] imageBytes = null;

        try {
            "getOutputStreamFromBitmap: file extension: ".concat(String.valueOf(type));
            Logger.debug(TAG);
            // Only "png", in any letter case, selects PNG; any other type, e.g. "webp", is
            // compressed as JPEG, and type must be non-null.
            boolean isPng = type.toLowerCase().equals("png");
            Bitmap.CompressFormat format = isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            Logger.debug(TAG);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // quality is ignored by PNG, which is lossless.
            bitmap.compress(format, quality, stream);
            imageBytes = stream.toByteArray();

            stream.close();

        } catch (IOException e) {
            Logger.error(TAG, "getOutputStreamFromBitmap: " + e.getMessage());
        }

        return imageBytes;
    }

    /**
     * Save base64 image to a directory.
     *
     * @param context the application context.
     * @param base64 base64 bitmap string.
     * @param mode the name of the image sub directory.
     * @return string path to saved file.
     */
    public static String saveBase64Image(Context context, String base64, String mode) {
        byte[] imageData = null;
        if (base64 != null) {
            Logger.debug(TAG);
            // Strips a leading data-URI header such as data:image/png;base64, before decoding; the
            // greedy .* removes everything up to the last "base64," in the string, and malformed
            // base64 makes decode throw IllegalArgumentException.
            imageData = Base64.decode(base64.replaceFirst("data.*base64,", ""), Base64.DEFAULT);
        }

        if (imageData != null) {
            // Decoded images always go to the preview subdirectory with a jpg extension, whatever
            // their actual format.
            return saveImage(context, imageData, mode, ImageSizeMode.FIRST, null);
        }
        return null;
    }

    public static String saveImage(Context context, byte[] data, String mode, int type, String extension) {
        if (extension == null) {
            extension = "jpg"; // default
        }
        // build file name with extension
        String fileName = UUID.randomUUID().toString() + "." + extension;

        // The random UUID name keeps repeated saves from overwriting each other.
        return saveImageToDir(context, data, mode, fileName, type);
    }

    private static String saveImageToDir(Context context, byte[] imageData, String idlsName, String fileName, int type) {
        String resolution = "";
        // A type other than FIRST or SECOND leaves resolution empty, so the file lands directly in
        // images/<mode>/.
        switch (type) {
            case ImageSizeMode.FIRST:
                resolution = PREVIEW_DIR;
                break;
            case ImageSizeMode.SECOND:
                resolution = FULL_DIR;
                break;
        }

        // e.g. mode chat with FIRST gives <filesDir>/images/chat/preview/<uuid>.jpg.
        File filepath = prepareImageFile(context, "/" + ImageUtils.IMAGE_DIR + idlsName + "/" + resolution, fileName);
        if (filepath == null) {
            return null;
        }

        return writeBytesToFile(imageData, filepath);
    }

    public static String writeBytesToFile(byte[] imageData, File filepath) {
        new StringBuilder("saveBitmapToDisk: filePath: ").append(filepath.getAbsolutePath());
        Logger.debug(TAG);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(filepath);
            outputStream.write(imageData);
        } catch (FileNotFoundException e) {
            Logger.exception("saveBitmapToDisk: File not found", e);
            return null;

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Logger.exception("saveBitmapToDisk: error closing file", e);
                return null;
            }
        }

        new StringBuilder("saveBitmapToDisk: file absolute path: ").append(filepath.getAbsolutePath());
        Logger.debug(TAG);
        return filepath.getAbsolutePath();
    }

    private static File prepareImageFile(Context context, String subDirs, String fileName) {
        File pictureFileDir = new File(context.getApplicationContext().getFilesDir() + subDirs);
        File pictureFile = new File(pictureFileDir, fileName);

        // mkdirs also creates missing parents; null is returned only when the directory is absent
        // and cannot be created.
        if (!pictureFileDir.exists()) {
            if (!pictureFileDir.mkdirs()) {
                Logger.warn(TAG, "saveBitmapToDisk: Image folder could not be created");
                return null;
            }
        }

        return pictureFile;
    }

    public static Uri createCameraUri(Context context, String idlsName) throws IOException {
        // prepare output directory and file
        File filesDir = new File(context.getFilesDir(), IMAGE_DIR + idlsName + "/" + FULL_DIR);
        // If the directory cannot be made, createTempFile throws IOException to the caller.
        filesDir.mkdirs();
        // createTempFile puts a unique random part between "image" and ".jpg", so each capture
        // gets a new file.
        File file = File.createTempFile("image", ".jpg", filesDir);
        // The authority must match a FileProvider declared for the app, and getImagePath compares
        // against the same string.
        return FileProvider.getUriForFile(context, SdkCore.getProviderPrefix() + context.getApplicationInfo().packageName, file);
    }

    private static int getRotationForOrientation(int orientation, boolean needsToRotate) {
        int rotationInDegrees;
        // Only the three pure rotation values map to degrees; flipped and transposed orientations
        // fall to the default and give 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationInDegrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationInDegrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationInDegrees = 270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                rotationInDegrees = 0;
                break;
        }

        return applyDeviceRotationFix(needsToRotate, rotationInDegrees);
    }

    // Fix images rotation in samsung devices
    private static int applyDeviceRotationFix(boolean needsToRotate, int rotation) {
        // When needsToRotate is false on a device reporting the manufacturer checked here, the
        // EXIF rotation drops to 0; other devices keep it.
        if (!needsToRotate && Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            rotation = 0;
        }
        return rotation;
    }

}
