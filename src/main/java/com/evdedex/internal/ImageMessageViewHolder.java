/*
 * Shows a message that carries an image and an optional caption, and reports the image file's
 * transfer state through a status icon that also spins as a progress indicator. Images arrive
 * through bindImage during binding or through restoreState from a saved Bundle. Either path
 * prefers the full image over the preview, then maps the load status with the upload or the
 * download rules. fileRowId, restored from state, goes to the controller when a failed message is
 * resent. clearState drops the shown drawable so a recycled holder starts empty.
 */
package com.evdedex.internal;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evdedex.internal.ResourceIds.DrawableRes;
import com.evdedex.internal.ResourceIds.StringRes;
import com.evdedex.internal.ResourceIds.ViewId;

import java.io.File;

public class ImageMessageViewHolder extends MessageStateViewHolder {
     public static final String LOG_TAG = "cud";
     /**
      * -1 marks that no file row is known; restoreState keeps this value when the bundle has no
      * EXTRA_FILE_ROW_ID.
      */
     public long fileRowId = -1;
     /**
      * Status icon drawn over the image. It shows the download or error glyph or spins as the
      * progress indicator, and its attached animation is what showProgress and hideProgress test.
      */
     protected ImageView imageStatusView;
     protected ImageView imageView;

     public ImageMessageViewHolder(View itemView, ChatMessage2.MessageType customizer) {
          super(itemView, customizer);
          imageView = itemView.findViewById(ViewId.lpui_message_image);
          imageStatusView = itemView.findViewById(ViewId.lpui_message_status_image);
          new StringBuilder().append(imageStatusView.hashCode()).append(" ctor AmsConsumerImageViewHolder. holder hashcode: ").append(hashCode());
          Logger.debug(LOG_TAG);
     }

     @Override
     public final void restoreState(Bundle state, ChatMessage message) {
          super.restoreState(state, message);

          fileRowId = state.getLong("EXTRA_FILE_ROW_ID", fileRowId);

          // A stored local URI means the full image is on disk. It is loaded with no placeholder
          // and no fade-in, unlike showImage, which shows the light placeholder.
          String localUri = state.getString("EXTRA_LOCAL_URL", null);
          String previewUrl = state.getString("EXTRA_PREVIEW", null);
          if (!TextUtils.isEmpty(localUri)) {
               Uri uri = Uri.parse(localUri);
               new StringBuilder().append(imageStatusView.hashCode()).append(" setMessageImageNoPlaceholder: displaying imageUri: ").append(uri.getPath());
               Logger.debug(LOG_TAG);
               ImageRequest2 request = ImageLoader.with(imageStatusView.getContext())
                       .load(new File(uri.getPath()));
               // Disabling the placeholder is guarded: a request that already carries a
               // placeholder id or drawable throws IllegalStateException instead of having it
               // silently dropped.
               if (request.placeholderResId != 0) {
                    throw new IllegalStateException("Placeholder resource already set.");
               }
               if (request.placeholderDrawable != null) {
                    throw new IllegalStateException("Placeholder image already set.");
               }
               request.setPlaceholder = false;
               ImageRequest2 fittedRequest = request.fit();
               fittedRequest.noFade = true;
               fittedRequest.into(imageView, null);
          } else if (!TextUtils.isEmpty(previewUrl)) {
               showImage(Uri.parse(previewUrl));
          }

          // -1 means no status was saved, and the status icon is left as it is. The int is an
          // ordinal into FileRecord.LoadStatus.values(), so it depends on the enum's declaration
          // order, and a value past the end throws ArrayIndexOutOfBoundsException.
          int loadStatusInt = state.getInt("EXTRA_LOAD_STATUS", -1);
          if (loadStatusInt >= 0) {
               boolean imageExists = state.getBoolean("EXTRA_FULL_IMAGE_EXISTS", false);
               FileRecord.LoadStatus loadStatus = FileRecord.LoadStatus.values()[loadStatusInt];
               // With neither a local file nor a full image, the upload mapping is applied, but
               // only if a preview exists as a URL or as a flag; otherwise no status is applied.
               // Any full image selects the download mapping. For example, an empty localUri,
               // imageExists false and a non-empty previewUrl give the upload mapping.
               if (TextUtils.isEmpty(localUri) && !imageExists) {
                    boolean previewExists = state.getBoolean("EXTRA_PREVIEW_IMAGE_EXISTS", false);
                    if (!TextUtils.isEmpty(previewUrl) || previewExists) {
                         applyLoadStatusForUploadFlow(loadStatus);
                    }
               } else {
                    applyLoadStatusForDownloadFlow(loadStatus);     // download flow
               }
          }

          // Run after the status is applied, so the description reads the current caption and
          // state text.
          updateDescription();
     }

