/*
 * Static entry point of the SDK. init checks the brand key and value, fills theme defaults into
 * KeyValueCache, starts SdkManager and queues a task that writes held push tokens to
 * LpPreferences. The other calls, except setPendingIntent, the two notification-builder setters
 * and registerPushToken, first call isInitialized and silently return (or return null) before
 * init. All of them use the static brandId and the shared ConversationController from SdkHolder.
 * registerPushToken also writes tokens directly once the core has a context.
 */
package com.evdedex.internal;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import com.evdedex.internal.ThemeAttributes.ThemeKey;

public class LpSdk {

    private static final String TAG = "ddp";
    /**
     * Push tokens given before the SDK core had a context, by brand id.
     */
    private static final java.util.Map<String, String> pushTokens = new java.util.HashMap<>();
    /**
     * Only one app id is kept for all brands: each registerPushToken call overwrites it, and the
     * flush in init writes this last value next to every held token.
     */
    private static String pushAppId;

    /**
     * Assigned a new Constants only on the first-time init path.
     */
    static Constants sessionManager;

    /**
     * Brand id used by every call here; set from target.key on the first init, or filled from the
     * core's sdkConfig.appKey by isInitialized while it is empty.
     */
    private static String brandId;

    private LpSdk() {
    }

    /**
     * Initializes the SDK and fills in default theme values that are not set yet.
     *
     * @param context any context; its application context is used
     * @param target  the init properties
     */
    public static void init(Context context, Target target) {
        // Key and value must both be non-empty; otherwise init returns at once, nothing is set up
        // and the listener is not called.
        if (TextUtils.isEmpty(target.key) || TextUtils.isEmpty(target.value)) {
            if (target.listener != null) {
                new Exception("InitEvdeDexProperties not valid or missing parameters.");
            }
            return;
        }

        // Resources are read, and SdkManager is started, through the application context rather
        // than the given one.
        final Context appContext = context.getApplicationContext();
        // The first-time path runs only while isInitialized is false; that call may set brandId
        // from the core config, but the next line overwrites it with target.key.
        if (!isInitialized()) {
            brandId = target.key;

            // Each theme key is filled only if it is absent, so values the app put into
            // KeyValueCache before init win over the resource defaults; a CONVERSATION_BACKGROUND
            // set earlier stays as it is.
            if (!KeyValueCache.getInstance().contains(ThemeKey.CONVERSATION_BACKGROUND)) {
                KeyValueCache.getInstance().put(ThemeKey.CONVERSATION_BACKGROUND, appContext.getResources().getString(ResourceIds.Strings.conversation_background));
            }

            /**
             * -------------------------
             *           Brand
             * -------------------------
             */
            if (!KeyValueCache.getInstance().contains(ThemeKey.BRAND_BUBBLE_STROKE_COLOR)) {
                // Brand bubble keys are stroke, background, message text, link text and timestamp
                // colors. The Agent and Consumer groups below repeat these five: Agent adds avatar
                // and PCI form invitation keys, and Consumer adds a state text color.
                KeyValueCache.getInstance().put(ThemeKey.BRAND_BUBBLE_STROKE_COLOR, appContext.getResources().getString(ResourceIds.Strings.brand_bubble_stroke_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.BRAND_BUBBLE_BACKGROUND_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.BRAND_BUBBLE_BACKGROUND_COLOR, appContext.getResources().getString(ResourceIds.Strings.brand_bubble_background_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.BRAND_BUBBLE_MESSAGE_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.BRAND_BUBBLE_MESSAGE_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.brand_bubble_message_text_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.BRAND_BUBBLE_MESSAGE_LINK_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.BRAND_BUBBLE_MESSAGE_LINK_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.brand_bubble_message_link_text_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.BRAND_BUBBLE_TIMESTAMP_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.BRAND_BUBBLE_TIMESTAMP_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.brand_bubble_timestamp_text_color));
            }

            /**
             * -------------------------
             *          Agent
             * -------------------------
             */
            if (!KeyValueCache.getInstance().contains(ThemeKey.AGENT_BUBBLE_STROKE_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.AGENT_BUBBLE_STROKE_COLOR, appContext.getResources().getString(ResourceIds.Strings.agent_bubble_stroke_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.AGENT_BUBBLE_BACKGROUND_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.AGENT_BUBBLE_BACKGROUND_COLOR, appContext.getResources().getString(ResourceIds.Strings.agent_bubble_background_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.AGENT_BUBBLE_MESSAGE_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.AGENT_BUBBLE_MESSAGE_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.agent_bubble_message_text_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.AGENT_BUBBLE_MESSAGE_LINK_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.AGENT_BUBBLE_MESSAGE_LINK_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.agent_bubble_message_link_text_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.AGENT_BUBBLE_TIMESTAMP_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.AGENT_BUBBLE_TIMESTAMP_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.agent_bubble_timestamp_text_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.AGENT_AVATAR_BACKGROUND_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.AGENT_AVATAR_BACKGROUND_COLOR, appContext.getResources().getString(ResourceIds.Strings.agent_avatar_background_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.AGENT_AVATAR_ICON_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.AGENT_AVATAR_ICON_COLOR, appContext.getResources().getString(ResourceIds.Strings.agent_avatar_icon_color));
            }
            // The PCI form invitation keys follow the same fill-if-missing rule, each reading the
            // string resource of the matching lower-case name.
            if (!KeyValueCache.getInstance().contains(ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_BACKGROUND_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_BACKGROUND_COLOR, appContext.getResources().getString(ResourceIds.Strings.agent_bubble_pci_form_invitation_background_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_BUTTON_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_BUTTON_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.agent_bubble_pci_form_invitation_button_text_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_DESCRIPTION_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_DESCRIPTION_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.agent_bubble_pci_form_invitation_description_text_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_ICON_TINT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_ICON_TINT_COLOR, appContext.getResources().getString(ResourceIds.Strings.agent_bubble_pci_form_invitation_icon_tint_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_STROKE_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_STROKE_COLOR, appContext.getResources().getString(ResourceIds.Strings.agent_bubble_pci_form_invitation_stroke_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_TITLE_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_TITLE_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.agent_bubble_pci_form_invitation_title_text_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_BACKGROUND_BTN_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.AGENT_BUBBLE_PCI_FORM_INVITATION_BACKGROUND_BTN_COLOR, appContext.getResources().getString(ResourceIds.Strings.agent_bubble_pci_form_invitation_background_btn_color));
            }

            /**
             * -------------------------
             *           Consumer
             * -------------------------
             */
            if (!KeyValueCache.getInstance().contains(ThemeKey.CONSUMER_BUBBLE_STATE_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.CONSUMER_BUBBLE_STATE_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.consumer_bubble_state_text_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.CONSUMER_BUBBLE_TIMESTAMP_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.CONSUMER_BUBBLE_TIMESTAMP_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.consumer_bubble_timestamp_text_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.CONSUMER_BUBBLE_MESSAGE_LINK_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.CONSUMER_BUBBLE_MESSAGE_LINK_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.consumer_bubble_message_link_text_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.CONSUMER_BUBBLE_MESSAGE_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.CONSUMER_BUBBLE_MESSAGE_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.consumer_bubble_message_text_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.CONSUMER_BUBBLE_BACKGROUND_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.CONSUMER_BUBBLE_BACKGROUND_COLOR, appContext.getResources().getString(ResourceIds.Strings.consumer_bubble_background_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.CONSUMER_BUBBLE_STROKE_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.CONSUMER_BUBBLE_STROKE_COLOR, appContext.getResources().getString(ResourceIds.Strings.consumer_bubble_stroke_color));
            }

            /**
             * -------------------------
             *           System
             * -------------------------
             */
            if (!KeyValueCache.getInstance().contains(ThemeKey.SYSTEM_BUBBLE_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.SYSTEM_BUBBLE_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.system_bubble_text_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.SYSTEM_CONVERSATION_SEPARATOR_TEXT_COLOR)) {
                // The separator and controller-message keys carry a SYSTEM_ prefix, but the
                // resources they read have no system_ prefix.
                KeyValueCache.getInstance().put(ThemeKey.SYSTEM_CONVERSATION_SEPARATOR_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.conversation_separator_text_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.SYSTEM_CONVERSATION_CONTROLLER_MESSAGE_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.SYSTEM_CONVERSATION_CONTROLLER_MESSAGE_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.conversation_controller_message_text_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.UNREAD_INDICATOR_BUBBLE_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.UNREAD_INDICATOR_BUBBLE_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.unread_indicator_bubble_text_color));
            }

            /**
             * -------------------------
             *          Feedback
             * -------------------------
             */
            if (!KeyValueCache.getInstance().contains(ThemeKey.FEEDBACK_FRAGMENT_BACKGROUND_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.FEEDBACK_FRAGMENT_BACKGROUND_COLOR, appContext.getResources().getString(ResourceIds.Strings.feedback_fragment_background_color));
            }
            // Feedback keys hold texts as well as colors; all of them are stored as strings read
            // from resources.
            if (!KeyValueCache.getInstance().contains(ThemeKey.FEEDBACK_FRAGMENT_TITLE_QUESTION)) {
                KeyValueCache.getInstance().put(ThemeKey.FEEDBACK_FRAGMENT_TITLE_QUESTION, appContext.getResources().getString(ResourceIds.Strings.feedback_fragment_title_question));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.FEEDBACK_FRAGMENT_STAR)) {
                KeyValueCache.getInstance().put(ThemeKey.FEEDBACK_FRAGMENT_STAR, appContext.getResources().getString(ResourceIds.Strings.feedback_fragment_star));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.FEEDBACK_FRAGMENT_RATE_TEXT)) {
                KeyValueCache.getInstance().put(ThemeKey.FEEDBACK_FRAGMENT_RATE_TEXT, appContext.getResources().getString(ResourceIds.Strings.feedback_fragment_rate_text));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.FEEDBACK_FRAGMENT_TITLE_YESNO)) {
                KeyValueCache.getInstance().put(ThemeKey.FEEDBACK_FRAGMENT_TITLE_YESNO, appContext.getResources().getString(ResourceIds.Strings.feedback_fragment_title_yesno));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.FEEDBACK_FRAGMENT_YESNO_BTN_DEFAULT_BACKGROUND)) {
                KeyValueCache.getInstance().put(ThemeKey.FEEDBACK_FRAGMENT_YESNO_BTN_DEFAULT_BACKGROUND, appContext.getResources().getString(ResourceIds.Strings.feedback_fragment_yesno_btn_default_background));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.FEEDBACK_FRAGMENT_YESNO_BTN_STROKE_DEFAULT)) {
                KeyValueCache.getInstance().put(ThemeKey.FEEDBACK_FRAGMENT_YESNO_BTN_STROKE_DEFAULT, appContext.getResources().getString(ResourceIds.Strings.feedback_fragment_yesno_btn_stroke_default));
            }

            /**
             * -------------------------
             *        Link preview
             * -------------------------
             */
            if (!KeyValueCache.getInstance().contains(ThemeKey.CONSUMER_BUBBLE_LINK_PREVIEW_BACKGROUND_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.CONSUMER_BUBBLE_LINK_PREVIEW_BACKGROUND_COLOR, appContext.getResources().getString(ResourceIds.Strings.consumer_bubble_link_preview_background_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.CONSUMER_BUBBLE_LINK_PREVIEW_DESCRIPTION_MESSAGE_TEXT_COLOR)) {
                // Link preview text keys end in _MESSAGE_TEXT_COLOR, but the resources they read
                // end in _text_color without "message".
                KeyValueCache.getInstance().put(ThemeKey.CONSUMER_BUBBLE_LINK_PREVIEW_DESCRIPTION_MESSAGE_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.consumer_bubble_link_preview_description_text_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.CONSUMER_BUBBLE_LINK_PREVIEW_TITLE_MESSAGE_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.CONSUMER_BUBBLE_LINK_PREVIEW_TITLE_MESSAGE_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.consumer_bubble_link_preview_title_text_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.AGENT_BUBBLE_LINK_PREVIEW_BACKGROUND_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.AGENT_BUBBLE_LINK_PREVIEW_BACKGROUND_COLOR, appContext.getResources().getString(ResourceIds.Strings.agent_bubble_link_preview_background_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.AGENT_BUBBLE_LINK_PREVIEW_DESCRIPTION_MESSAGE_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.AGENT_BUBBLE_LINK_PREVIEW_DESCRIPTION_MESSAGE_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.agent_bubble_link_preview_description_text_color));
            }
            if (!KeyValueCache.getInstance().contains(ThemeKey.AGENT_BUBBLE_LINK_PREVIEW_TITLE_MESSAGE_TEXT_COLOR)) {
                KeyValueCache.getInstance().put(ThemeKey.AGENT_BUBBLE_LINK_PREVIEW_TITLE_MESSAGE_TEXT_COLOR, appContext.getResources().getString(ResourceIds.Strings.agent_bubble_link_preview_title_text_color));
            }

            // The cache defaults are written before SdkManager.init, so they are already present
            // when the SDK starts.
            sessionManager = new Constants();
            InitConfig config = new InitConfig(target, "2.9.2");
            // A new FeatureFlags is given as the callback; a repeat init replaces it through
            // setCallback.
            SdkManager.getInstance().init(appContext, config, new FeatureFlags());
            // Init runs on the SDK task queue; tokens given before it are stored once it has run.
            SdkCore.instance.taskQueue.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Locking LpSdk.class takes the same lock that the static synchronized
                    // registerPushToken holds, so no token can be added while the map is being
                    // read and cleared.
                    synchronized (LpSdk.class) {
                        // getInstance is called before the static putString calls, in the same
                        // order registerPushToken uses.
                        LpPreferences.getInstance();
                        for (java.util.Map.Entry<String, String> entry : pushTokens.entrySet()) {
                            LpPreferences.putString("push_token", entry.getKey(), entry.getValue());
                            // Every held token is written with the single current pushAppId; e.g.
                            // tokens for brands A and B registered with app ids X and then Y are
                            // both stored with Y.
                            LpPreferences.putString("push_app_id", entry.getKey(), pushAppId);
                        }
                        // After clearing, the map only fills again through later registerPushToken
                        // calls.
                        pushTokens.clear();
                    }
                }
            });
        } else {
            // On a repeat init the listener is told again (Completion has the one callback), and
            // the callback is replaced with a new FeatureFlags. The brand and cached theme values
            // stay unchanged.
            if (target.listener != null) {
                target.listener.onComplete();
            }
            SdkManager.getInstance().setCallback(new FeatureFlags());
        }
    }

