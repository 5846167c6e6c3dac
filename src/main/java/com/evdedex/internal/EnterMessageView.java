/*
 * Message input bar made of a text field, a send control, an attachment icon and a link preview
 * card. As the user types, MessageTextWatcher looks for a URL and asks LinkPreviewFetcher for page
 * data, which arrives at previewListener. That listener scores the result, may fill the card, and
 * stores the title, description, URL and image fields that the send handlers later pass to
 * sendMessageWithPreview. updateEnabledState and the text watcher drive the enabled look of the
 * send and attach controls. Subclasses supply the actual sending and the text change hooks.
 */
package com.evdedex.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdedex.internal.ResolverBase.AnimationIds;
import com.evdedex.internal.ResolverBase.BoolIds;
import com.evdedex.internal.ResolverBase.ColorIds;
import com.evdedex.internal.ResolverBase.LayoutIds;
import com.evdedex.internal.ResolverBase.StringIds;
import com.evdedex.internal.ResolverBase.ViewIds;

public abstract class EnterMessageView extends LinearLayout implements InputStateListener {

    /**
     * Log tag shared with the listener classes of this view.
     */
    static final String TAG = "cwy";
    private static final int attachIconRes = ResolverBase.DrawableIds.lpinfra_ui_ic_attach;
    /**
     * Set by previewListener from the page score; the send handlers use preview data only when
     * this is true and currentUrl is non-empty.
     */
    boolean sufficientForLinkPreview;
    protected BrandIdProvider brandIdProvider;
    protected MessageSentListener messageSentListener;
    /**
     * Last value given to updateEnabledState; the send controls are enabled only while it is true
     * and the field holds text.
     */
    protected boolean inputEnabled;
    EditText messageEditText;
    /**
     * Records whether the field last held text (ACTIVE) or was empty (IDLE), so the watcher
     * refreshes the send button only when this changes.
     */
    int inputMode = InputMode.IDLE;
    ImageSwitcher attachSwitcher;
    OverflowMenu overflowMenu;
    /**
     * Receives fetched page data for the first URL in the text. A true flag, null content or an
     * empty description hides the card, resets the preview and drops the URL.
     */
    ResultCallback2 previewListener = new ResultCallback2() {

        @Override
        public final void onResult(final CachedContent content, boolean n) {
            if (n != false || content == null || TextUtils.isEmpty(content.description)) {
                linkPreviewView.setVisibility(View.GONE);
                resetPreview();
                currentUrl = "";
            } else {
                // The result is used only while the field holds text equal to lastTypedText, which
                // the watcher updates on every edit.
                if (!messageEditText.getText().toString().trim().isEmpty() &&
                        lastTypedText.equals(messageEditText.getText().toString().trim())) {
                    // every present part of the page adds one point, every missing part takes one away
                    int siteScore;
                    if (content.extra.isEmpty()) {
                        siteScore = -1;
                    } else {
                        siteScore = 1;
                    }
                    int descriptionScore;
                    if (content.type.isEmpty()) {
                        descriptionScore = siteScore - 1;
                    } else {
                        descriptionScore = siteScore + 1;
                    }
                    int titleScore;
                    if (content.value.isEmpty()) {
                        titleScore = descriptionScore - 1;
                    } else {
                        titleScore = descriptionScore + 1;
                    }
                    int imageScore;
                    if (content.prefix.isEmpty()) {
                        imageScore = titleScore - 1;
                    } else {
                        imageScore = titleScore + 1;
                    }
                    int minValToSendPreview = 0;

                    new StringBuilder("**** URL Conditions Site = ")
                            .append(!content.extra.isEmpty())
                            .append(" Description = ")
                            .append(!content.type.isEmpty())
                            .append(" Title = ")
                            .append(!content.value.isEmpty())
                            .append(" Images = ")
                            .append(!content.prefix.isEmpty());
                    Logger.debug(TAG);
                    // The score ends between -4 and 4 in steps of two, so the preview counts as
                    // sufficient when at least two of the four parts are present. For example,
                    // with only extra and prefix set the score runs 1, 0, -1, 0 and passes; with
                    // extra alone it ends at -2 and fails.
                    sufficientForLinkPreview = !(minValToSendPreview > imageScore);
                    // The card is filled only when the real-time preview resource flag is on; the
                    // fields below are stored either way.
                    if (sufficientForLinkPreview && realTimePreviewEnabled) {
                        final ImageView postImage = (ImageView) linkPreviewView.findViewById(ViewIds.image_post_set);
                        TextView title = (TextView) linkPreviewView.findViewById(ViewIds.title);
                        TextView description = (TextView) linkPreviewView.findViewById(ViewIds.description);
                        ImageButton close = (ImageButton) linkPreviewView.findViewById(ViewIds.close_btn);
                        // Clears an image left from an earlier result before the new one loads.
                        postImage.setImageDrawable(null);
                        linkPreviewView.setVisibility(View.VISIBLE);

                        // Close runs onComplete and hides the card but keeps currentUrl and the
                        // score, so a later send can still carry the preview.
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onComplete();
                                linkPreviewView.setVisibility(View.GONE);
                            }
                        });

                        if (!content.prefix.isEmpty() && !content.prefix.startsWith("http")) {
                            if (content.description != null && content.description.indexOf("/", 8) >= 0) {
                                content.prefix = content.description.substring(0, content.description.indexOf("/", 8)) + content.prefix;
                            }
                        }

                        // The thumbnail loads on a background thread, sized to the image view's
                        // current width and height; every view change is posted back to the image
                        // view's thread.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (!content.prefix.isEmpty()) {
                                    // The bitmap is kept in previewBitmap, which resetPreview
                                    // later clears.
                                    previewBitmap = ImageUtils.loadThumbnail(EnterMessageView.this.getContext(), content.prefix, postImage.getWidth(), postImage.getHeight());
                                    if (previewBitmap != null) {
                                        Logger.debug(TAG);
                                        postImage.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                postImage.setImageBitmap(previewBitmap);
                                                postImage.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    } else {
                                        Logger.debug(TAG);
                                        postImage.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                postImage.setVisibility(View.GONE);
                                                postImage.setImageDrawable(null);
                                            }
                                        });
                                    }
                                } else {
                                    Logger.debug(TAG);
                                    postImage.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            postImage.setVisibility(View.GONE);
                                            postImage.setImageDrawable(null);
                                        }
                                    });
                                }
                            }
                        });

                        // FROM_HTML_MODE_COMPACT needs API 24, so older devices use the
                        // one-argument form; the title comes from content.value and the
                        // description from content.type.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            title.setText(Html.fromHtml(content.value, Html.FROM_HTML_MODE_COMPACT));
                            description.setText(Html.fromHtml(content.type, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            title.setText(Html.fromHtml(content.value));
                            description.setText(Html.fromHtml(content.type));
                        }
                    }

                    // Stored even when the score failed or the card stayed hidden; the send
                    // handlers check sufficientForLinkPreview before using these fields.
                    EnterMessageView.this.title = content.value;
                    EnterMessageView.this.description = content.type;
                    currentUrl = content.label;
                    imageUrl = content.prefix;
                    mediaUrl = content.extra;


                    Logger.debug(TAG, "**** URL finished parsing: mCurrentUrl " + currentUrl
                            + " mIsRealTimePreviewEnabled: " + realTimePreviewEnabled
                            + " mIsSufficientToDisplayLinkPreview: " + sufficientForLinkPreview + " ***");
                }
            }
        }


        // Inflates the preview content layout into previewContainer and hides its image;
        // resetPreview and the card's close button both call it.
        @Override
        public void onComplete() {
            LayoutInflater inflater = (LayoutInflater) EnterMessageView.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View preview = inflater.inflate(LayoutIds.lpinfra_ui_enter_message_preview_content_layout, previewContainer);

            final ImageView postImage = (ImageView) preview.findViewById(ViewIds.image_post_set);
            postImage.setImageDrawable(null);
            postImage.setVisibility(View.GONE);
        }
    };
    private Button sendButton;
    private ImageButton sendImageButton;
    private boolean killSwitchEnabled;
    private boolean sitePhotoSharingEnabled;
    private Animation outAnimation;
    private Animation inAnimation;
    private boolean realTimePreviewEnabled;
    /**
     * URL of the last usable preview result, or empty; a non-empty value is one of the conditions
     * for sending with preview.
     */
    String currentUrl;
    /**
     * Read once from resources in onFinishInflate; when false the watcher never fetches previews.
     */
    boolean linkPreviewEnabled;
    ViewGroup linkPreviewView;
    private LinearLayout previewContainer;
    private Bitmap previewBitmap;
    LinkPreviewFetcher linkPreviewFetcher;
    String title;
    String description;
    String imageUrl;
    String mediaUrl;
    /**
     * Trimmed field text as of the latest edit, compared against before a fetched preview is
     * applied.
     */
    String lastTypedText;

    public EnterMessageView(Context context, AttributeSet attrs) {
        // Inflates the bar layout into this view; child lookups wait for onFinishInflate.
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutIds.lpinfra_ui_enter_message_layout, this);
    }

    public void setBrandIdProvider(BrandIdProvider provider) {
        this.brandIdProvider = provider;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views are looked up here, after the constructor's inflate, and the later methods use
        // these fields.
        this.messageEditText = (EditText) this.findViewById(ViewIds.lpui_enter_message_text);
        this.sendButton = (Button) this.findViewById(ViewIds.lpui_enter_message_send);
        this.sendImageButton = (ImageButton) this.findViewById(ViewIds.lpui_enter_message_send_button);
        this.attachSwitcher = (ImageSwitcher) this.findViewById(ViewIds.lpui_attach_file);

        // Both preview flags are read once from boolean resources at inflation.
        realTimePreviewEnabled = this.attachSwitcher.getContext().getResources().getBoolean(BoolIds.link_preview_enable_real_time_preview);
        linkPreviewEnabled = this.attachSwitcher.getContext().getResources().getBoolean(BoolIds.link_preview_enable_feature);

        this.linkPreviewView = (ViewGroup) this.findViewById(ViewIds.lpui_drop_preview_view);
        this.linkPreviewFetcher = new LinkPreviewFetcher();

        this.messageEditText.setHint(StringIds.lp_enter_message);
        this.messageEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The multi-line flag lets text wrap up to the three visible lines set below, while the
        // keyboard still shows the Send action.
        this.messageEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT
                | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES
                | EditorInfo.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        this.messageEditText.setMaxLines(3);
        this.messageEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        this.messageEditText.setTextColor(ColorResources.getColor(getContext(), ColorIds.lp_enter_msg_text));
        this.messageEditText.setHintTextColor(ColorResources.getColor(getContext(), ColorIds.lp_enter_msg_hint));
        this.messageEditText.setLinksClickable(false);
        // Editor actions go to EditorActionHandler and edits go to MessageTextWatcher.
        this.messageEditText.setOnEditorActionListener(new EditorActionHandler(this));
        this.messageEditText.cancelLongPress();
        this.messageEditText.addTextChangedListener(new MessageTextWatcher(this));

        // Only one of the two send controls is visible, and each gets a listener with the same
        // send logic.
        if (this.getResources().getBoolean(BoolIds.use_send_image_button)) {
            this.sendImageButton.setVisibility(View.VISIBLE);
            this.sendButton.setVisibility(View.GONE);
            sendImageButton.setOnClickListener(new SendImageClickListener(this));
        } else {
            this.sendImageButton.setVisibility(View.GONE);
            this.sendButton.setVisibility(View.VISIBLE);
            sendButton.setOnClickListener(new SendClickListener(this));
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Caps the text button at half the screen width, for example 540 px on a display 1080 px
        // wide.
        this.sendButton.setMaxWidth(metrics.widthPixels / 2);

        // Both preferences default to true, so photo sharing stays on unless a stored value turns
        // it off. If the resource flag or either preference is false, the attach icon is hidden.
        killSwitchEnabled = LpPreferences.getInstance().getBoolean("kill_switch_photo_sharing_enabled_preference_key",
                "appLevelPreferences", true);
        sitePhotoSharingEnabled = LpPreferences.getInstance().getBoolean("site_settings_photo_sharing_enabled_preference_key",
                "appLevelPreferences", true);
        if (!getResources().getBoolean(BoolIds.enable_photo_sharing) || !killSwitchEnabled || !sitePhotoSharingEnabled) {
            this.attachSwitcher.setVisibility(View.GONE);
        }

        this.outAnimation = AnimationUtils.loadAnimation(this.getContext(), AnimationIds.menu_icon_amination_out);
        this.inAnimation = AnimationUtils.loadAnimation(this.getContext(), AnimationIds.menu_icon_amination_in);

        // The factory must be set before setImageResource, because the switcher creates its child
        // image views through it.
        this.attachSwitcher.setFactory(new AttachViewFactory(this));
        this.attachSwitcher.setImageResource(attachIconRes);
        // Attach starts disabled and half transparent until updateEnabledState(true) arrives.
        this.disableAttachButton();
        this.attachSwitcher.setOnClickListener(new AttachClickListener(this));
    }

    private void disableAttachButton() {
        this.attachSwitcher.setEnabled(false);
        this.attachSwitcher.setAlpha(0.5F);
    }

    /**
     * Clears the image URL, current URL, description, title and cached bitmap, resets the card's
     * image through onComplete and hides the card. The send handlers call it after each send, and
     * the watcher calls it whenever the field becomes empty.
     */
    final void resetPreview() {
        imageUrl = "";
        currentUrl = "";
        description = "";
        title = "";
        previewBitmap = null;
        if (previewListener != null) {
            previewListener.onComplete();
        }

        if (linkPreviewView != null)
            linkPreviewView.setVisibility(View.GONE);
    }

    /**
     * Empties the field and drops the stored preview data.
     */
    protected final void clearMessage() {
        this.messageEditText.setText("");
        resetPreview();
    }

    /**
     * The toast appears only when BrandRegistry reports brands.
     */
    protected final void showNoNetworkToast() {
        if (BrandRegistry.getInstance().hasBrands()) {
            Toast.makeText(this.getContext(), StringIds.lp_no_network_toast_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Enabling leaves the send controls to updateSendButton and lets updateAttachState decide
     * attach from inputEnabled, so setEnabled(true) while input is disabled still leaves attach
     * disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.messageEditText.setEnabled(enabled);
        this.attachSwitcher.setEnabled(enabled);
        if (enabled) {
            this.updateAttachState();
        } else {
            this.sendButton.setEnabled(enabled);
            this.sendImageButton.setEnabled(enabled);
        }
    }

    @Override
    public final void updateEnabledState(boolean enabled) {
        this.inputEnabled = enabled;
        this.updateSendButton();
        this.updateAttachState();
        killSwitchEnabled = LpPreferences.getInstance().getBoolean("kill_switch_photo_sharing_enabled_preference_key",
                "appLevelPreferences", true);
        sitePhotoSharingEnabled = LpPreferences.getInstance().getBoolean("site_settings_photo_sharing_enabled_preference_key",
                "appLevelPreferences", true);
        if (getResources().getBoolean(BoolIds.enable_photo_sharing) && killSwitchEnabled && sitePhotoSharingEnabled) {
            this.attachSwitcher.setVisibility(View.VISIBLE);
        } else {
            this.attachSwitcher.setVisibility(View.GONE);
        }
    }

    private void applyAnimations() {
        this.attachSwitcher.setInAnimation(this.inAnimation);
        this.attachSwitcher.setOutAnimation(this.outAnimation);
    }

    private void clearAnimations() {
        this.attachSwitcher.setInAnimation(null);
        this.attachSwitcher.setOutAnimation(null);
    }

    /**
     * Three outcomes: text with input enabled enables both send controls; empty text disables them
     * and clears the preview; text while input is disabled disables them but keeps the preview.
     * The chosen color goes to the button text and, with SRC_IN, tints the image button's
     * drawable.
     */
    final void updateSendButton() {
        String text = this.messageEditText.getText().toString().trim();
        int resId;
        if (!TextUtils.isEmpty(text) && this.inputEnabled) {
            resId = ColorIds.lp_send_button_text_enable;
            this.sendButton.setEnabled(true);
            this.sendImageButton.setEnabled(true);
        } else if (TextUtils.isEmpty(text)) {
            resId = ColorIds.lp_send_button_text_disable;
            this.sendButton.setEnabled(false);
            this.sendImageButton.setEnabled(false);
            resetPreview();
        } else {
            resId = ColorIds.lp_send_button_text_disable;
            this.sendButton.setEnabled(false);
            this.sendImageButton.setEnabled(false);
        }

        this.sendButton.setTextColor(ColorResources.getColor(getContext(), resId));
        this.sendImageButton.getDrawable().setColorFilter(ColorResources.getColor(getContext(), resId),
                PorterDuff.Mode.SRC_IN);
    }

    /**
     * Animations are detached while the state changes and reattached afterwards for the icon swaps
     * done by the attach listeners. With input disabled, an open menu is closed first, so
     * setOverflowMenu must have been called before.
     */
    private void updateAttachState() {
        if (this.inputEnabled) {
            this.clearAnimations();
            this.enableAttach();
            this.applyAnimations();
        } else {
            if (this.overflowMenu.isShowing()) {
                this.overflowMenu.hide();
            }

            this.clearAnimations();
            this.disableAttachButton();
        }
    }

    /**
     * Installs a no-op close listener; AttachClickListener replaces it each time it opens the
     * menu.
     */
    public void setOverflowMenu(OverflowMenu menu) {
        this.overflowMenu = menu;
        this.overflowMenu.setOnCloseListener(new OnCloseListener() {
            @Override
            public void onClose() {
            }
        });
    }

    private void enableAttach() {
        this.attachSwitcher.setEnabled(true);
        this.attachSwitcher.setAlpha(1.0F);
    }

    public void setMessageSentListener(MessageSentListener listener) {
        this.messageSentListener = listener;
    }

    /**
     * Null or empty text, or a call before inflation, leaves the field unchanged.
     */
    public void setText(String tempText) {

        if (!TextUtils.isEmpty(tempText) && messageEditText != null) {
            messageEditText.setText(tempText);
        } else {
            "Failed to set text message with text: ".concat(String.valueOf(tempText));
            Logger.debug(TAG);
        }
    }

    /**
     * Called from MessageTextWatcher before each edit.
     */
    protected abstract void onBeforeTextChanged();

    /**
     * Receives the full, untrimmed text after each edit.
     */
    protected abstract void onTextChanged(String text);

    /**
     * Called by the send handlers with trimmed, non-empty text when no usable preview exists.
     */
    protected abstract void sendMessage(String message);

    /**
     * Called by the send handlers only with a non-empty url and the preview fields stored by
     * previewListener.
     */
    protected abstract void sendMessageWithPreview(String message, String url, String title, String image, String description, String mediaUrl);

    /**
     * Int constants for inputMode; ACTIVE means the field holds text.
     */
    static final class InputMode {
        public static final int ACTIVE = 1;
        public static final int IDLE = 2;
        private static final int[] modes = new int[]{ACTIVE, IDLE};

        protected InputMode() {
        }
    }


}
