/*
 * Trims the brand's stored images to the ImageManager limit. It counts the brand's local file URLs
 * through FilesTable.CountLocalUrls and hands the count to ImageManager.RemoveExcessImages as the
 * callback. The timing end and the listener success follow the execute call directly, and this
 * method checks neither the count nor the removal outcome.
 */
package com.evdedex.internal;

import android.content.Context;

public class RemoveOlderImagesTask extends ListenableTask {
    private Context context;
    private String brandId;
    private String targetId;

    public RemoveOlderImagesTask(Context context, String brandId, String targetId) {
        this.context = context;
        this.brandId = brandId;
        this.targetId = targetId;
    }

    @Override public final String getName() {
        return "RemoveOlderImagesTask";
    }

    @Override
    public final void execute() {
        // Here we start the remove older images connection time.

        ConnectionTimings.markRemoveOlderImagesStart();
        // The controller comes from the global SdkHolder instead of a constructor argument.
        ConversationController controller = SdkHolder.getInstance().getController();
        String brandId = this.brandId;

        Logger.log(ConversationController.TAG);

        ImageManager imageManager = controller.imageManager;
        String imageManagerTag = ImageManager.TAG;
        new StringBuilder("removeMultipleOlderImages: removing older images if greater than: ")
                .append(imageManager.maxStoredImages);
        Logger.log(imageManagerTag);
        FilesTable fileStore = SdkHolder.getInstance().getController().eventStore;
        // The count is scoped to the brandId given to the constructor.
        new Callback3<Integer>(new FilesTable.CountLocalUrls(fileStore, brandId))
                .setCallback(new ImageManager.RemoveExcessImages(imageManager, brandId)).execute();

        // Here we stop the remove older images connection time.
        ConnectionTimings.logRemoveOlderImagesEnd();

        // Notify the callback layer for a successful operation.
        listener.onSuccess();
    }
}