     @Override
     protected final int getErrorMessageId(ChatMessage message, ChatMessage2.MessageType customizer) {
          // Resend and error lookup are one call: the int the controller returns for the resend is
          // used as this holder's error message id. fileRowId is still -1 unless restoreState set
          // it.
          return SdkHolder.getInstance().getController().resendMessage(message.eventId, message.conversationId, fileRowId, customizer);
     }

     @Override
     public final void setMessageText(String text, boolean isMarkdownEnabled) {
          super.setMessageText(text, isMarkdownEnabled);
          // An empty caption hides the text view with GONE, so it takes no space and only the
          // image shows.
          if (TextUtils.isEmpty(text)) {
               messageTextView.setVisibility(View.GONE);
          } else {
               messageTextView.setVisibility(View.VISIBLE);
          }
     }

     /**
      * Picks what to show by priority. A full image path uses the download mapping; otherwise a
      * preview URL uses the upload mapping; otherwise PREVIEW_ERROR puts up the download icon. For
      * example, a null imagePath and an empty previewUrl reach the last branch.
      */
     public final void bindImage(String imagePath, String previewUrl, FileRecord.LoadStatus loadStatus) {
          if (!TextUtils.isEmpty(imagePath)) {
               long startTimestamp = System.currentTimeMillis();
               showImage(Uri.parse(imagePath));
               new StringBuilder().append(imageStatusView.hashCode()).append(" onBind: decoding image time: ").append(System.currentTimeMillis() - startTimestamp);
               Logger.debug(LOG_TAG);
               new StringBuilder().append(imageStatusView.hashCode()).append(" fullImagePath available loadStatus = ").append(loadStatus);
               Logger.debug(LOG_TAG);
               applyLoadStatusForDownloadFlow(loadStatus);
          } else if (!TextUtils.isEmpty(previewUrl)) {
               long startTimestamp = System.currentTimeMillis();
               showImage(Uri.parse(previewUrl));
               new StringBuilder().append(imageStatusView.hashCode()).append(" onBind: decoding image time: ").append(System.currentTimeMillis() - startTimestamp);
               Logger.debug(LOG_TAG);
               new StringBuilder().append(imageStatusView.hashCode()).append(" previewUri available loadStatus = ").append(loadStatus);
               Logger.debug(LOG_TAG);
               applyLoadStatusForUploadFlow(loadStatus);
          }
          else if (TextUtils.isEmpty(previewUrl)) {
               applyLoadStatusForUploadFlow(FileRecord.LoadStatus.PREVIEW_ERROR);
          }
     }

     /**
      * Upload mapping: not started or preview error shows the download icon, failure shows the
      * error icon, any in-flight state spins the icon, and completion hides it while keeping its
      * space (INVISIBLE).
      */
     private void applyLoadStatusForUploadFlow(FileRecord.LoadStatus loadStatus) {
          new StringBuilder().append(imageStatusView.hashCode()).append(" applyLoadStatusForUploadFlow ").append(loadStatus);
          Logger.debug(LOG_TAG);
          switch (loadStatus) {
               case NOT_STARTED:
               case PREVIEW_ERROR: {
                    hideProgress();
                    imageStatusView.setVisibility(View.VISIBLE);
                    imageStatusView.setImageResource(DrawableRes.lpmessaging_ui_image_download);
                    break;
               }
               case FAILED: {
                    hideProgress();
                    imageStatusView.setVisibility(View.VISIBLE);
                    imageStatusView.setImageResource(DrawableRes.lpmessaging_ui_image_error_download);
                    break;
               }
               case UPLOADING:
               case PROCESSING:
               case DOWNLOADING:
               case REQUESTING_URL:{
                    showProgress();
                    break;
               }
               case COMPLETED: {
                    hideProgress();
                    imageStatusView.setVisibility(View.INVISIBLE);
                    break;
               }
               default:
                    break;
          }
     }

