/*
 * Builds a full-screen preview in code, with the image filling the space above a row of Cancel and
 * Send buttons. One click listener class serves both buttons, and its flag chooses whether the
 * image is uploaded before the activity finishes. The brand, target and image URI are read from
 * the intent in onCreate and kept in fields for the click.
 */
package com.evdedex.infra.messaging_ui.screens;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdedex.internal.ConversationController;
import com.evdedex.internal.R;
import com.evdedex.internal.SdkHolder;
import com.evdedex.internal.ImageUtils;
import com.evdedex.internal.UploadErrorListener;

/**
 * Shows the picked or photographed image (extra IMAGE_URI, turned by IMAGE_ORIENTATION degrees);
 * Send hands the image to the uploader of the brand (extras BRAND_ID, TARGET_ID) and closes,
 * Cancel closes. The upload takes no caption, so there is no caption field.
 */
public class CaptionPreviewActivity extends Activity {

    private String brandId;
    private String targetId;
    /**
     * Null when the intent has no image URI; then no image is shown and Send only closes.
     */
    private String imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brandId = getIntent().getStringExtra("BRAND_ID");
        targetId = getIntent().getStringExtra("TARGET_ID");
        imageUri = getIntent().getStringExtra("IMAGE_URI");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Turning the view leaves the image content unchanged; a missing extra means 0 degrees.
        image.setRotation(getIntent().getIntExtra("IMAGE_ORIENTATION", 0));
        if (imageUri != null) {
            image.setImageURI(Uri.parse(imageUri));
        }
        // Height 0 with weight 1 gives the image all the height the button row leaves.
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(R.string.lp_cancel);
        cancel.setOnClickListener(new CloseListener(false));
        Button send = new Button(this);
        send.setText(R.string.lp_send);
        send.setOnClickListener(new CloseListener(true));
        // Zero width with equal weights splits the row in half between the two buttons.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(send, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    final class CloseListener implements View.OnClickListener {
        private final boolean send;

        CloseListener(boolean send) {
            this.send = send;
        }

        @Override
        public void onClick(View v) {
            // Send without an image behaves like Cancel.
            if (send && imageUri != null) {
                ConversationController controller = SdkHolder.getInstance().getController();
                // The uploader reads the image from its file path.
                String imagePath = ImageUtils.getImagePath(CaptionPreviewActivity.this, Uri.parse(imageUri));
                // finish follows this call at once, so the screen does not wait for the upload;
                // errors go to the listener built on the controller.
                controller.uploader.upload(brandId, targetId, imagePath, -1L, -1L, new UploadErrorListener(controller));
            }
            finish();
        }
    }
}
