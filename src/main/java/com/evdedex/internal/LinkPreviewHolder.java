/*
 * Renders an agent message as a link preview card with title, description, site name and a
 * thumbnail, and opens the link when the card is tapped. setMessageText tries three sources in
 * order: a ContentCache entry keyed by the text, a JSON body with a message_with_url object, and
 * then an asynchronous LinkPreviewFetcher whose UrlParseCallback fills the card or falls back to a
 * plain bubble. imageUrl and originalUrl are shared by the loaders, the callback and the click
 * handler. recycle marks the pending callback cancelled and resets the card to its loading look,
 * so a reused holder does not show stale data.
 */
package com.evdedex.internal;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.HashMap;

import org.json.JSONObject;

public class LinkPreviewHolder extends AgentBubbleHolder {

    static String        TAG = "ctz";
    /**
     * Adapter position used by the click listeners, cast to int when passed to the action handler.
     */
    public long position;
    /**
     * Replaced with a fresh instance for each fetch; recycle sets cancelled on the current one so
     * a late result is ignored.
     */
    private ResultCallback2 callback = new UrlParseCallback();
    /**
     * originalUrl is the link opened on tap and the base for relative image paths;
     * loadPreviewImage may rewrite imageUrl into an absolute form.
     */
    private String originalUrl;
    private String imageUrl;
    private String linkId;
    private ProgressBar progressBar;
    private ImageView previewImage;
    private TextView titleView;
    private TextView descriptionView;
    private LinearLayout imageContainer;
    private TextView siteNameView;