    @Deprecated
    public static BaseFragment getConversation() {
        // Uses a default ContactInfo and Flag; returns null before init.
        ContactInfo contactInfo = new ContactInfo();
        Flag flag = new Flag();

        return fetchConversation(contactInfo, flag);
    }

    @Deprecated
    public static BaseFragment getConversation(String countryId) {
        ContactInfo contactInfo = new ContactInfo();
        // countryId goes into the ContactInfo's primaryValue; nothing else differs from the
        // no-argument form.
        contactInfo.primaryValue = countryId;

        Flag flag = new Flag();

        return fetchConversation(contactInfo, flag);
    }

    private static BaseFragment fetchConversation(ContactInfo contactInfo, Flag flag) {
        // Returns null before init, so callers of both getConversation overloads must handle a
        // null fragment.
        if (!isInitialized()) {
            return null;
        }

        // The fragment is built for the stored brandId.
        return SdkManager.getInstance().createRequest(brandId, contactInfo, flag);
    }

    /**
     * Clears the stored token of the brand and connects again with new authentication params.
     */
    @Deprecated
    public static void reconnect(String countryId) {
        if (!isInitialized()) {
            return;
        }
        ConversationController controller = SdkHolder.getInstance().getController();

        String bid = brandId;
        ContactInfo lpAuthenticationParams = new ContactInfo();
        // countryId is carried as primaryValue, the same way getConversation(String) passes it.
        lpAuthenticationParams.primaryValue = countryId;
        new StringBuilder("reconnect: Clear token and set a new authentication key for brand: ").append(bid)
                .append(",  lpAuthenticationParams: ").append(lpAuthenticationParams);
        Logger.log(ConversationController.TAG);
        // clear the token
        controller.brandRegistry.clearToken(bid, null);

        // connect runs only after clearToken for the same brand id, so the connection starts with
        // the token cleared and the new params set.
        controller.connect(bid, lpAuthenticationParams);
    }

