/*
 * Counts the uploads it has started in runningUploads and stops itself when the count returns to
 * zero. Each start command reads the action type and the brand, target and file row extras, adds
 * one to the count and hands the upload to the controller's Uploader. The listener it passes
 * reports through UploadErrorListener and then lowers the count on the main thread. A null intent
 * or an unknown type starts nothing, and stops the service only when no upload is running.
 */
package com.evdedex.messaging.background;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.evdedex.internal.ConversationController;
import com.evdedex.internal.Logger;
import com.evdedex.internal.SdkHolder;
import com.evdedex.internal.UploadErrorListener;
import com.evdedex.internal.Uploader;

/**
 * Runs image uploads outside the conversation screen (upload_photo_using_service). extra_type
 * tells the action: 2 uploads the image of a stored message (ConversationFragment), 3 uploads the
 * image of a message again (ConversationController.resendMessage). The service stops itself once
 * no upload it started is running any more.
 */
public class BackgroundActionsService extends Service {
    private static final String TAG = "BackgroundActionsService";

    static final int TYPE_UPLOAD_IMAGE = 2;
    static final int TYPE_RESEND_IMAGE = 3;

    /**
     * Changed only on the main thread, in onStartCommand and in the posted runnable, so it needs
     * no lock.
     */
    private int runningUploads;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopIfIdle();
            // There is nothing to run, so the service stops unless earlier uploads are still
            // going.
            return START_NOT_STICKY;
        }
        ConversationController controller = SdkHolder.getInstance().getController();
        int type = intent.getIntExtra("extra_type", -1);
        String brandId = intent.getStringExtra("service_extra_brand_id");
        String targetId = intent.getStringExtra("service_extra_target_id");
        long fileRowId = intent.getLongExtra("service_extra_file_row_id", -1);
        Logger.debug(TAG, "onStartCommand: type " + type + ", brandId " + brandId);
        switch (type) {
            case TYPE_UPLOAD_IMAGE:
                // Counted before the upload starts, so the posted decrement always finds it
                // raised.
                runningUploads++;
                controller.uploader.upload(brandId, targetId, intent.getStringExtra("service_extra_image_uri"),
                        intent.getLongExtra("service_extra_message_row_id", -1), fileRowId, new ServiceUploadListener(controller));
                break;
            case TYPE_RESEND_IMAGE:
                runningUploads++;
                controller.uploader.upload(brandId, targetId, intent.getStringExtra("service_extra_message"),
                        intent.getStringExtra("service_extra_event_id"), intent.getLongExtra("extra_original_message_time", 0),
                        fileRowId, new ServiceUploadListener(controller));
                break;
            default:
                Logger.warn(TAG, "unknown action type " + type);
                stopIfIdle();
                break;
        }
        // Not sticky: if the process dies, the system does not restart the service to repeat these
        // uploads.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void stopIfIdle() {
        if (runningUploads <= 0) {
            stopSelf();
        }
    }

    /**
     * Reports a failure as the in-process uploader does, then lets the service stop when it was
     * the last upload. Uploader calls back on background threads.
     */
    private final class ServiceUploadListener implements Uploader.UploadListener {
        private final UploadErrorListener reporter;

        ServiceUploadListener(ConversationController controller) {
            reporter = new UploadErrorListener(controller);
        }

        @Override
        public void onComplete() {
            reporter.onComplete();
            finished();
        }

        @Override
        public void onError(Throwable th) {
            reporter.onError(th);
            finished();
        }

        private void finished() {
            // Posting to the main looper keeps every change of runningUploads on one thread.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    runningUploads--;
                    stopIfIdle();
                }
            });
        }
    }
}