    public LinkPreviewHolder(final View itemView, final MessageActionHandler2 actionHandler) {
        super(itemView);
        TAG = LinkPreviewHolder.class.getSimpleName() + hashCode();

        previewImage = (ImageView)itemView.findViewById(ResourceIds.ViewId.lpui_message_image);
        progressBar = (ProgressBar)itemView.findViewById(ResourceIds.ViewId.lpui_message_progress_bar_general);
        descriptionView = (TextView)itemView.findViewById(ResourceIds.ViewId.lpui_message_description);
        titleView = (TextView)itemView.findViewById(ResourceIds.ViewId.lpui_title_message);
        imageContainer = (LinearLayout) itemView.findViewById(ResourceIds.ViewId.lpui_image_message_view);
        siteNameView = (TextView) itemView.findViewById(ResourceIds.ViewId.lpui_message_site_name);
        // The spinner shows from the start and is hidden once a preview source or a fallback is
        // applied.
        progressBar.setVisibility(View.VISIBLE);

        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode a tap goes to the handler's listener instead of opening the
                // link.
                if(actionHandler.isSelectionMode()) {
                    performAction(actionHandler.createClickListener((int) position,LinkPreviewHolder.this));
                } else{
                    // Falls back to the bubble text when no original URL is known.
                    String url = TextUtils.isEmpty(originalUrl) ? messageText.getText().toString() : originalUrl;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    v.getContext().startActivity(i);
                }
            }
        });

        imageContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return performLongAction(actionHandler.createLongClickListener((int) position, LinkPreviewHolder.this));
            }
        });
    }

    @Override
    public void setMessageText(String textMessage) {

        // Sets the body and link handling first; the branches below may replace the body with the
        // original URL or the raw text.
        super.setMessageText(textMessage);

        // UrlParseCallback fills the cache under the result's original URL, so a hit happens when
        // this text equals an earlier fetched original URL. CachedContent fields map as follows:
        // type is the description, value the title, extra the site name, prefix the image URL and
        // label the original URL.
        CachedContent cachedContent = ContentCache.getInstance().get(textMessage);
        if (cachedContent != null) {
            descriptionView.setText(Html.fromHtml(cachedContent.type));
            titleView.setText(Html.fromHtml(cachedContent.value));
            siteNameView.setText(Html.fromHtml(cachedContent.extra));
            imageContainer.setVisibility(View.VISIBLE);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            imageUrl = cachedContent.prefix;
            originalUrl = cachedContent.label;
            // An empty image URL keeps a text-only card.
            if (!imageUrl.isEmpty()) {
                loadPreviewImage();
            } else {
                hidePreview();
            }
        } else {
            if (!TextUtils.isEmpty(textMessage)) {
                try {
                    JSONObject messageWithUrlObject = new JSONObject(textMessage);
                    // A missing key, or text that is not JSON at all such as a bare URL, throws
                    // and lands in the catch, which fetches the preview.
                    JSONObject contentObject = messageWithUrlObject.getJSONObject("message_with_url");

                    String title = contentObject.getString("title");
                    String description = contentObject.getString("description");
                    imageUrl = contentObject.getString("image_url");
                    originalUrl = contentObject.getString("original_url_to_parse");
                    String siteName = contentObject.getString("site_name_url_to_parse");

                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    if (!imageUrl.isEmpty()) {
                        loadPreviewImage();
                    } else { // no image - show only text
                        hidePreview();
                    }

                    descriptionView.setText(Html.fromHtml(description));
                    titleView.setText(Html.fromHtml(title));
                    siteNameView.setText(Html.fromHtml(siteName));

                    // The bubble body becomes the original URL instead of the JSON text.
                    super.setMessageText(originalUrl);
                } catch (Throwable e) {
                    LinkPreviewFetcher fetcher = new LinkPreviewFetcher();
                    // A new callback is needed because recycle may have set cancelled on the
                    // previous one; rawText keeps the text for the plain-bubble fallback.
                    callback = new UrlParseCallback();
                    ((UrlParseCallback)callback).rawText = textMessage;
                    fetcher.fetchPreview(callback, textMessage);
                }
                // The body stays visible whether parsing succeeded or a fetch is pending.
                messageText.setVisibility(View.VISIBLE);
            } else {
                // Null or empty text has nothing to parse or fetch, so the body is hidden.
                messageText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Text-only card: the image is hidden and its drawable cleared so a recycled view does not
     * keep an old picture.
     */
    private void hidePreview() {
        previewImage.setVisibility(View.GONE);
        previewImage.setImageDrawable(null);

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Both branches post to the preview view's message queue, so the work runs later on the view's
     * UI thread even when called from the fetch callback.
     */
    private void loadPreviewImage() {
        if (imageUrl.isEmpty()) {
            previewImage.post(new Runnable() {
                @Override
                public void run() {
                    hidePreview();
                }
            });

        } else {
            previewImage.post(new Runnable() {
                @Override
                public void run() {
                    // A path without an http prefix counts as relative. The search for a slash in
                    // originalUrl starts at index 8, and the text before that slash becomes the
                    // prefix, so an image path /img.png after an original URL ending in /page
                    // keeps everything before /page and then appends /img.png. With no such slash
                    // the whole originalUrl is the prefix, and a null originalUrl leaves the path
                    // unchanged.
                    if (!imageUrl.startsWith("http")) {
                        if (originalUrl != null) {
                            // prefix a relative image path with the scheme and host of the original URL
                            int hostEnd = originalUrl.indexOf("/", 8);
                            imageUrl = (hostEnd < 0 ? originalUrl : originalUrl.substring(0, hostEnd)) + imageUrl;
                        }
                    }

                    if (!imageUrl.isEmpty()) {
                        // The thumbnail is resized to 250 by 250 and center-cropped, and the view
                        // is made visible right after the load is requested.
                        ImageLoader.with(previewImage.getContext()).load(imageUrl).resize(250,250).centerCrop().into(previewImage, null);
                        previewImage.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public String getText() {
        return messageText.getText().toString();
    }

    @Override
    public void applyColors() {
        HashMap<Marker2.MarkerType, String> values = KeyValueCache.getInstance().values;
        // An empty theme cache leaves layout colors; the card uses one theme color for both stroke
        // and background.
        if (values.isEmpty()) return;

        ColorStyler colorStyler = new ColorStyler(adapterNotifier);
        colorStyler.setTextColor(ResourceIds.ViewId.lpui_message_description, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_LINK_PREVIEW_DESCRIPTION_MESSAGE_TEXT_COLOR));
        colorStyler.setTextColor(ResourceIds.ViewId.lpui_title_message, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_LINK_PREVIEW_TITLE_MESSAGE_TEXT_COLOR));
        colorStyler.setStrokeColor(ResourceIds.ViewId.lpui_image_message_view, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_LINK_PREVIEW_BACKGROUND_COLOR));
        colorStyler.setBackgroundColor(ResourceIds.ViewId.lpui_image_message_view, values.get(ThemeAttributes.ThemeKey.AGENT_BUBBLE_LINK_PREVIEW_BACKGROUND_COLOR));

    }

    @Override
    public void recycle() {
        super.recycle();
        // Marks the in-flight callback cancelled so its result cannot overwrite the reused views.
        if(callback != null) {
            ((UrlParseCallback) callback).cancelled = true;
        }
        previewImage.setImageDrawable(null);
        previewImage.setVisibility(View.GONE);
        // Back to the loading look: spinner visible and all text fields cleared.
        progressBar.setVisibility(View.VISIBLE);
        titleView.setText("");
        descriptionView.setText("");
        siteNameView.setText("");
    }

    /**
     * Receives the fetched preview for one message; each fetch gets its own instance, so
     * cancelling one does not affect the next.
     */
    final class UrlParseCallback implements ResultCallback2{

        boolean cancelled = false;
        String rawText;

        @Override
        public void onComplete() {

        }

        @Override
        public void onResult(CachedContent result,boolean fromHistory) {
            // A cancelled callback does nothing and leaves the recycled views alone.
            if (!cancelled) {
                // A result from history or with an empty description is not used. The raw text is
                // shown as a plain bubble with the chat bubble background, and setBackground needs
                // API 16.
                if (fromHistory || result.description.equals("")) {
                    Logger.w(TAG, "Could not parse malformed JSON nor from history");
                    LinkPreviewHolder.super.setMessageText(rawText);
                    progressBar.setVisibility(View.GONE);
                    imageContainer.setVisibility(View.GONE);
                    if(Build.VERSION.SDK_INT >= 16) {
                        messageText.setBackground(ResourcesCompat.getDrawable(imageContainer.getResources(), ResourceIds.DrawableRes.lpinfra_ui_chat_bubble_start, null));
                    }
                } else {
                    /** Check the conditions before parsing the Site URL **/
                    int success = 0;

                    // Site
                    success = success + (result.extra.isEmpty() ? -1 : 1);
                    // Description
                    success = success + (result.type.isEmpty() ? -1 : 1);
                    // Title
                    success = success + (result.value.isEmpty() ? -1 : 1);
                    // Images
                    success = success + (result.prefix.isEmpty() ? -1 : 1);

                    new StringBuilder("**** URL Conditions Site = ").append(!result.extra.isEmpty()).append(" Description = ").append(!result.type.isEmpty()).append(" Title = ").append(!result.value.isEmpty()).append(" Images = ").append(!result.prefix.isEmpty());
                    Logger.d(TAG);

                    // Site, description, title and image each add 1 when present and subtract 1
                    // when empty, so at least two of the four must be present. Site and title
                    // alone give 1 - 1 - 1 + 1 = 0 and show the card, while title alone gives -2
                    // and falls back.
                    if (success >= 0) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        imageContainer.setVisibility(View.VISIBLE);
                        imageUrl = result.prefix;
                        titleView.setText(Html.fromHtml(result.value));
                        descriptionView.setText(Html.fromHtml(result.type));
                        siteNameView.setText(Html.fromHtml(result.extra));
                        originalUrl = result.label;
                        // The original URL doubles as the cache key used by the put below.
                        linkId = originalUrl;
                        if (imageUrl.isEmpty()) {
                            hidePreview();
                        } else {
                            loadPreviewImage();
                        }
                        // Stored so a later bind with this URL as its text skips the fetch.
                        ContentCache.getInstance().put(linkId, result);
                    } else {
                        // Too few fields, so the same plain-bubble fallback as above is used.
                        Logger.w(TAG, "not null but insufficient to parse: " + linkId);
                        LinkPreviewHolder.super.setMessageText(rawText);
                        progressBar.setVisibility(View.GONE);
                        imageContainer.setVisibility(View.GONE);
                        if(Build.VERSION.SDK_INT >= 16) {
                            messageText.setBackground(ResourcesCompat.getDrawable(imageContainer.getResources(), ResourceIds.DrawableRes.lpinfra_ui_chat_bubble_start, null));
                        }
                    }
                }
            }
        }
    }
}