    /**
     * Closes the open conversation of the brand. Does nothing before init.
     */
    public static void resolveConversation() {
        if (!isInitialized()) {
            return;
        }
        // Uses the stored brandId; before init nothing is closed.
        SdkHolder.getInstance().getController().closeConversation(brandId);
    }

    public static void setVisitorData(String firstValue, String lastValue, String profileUrl) {
        if (!isInitialized()) {
            return;
        }
        ConversationController controller = SdkHolder.getInstance().getController();

        // Before init the values are dropped; otherwise a VisitorDataTask with the three values
        // runs on the shared controller.
        VisitorDataTask task = new VisitorDataTask(controller, firstValue, lastValue, profileUrl);
        task.execute();
    }

    public static void setListener(EventListener listener) {
        if (!isInitialized()) {
            return;
        }

        // Replaces the broadcaster's callback; before init the listener is dropped, not kept for
        // later, so it must be set after init.
        SdkHolder.getInstance().getController().eventBroadcaster.callback = listener;
    }

    public static void setConversationInfo(final ConversationInfo2 conversationInfo) {
        if (!isInitialized()) {
            return;
        }

        // A null conversationInfo throws NullPointerException at the field copies below, because
        // the check above only covers init.
        ConversationDetails2.Builder details = new ConversationDetails2.Builder();
        // Fields are mapped by order, not by name: userName to firstName, userEmail to lastName,
        // userPhone to nickname, userCompany to avatarUrl and userRole to description; keep this
        // mapping if either class changes.
        details.firstName = conversationInfo.userName;
        details.lastName = conversationInfo.userEmail;
        details.nickname = conversationInfo.userPhone;
        details.avatarUrl = conversationInfo.userCompany;
        details.description = conversationInfo.userRole;

        ConversationDetails2 conversationDetails = new ConversationDetails2(details, (byte) 0);
        ConversationController controller = SdkHolder.getInstance().getController();
        // The profile task is run for the stored brandId with the built details.
        SetUserProfileTask task = new SetUserProfileTask(controller, brandId, conversationDetails);
        task.execute();
    }

