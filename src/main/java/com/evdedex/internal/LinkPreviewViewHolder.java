/*
 * Shows a message as a link preview card, with title, description, site name and an optional
 * image, and can fall back to a plain text bubble. setMessageText resolves the card in three
 * steps: first a cached result keyed by the message text, then a JSON payload with a
 * message_with_url object, and last an asynchronous fetch whose LinkPreviewCallback either fills
 * the card or reverts to plain text. The callback writes into this holder's views, so clearState
 * cancels the current callback when the holder is recycled. clearState also restores the text
 * view's layout params and background, which the constructor saves. Tapping the card opens the
 * original URL unless the action handler is in selection mode.
 */
package com.evdedex.internal;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.evdedex.internal.Marker2.MarkerType;
import com.evdedex.internal.ResourceIds.DrawableRes;
import com.evdedex.internal.ResourceIds.ViewId;

import java.util.HashMap;

import org.json.JSONObject;

public class LinkPreviewViewHolder extends MessageStateViewHolder {
    private ImageView imageView;
    private ProgressBar progressBar;
    private TextView descriptionView;
    private TextView titleView;
    private TextView siteNameView;
    private String imageUrl;
    private Handler handler;
    static final String LOG_TAG = "cue";
    private LinearLayout imageMessageView;
    /**
     * Target of a card tap and base for resolving host-relative image paths.
     */
    private String originalUrl;
    private String originalMessage;
    /**
     * Captured in the constructor before any fallback changes them, so clearState can undo the
     * plain-bubble layout the callback applies.
     */
    private final ViewGroup.LayoutParams textLayoutParams;
    private final Drawable textBackground;

    /**
     * Narrowed to int when passed to the action handler's listener factories.
     */
    public long messageId;

    /**
     * Replaced with a fresh callback for each fetch; clearState cancels whichever one is current.
     */
    private ResultCallback2 parseCallback = new LinkPreviewCallback();