     /**
      * Download mapping: only in-flight states make the icon visible and spinning. Not started,
      * failed and completed all leave it hidden with no animation.
      */
     private void applyLoadStatusForDownloadFlow(FileRecord.LoadStatus loadStatus) {
          new StringBuilder().append(imageStatusView.hashCode()).append(" applyLoadStatusForUploadFlow ").append(loadStatus);
          Logger.debug(LOG_TAG);
          // Hiding before the switch means any status that falls to default also ends with the
          // icon hidden.
          imageStatusView.setVisibility(View.INVISIBLE);
          switch (loadStatus) {
               case NOT_STARTED:
               case FAILED:{
                    imageStatusView.setVisibility(View.INVISIBLE);
                    hideProgress();
                    break;
               }
               case UPLOADING:
               case PROCESSING:
               case DOWNLOADING:
               case REQUESTING_URL:{
                    imageStatusView.setVisibility(View.VISIBLE);
                    showProgress();
                    break;
               }
               case COMPLETED: {
                    imageStatusView.setVisibility(View.INVISIBLE);
                    hideProgress();
                    break;
               }
               default:
                    break;
          }
     }

     private void showProgress() {
          new StringBuilder().append(imageStatusView.hashCode()).append(" startProgressBar mImageStatusView.getAnimation() = ").append(imageStatusView.getAnimation());
          Logger.debug(LOG_TAG);
          // A spin already running is left alone, so binding again with an in-flight status does
          // not restart it.
          if (imageStatusView.getAnimation() == null) {
               UiUtils.startRotation(imageStatusView, DrawableRes.lpmessaging_ui_image_progress_bar);
          }
     }

     private void hideProgress() {
          new StringBuilder().append(imageStatusView.hashCode()).append(" startProgressBar mImageStatusView.getAnimation() = ").append(imageStatusView.getAnimation());
          Logger.debug(LOG_TAG);
          // Only an attached animation is cleared; the icon's image and visibility are left for
          // the caller to set.
          if (imageStatusView.getAnimation() != null) {
               imageStatusView.clearAnimation();
          }
     }

     public final void playFailedAnimation() {
          new StringBuilder().append(imageStatusView.hashCode()).append(" startFailedAnimation mImageStatusView.getAnimation() = ").append(imageStatusView.getAnimation());
          Logger.debug(LOG_TAG);
          // Skipped while any animation, including the progress spin, is attached. Otherwise it
          // shows the download icon and plays the bounce on it.
          if (imageStatusView.getAnimation() == null) {
               Animation anim = AnimationUtils.loadAnimation(imageStatusView.getContext(), ResourceIds.AnimRes.lpmessaging_ui_right_left_bounce);
               imageStatusView.setImageResource(DrawableRes.lpmessaging_ui_image_download);
               imageStatusView.startAnimation(anim);
          }
     }

     /**
      * Loads the file at the URI's path, so it expects a file-style URI. The light placeholder
      * shows until the image decodes, the image is fitted to the view, and fade-in is off.
      */
     private void showImage(Uri uri) {
          new StringBuilder().append(imageStatusView.hashCode()).append(" setMessageImage: displaying imageUri: ").append(uri.getPath());
          Logger.debug(LOG_TAG);
          ImageRequest2 request = ImageLoader.with(imageStatusView.getContext())
                  .load(new File(uri.getPath()))
                  .placeholder(DrawableRes.lpmessaging_ui_image_light_large)
                  .fit();
          request.noFade = true;
          request.into(imageView, null);
     }

     public final void setImageClickListener(android.view.View.OnClickListener onClickListener){
          // The guard keeps a layout without the image view from throwing here.
          if (imageView != null)
               imageView.setOnClickListener(onClickListener);
     }

     @Override
     public final void updateDescription(){
          // Reads as the user's own photo, for example "You, Photo: caption, 10:42 Sent", built
          // from localized labels, the caption, the timestamp and the inherited state text.
          setAccessibilityDescription(SdkCore.instance.appContext.getResources().getString(StringRes.lp_accessibility_you) + ", "
                  + SdkCore.instance.appContext.getResources().getString(StringRes.lp_accessibility_photo) + ": " + messageTextView.getText().toString()
                  + ", " + timestamp + " " + stateText.getText().toString());
     }
     @Override
     public final void clearState() {
          super.clearState();
          // Dropping the drawable keeps a recycled holder from showing the previous message's
          // image until the new one loads.
          imageView.setImageDrawable(null);
     }
}
