/*
 * Prunes the images stored on the device for each brand in asynchronous steps. RemoveExcessImages
 * receives the stored count. When the count is over the limit, it loads that many of the oldest
 * local paths, deletes each file and clears its row. The limit is read once from resources when
 * the manager is built.
 */
package com.evdedex.internal;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the number of images stored on the device for a brand under maxStoredImages (integer
 * resource max_number_stored_images); RemoveOlderImagesTask runs the pruning with RemoveExcessImages.
 */
public class ImageManager {
    public static final String TAG = "ImageManager";

    public final int maxStoredImages;

    public ImageManager(Context context) {
        this.maxStoredImages = context.getResources().getInteger(Resources3.IntegerIds.max_number_stored_images);
    }

    /**
     * Receives the number of the target's stored local images (FilesTable.CountLocalUrls) and removes the oldest
     * ones beyond maxStoredImages: the file is deleted and its row's localUrl cleared (FilesTable.ClearLocalUrl).
     */
    public static final class RemoveExcessImages implements Callback3.Callback2<Integer> {

        final ImageManager manager;
        final String targetId;

        public RemoveExcessImages(ImageManager manager, String target) {
            super();
            this.manager = manager;
            targetId = target;
        }

        @Override
        public final void onResult(Integer count) {
            // A null count is taken as zero, so nothing is removed. For example, a count of 23
            // with a limit of 20 gives an excess of 3, and only the 3 oldest paths are loaded.
            int excess = (count == null ? 0 : count) - manager.maxStoredImages;
            new StringBuilder("removeMultipleOlderImages: stored images: ").append(count);
            Logger.debug(ImageManager.TAG);
            if (excess <= 0) {
                return;
            }
            // The files table is fetched from the SDK controller at call time; the manager does
            // not hold it.
            final FilesTable table = SdkHolder.getInstance().getController().eventStore;
            new Callback3<ArrayList<String>>(new FilesTable.LoadOldestLocalUrls(table, targetId, excess))
                    .setCallback(new Callback3.Callback2<ArrayList<String>>() {
                        @Override
                        public void onResult(ArrayList<String> localUrls) {
                            for (String localUrl : localUrls) {
                                // A file that cannot be deleted is only logged, and its row is
                                // still cleared next.
                                if (!new File(localUrl).delete()) {
                                    Logger.debug(ImageManager.TAG, "could not delete " + localUrl);
                                }
                                // The local URL is passed as both arguments of ClearLocalUrl, and
                                // one clear task is started for each path.
                                new Callback3<Integer>(new FilesTable.ClearLocalUrl(table, localUrl, localUrl)).execute();
                            }
                        }
                    }).execute();
        }
    }
}