    /**
     * Returns whether the SDK is initialized and a brand id is known; takes the brand id from the SDK if it is missing
     */
    private static boolean isInitialized() {
        boolean isInitialized = SdkManager.getInstance().isInitialized();
        boolean isEmptyBrandId = TextUtils.isEmpty(brandId);

        // brandId is taken from appKey only when SdkManager is initialized and brandId is empty;
        // e.g. with brandId null and the core ready, brandId becomes sdkConfig.appKey.
        if (isInitialized && isEmptyBrandId) {
            brandId = SdkManager.getInstance().getCore().sdkConfig.appKey;
        }

        // brandId is checked again because appKey itself may be empty, which still gives false.
        return (isInitialized && !TextUtils.isEmpty(brandId));
    }

    public static void setPendingIntent(PendingIntent pendingIntent) {
        // There is no init check; a null intent is ignored, so any earlier one stays set.
        if (pendingIntent != null) {
            SdkHolder.getInstance().getController().pendingIntent = pendingIntent;
        }
    }

    public static void setNotificationBuilder(Notification.Builder builder) {
        // Stored as the controller's foregroundBuilder with no null or init check.
        SdkHolder.getInstance().getController().foregroundBuilder = builder;
    }

    /**
     * Registers the device's push token for the brand and app. The token is kept in the SDK
     * preferences (section "push_token", key brandId) once the SDK core has a context.
     */
    public static synchronized void registerPushToken(String brandId, String appId, String pushToken) {
        // An empty brand id or token is logged and dropped; appId may be empty and is stored as
        // given.
        if (TextUtils.isEmpty(brandId) || TextUtils.isEmpty(pushToken)) {
            Logger.warn(TAG, "registerPushToken: brand id or token is empty");
            return;
        }
        // The app id is overwritten and the token kept in pushTokens before the context check, so
        // init's flush writes it again even if it is also written below.
        pushAppId = appId;
        pushTokens.put(brandId, pushToken);
        // With a core context the token is written at once; without one it waits in pushTokens for
        // the task queued by init.
        if (SdkCore.instance.appContext != null) {
            LpPreferences.getInstance();
            LpPreferences.putString("push_token", brandId, pushToken);
            LpPreferences.putString("push_app_id", brandId, appId);
        }
    }

    public static void setForegroundNotificationBuilder(Notification.Builder builder) {
        // This setter fills backgroundBuilder, while setNotificationBuilder fills
        // foregroundBuilder.
        SdkHolder.getInstance().getController().backgroundBuilder = builder;
    }
}
