package com.evdedex.internal;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives the number of the target's stored local images (FilesTable.CountLocalUrls) and removes the oldest
 * ones beyond maxStoredImages: the file is deleted and its row's localUrl cleared (FilesTable.ClearLocalUrl).
 */
public final class ImageManager$6 implements Callback3.Callback2<Integer> {

    final ImageManager manager;
    final String targetId;

    public ImageManager$6(ImageManager manager, String target) {
        super();
        this.manager = manager;
        targetId = target;
    }

    @Override
    public final void onResult(Integer count) {
        int excess = (count == null ? 0 : count) - manager.maxStoredImages;
        new StringBuilder("removeMultipleOlderImages: stored images: ").append(count);
        Logger.debug(ImageManager.TAG);
        if (excess <= 0) {
            return;
        }
        final FilesTable table = SdkHolder.getInstance().getController().eventStore;
        new Callback3<ArrayList<String>>(new FilesTable.LoadOldestLocalUrls(table, targetId, excess))
                .setCallback(new Callback3.Callback2<ArrayList<String>>() {
                    @Override
                    public void onResult(ArrayList<String> localUrls) {
                        for (String localUrl : localUrls) {
                            if (!new File(localUrl).delete()) {
                                Logger.debug(ImageManager.TAG, "could not delete " + localUrl);
                            }
                            new Callback3<Integer>(new FilesTable.ClearLocalUrl(table, localUrl, localUrl)).execute();
                        }
                    }
                }).execute();
    }
}