    public LinkPreviewViewHolder(View itemView, ChatMessage2.MessageType customizer, final MessageActionHandler2 actionHandler) {
        super(itemView, customizer);

        imageView = itemView.findViewById(ViewId.lpui_message_image);
        progressBar = itemView.findViewById(ViewId.lpui_message_progress_bar_general);
        descriptionView = itemView.findViewById(ViewId.lpui_message_description);
        titleView = itemView.findViewById(ViewId.lpui_title_message);
        siteNameView = itemView.findViewById(ViewId.lpui_message_site_name);
        imageMessageView = itemView.findViewById(ViewId.lpui_image_message_view);
        textLayoutParams = messageTextView.getLayoutParams();
        textBackground = messageTextView.getBackground();
        // The spinner starts visible and is hidden once the card's content is known.
        progressBar.setVisibility(View.VISIBLE);

        imageMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In selection mode the tap is routed to the handler's click listener instead of
                // opening the link.
                if(actionHandler.isSelectionMode()) {
                    LinkPreviewViewHolder.this.handleClick(actionHandler.createClickListener((int) messageId, LinkPreviewViewHolder.this));
                }
                else {
                    // Opens originalUrl with ACTION_VIEW; startActivity throws
                    // ActivityNotFoundException if no installed app handles the intent.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(originalUrl));
                    view.getContext().startActivity(i);
                }
            }
        });
        imageMessageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long presses always go to the action handler, whatever the mode; the returned
                // boolean tells Android whether the press was consumed.
                return LinkPreviewViewHolder.this.handleLongClick(actionHandler.createLongClickListener((int) messageId, LinkPreviewViewHolder.this));


            }
        });
    }

    @Override
    public final void setMessageText(String text, boolean isMarkdownEnabled) {
        // The markdown flag passed in is ignored and markdown is always on. This first call shows
        // the raw text, which the JSON branch later replaces with original_message.
        super.setMessageText(text, true);
        // A cache hit needs no parsing or network. Cached fields map as type to description, value
        // to title, extra to site name and prefix to image URL.
        final CachedContent contentsFromCache = ContentCache.getInstance().get(text);
        if (contentsFromCache != null) {
            descriptionView.setText(Html.fromHtml(contentsFromCache.type));
            titleView.setText(Html.fromHtml(contentsFromCache.value));
            siteNameView.setText(Html.fromHtml(contentsFromCache.extra));
            imageMessageView.setVisibility(View.VISIBLE);
            // The cache key, the message text itself, doubles as the URL to open.
            originalUrl = text;

            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            imageUrl = contentsFromCache.prefix;
            if (!imageUrl.isEmpty()) {
                showImageViews();
            } else {
                hideImage();
            }
        }
        else if (!TextUtils.isEmpty(text)) {
            try {
                // Every key is required: getJSONObject and getString throw on any missing field,
                // and that sends control to the fetch fallback below.
                JSONObject jsonObject = new JSONObject(text);
                JSONObject childJson = jsonObject.getJSONObject("message_with_url");
                final String title = childJson.getString("title");
                final String description = childJson.getString("description");
                imageUrl = childJson.getString("image_url");
                originalMessage = childJson.getString("original_message");
                originalUrl = childJson.getString("original_url_to_parse");
                final String siteName = childJson.getString("site_name_url_to_parse");

                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);

                if (!imageUrl.isEmpty()) {
                    showImageViews();
                } else {
                    hideImage();
                }
                descriptionView.setText(Html.fromHtml(description));
                titleView.setText(Html.fromHtml(title));
                siteNameView.setText(Html.fromHtml(siteName));

                // The bubble shows original_message instead of the raw JSON payload.
                super.setMessageText(originalMessage, true);

            } catch (Throwable t) {
                // Any failure, whether malformed JSON or a missing key, starts a fetch with a new
                // callback that keeps the text. The card keeps its spinner until onResult runs.
                LinkPreviewFetcher fetcher = new LinkPreviewFetcher();
                parseCallback = new LinkPreviewCallback();
                ((LinkPreviewCallback) parseCallback).messageText = text;
                fetcher.fetchPreview(parseCallback, text);
            }
            messageTextView.setVisibility(View.VISIBLE);

        } else {
            // For empty text only the text view is hidden; the card views are left as they are.
            messageTextView.setVisibility(View.GONE);
        }
    }

    private void hideImage() {
        imageView.setVisibility(View.GONE);
        imageView.setImageDrawable(null);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    private void showImageViews() {
        // Creates a Handler on the calling thread's Looper on each call; it is used only in the
        // empty-URL branch.
        handler = new Handler();
        if (imageUrl.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideImage();
                }
            });
        } else {
            //Set image to image view.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    // Relative image paths are resolved against the host of the original URL
                    if (originalUrl != null && !imageUrl.startsWith("http")) {
                        // If no slash follows the host, the relative path is used unchanged.
                        if (originalUrl.indexOf("/", 8) >= 0)
                            imageUrl = originalUrl.substring(0,
                                    originalUrl.indexOf("/", 8)) + imageUrl;
                    }
                    if (!imageUrl.isEmpty()) {
                        // Loads at 250x250, center-cropped, and makes the view visible at once
                        // without waiting for the load to finish.
                        ImageLoader.with(imageView.getContext())
                                .load(imageUrl)
                                .resize(250, 250)
                                .centerCrop()
                                .into(imageView, null);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public final void clearState() {
        super.clearState();
        // Cancelling stops a fetch started for the previous message from writing its result into
        // this recycled holder.
        if (parseCallback != null) {
            ((LinkPreviewCallback) parseCallback).cancelled = true;
        }
        imageView.setImageDrawable(null);
        imageView.setVisibility(View.GONE);
        // Brings back a fresh holder's look: spinner showing, card visible, text view with its
        // original layout and background, and all card texts empty.
        progressBar.setVisibility(View.VISIBLE);
        imageMessageView.setVisibility(View.VISIBLE);
        messageTextView.setLayoutParams(textLayoutParams);
        messageTextView.setBackground(textBackground);
        titleView.setText("");
        descriptionView.setText("");
        siteNameView.setText("");
    }

    @Override
    public final void applyColors() {
        HashMap<MarkerType, String> theme = KeyValueCache.getInstance().values;
        // Colors are applied only when a theme exists. The card's stroke and background both use
        // the same preview background color.
        if(!theme.isEmpty()) {
            ColorStyler colorStyler = new ColorStyler(itemView);
            colorStyler.setTextColor(ViewId.lpui_message_description, theme.get(ThemeAttributes.ThemeKey.CONSUMER_BUBBLE_LINK_PREVIEW_DESCRIPTION_MESSAGE_TEXT_COLOR));
            colorStyler.setTextColor(ViewId.lpui_title_message, theme.get(ThemeAttributes.ThemeKey.CONSUMER_BUBBLE_LINK_PREVIEW_TITLE_MESSAGE_TEXT_COLOR));
            colorStyler.setStrokeColor(ViewId.lpui_image_message_view, theme.get(ThemeAttributes.ThemeKey.CONSUMER_BUBBLE_LINK_PREVIEW_BACKGROUND_COLOR));
            colorStyler.setBackgroundColor(ViewId.lpui_image_message_view, theme.get(ThemeAttributes.ThemeKey.CONSUMER_BUBBLE_LINK_PREVIEW_BACKGROUND_COLOR));
        }
    }

    @Override
    public final String getDisplayedText() {
        return messageTextView.getText().toString();
    }

    /**
     * Receives the fetcher's result and writes straight into the enclosing holder's views, which
     * is why clearState sets cancelled.
     */
    final class LinkPreviewCallback implements ResultCallback2 {

        String messageText;
        boolean cancelled = false;

        @Override
        public void onComplete() {

        }

        @Override
        public void onResult(CachedContent content, boolean fromHistory) {
            // A cancelled callback only logs, because the holder may now show another message.
            if (cancelled) {
                new StringBuilder("onPos - cancelled ").append(content.description);
                Logger.debug(LOG_TAG);
            } else if (fromHistory || content.description.equals("")) {
                Logger.error(LOG_TAG, "Could not parse malformed JSON nor from history");
                LinkPreviewViewHolder.super.setMessageText(content.description, true); // Show ordinary message

                progressBar.setVisibility(View.GONE);
                imageMessageView.setVisibility(View.GONE);
                messageTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, messageTextView.getHeight()));
                // View.setBackground exists from API 16 (JELLY_BEAN), so older devices skip the
                // background change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    messageTextView.setBackground(ResourcesCompat.getDrawable(imageMessageView.getResources(), DrawableRes.lpmessaging_ui_consumer_bubble_background, null));
                }
            } else {
                // check content is parsed correctly before assigning
                int criteriaParsedIsCorrect = 0;
                // Site, description, title and image each score +1 when present and -1 when empty.
                // The preview is used when the sum is at least 0, which means at least two of the
                // four are present. For example, title plus image gives -1-1+1+1 = 0 and passes,
                // while title alone gives -2 and falls back.
                criteriaParsedIsCorrect = content.extra.isEmpty() ? criteriaParsedIsCorrect -= 1 : (criteriaParsedIsCorrect += 1);
                criteriaParsedIsCorrect = content.type.isEmpty() ? criteriaParsedIsCorrect -= 1 : (criteriaParsedIsCorrect += 1);
                criteriaParsedIsCorrect = content.value.isEmpty() ? criteriaParsedIsCorrect -= 1 : (criteriaParsedIsCorrect += 1);
                criteriaParsedIsCorrect = content.prefix.isEmpty() ? criteriaParsedIsCorrect -= 1 : (criteriaParsedIsCorrect += 1);
                new StringBuilder("**** URL Conditions url = ").append(content.description).append(" Site = ").append(!content.extra.isEmpty())
                        .append(" Description = ").append(!content.type.isEmpty()).append(" Title = ").append(!content.value.isEmpty())
                        .append(" Images = ").append(!content.prefix.isEmpty()).append(" TOTAL = ").append(criteriaParsedIsCorrect >= 0);
                Logger.debug(LOG_TAG);
                if (criteriaParsedIsCorrect >= 0) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);

                    imageUrl = content.prefix;
                    titleView.setText(Html.fromHtml(content.value));
                    descriptionView.setText(Html.fromHtml(content.type));
                    siteNameView.setText(Html.fromHtml(content.extra));
                    // The result's label becomes both the message text and the link target. It is
                    // also the cache key, so a later setMessageText with that same text hits the
                    // cache.
                    originalMessage = originalUrl = content.label;

                    if (imageUrl.isEmpty()) {
                        hideImage();
                    } else {
                        showImageViews();
                    }
                    ContentCache.getInstance().put(originalMessage, content);
                }
                else {
                    // Same plain-bubble fallback as above, taken when too few preview fields were
                    // found.
                    Logger.error(LOG_TAG, "not null but insufficient to parse: " + content.description);
                    LinkPreviewViewHolder.super.setMessageText(content.description, true); // Show ordinary message
                    progressBar.setVisibility(View.GONE);
                    imageMessageView.setVisibility(View.GONE);
                    messageTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, messageTextView.getHeight()));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        messageTextView.setBackground(ResourcesCompat.getDrawable(imageMessageView.getResources(), DrawableRes.lpmessaging_ui_consumer_bubble_background, null));
                    }
                }
            }
        }
    }
}
