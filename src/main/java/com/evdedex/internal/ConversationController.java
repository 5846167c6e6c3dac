/*
 * Coordinates per-brand conversation work. It owns the stores, registry, uploader and DAOs that
 * initialize builds, and routes sends, resends, history clearing and agent-profile events through
 * them. initBrand, reached through connect or moveToForeground, registers a brand with the account
 * registry and the connection store; getCache and the connection lookups read from those. Outgoing
 * text is masked by one lazily built MessageMasker and then handed to SendMessageTask or
 * SendUrlTask. Image resends go to the Uploader or to BackgroundActionsService, depending on
 * uploadViaService. initialize must run before the other instance methods, because every store
 * field stays null until then.
 */
package com.evdedex.internal;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evdedex.messaging.background.BackgroundActionsService;

import java.util.ArrayList;

public class ConversationController implements StatusHandler {
    public static final String TAG = "cye";
    /**
     * Built once by getCache and then shared by all brands.
     */
    private MessageMasker cache;
    public AccountRegistry brandRegistry;
    public ClockOffsetStore brandStore;
    public ConversationStore conversationStore;
    /**
     * Created with the controller, so it exists before initialize, unlike the store fields.
     */
    public ActionBroadcaster eventBroadcaster = new ActionBroadcaster();
    public FilesTable eventStore;
    public Uploader uploader;
    public ImageManager imageManager;
    public UsersTable tokenStore;
    public MessageDao formManager;
    public ReadAckHandler dataSync;
    InitParams sdkConfig;
    public boolean structuredContentEnabled;
    public PendingIntent pendingIntent = null;
    public Notification.Builder foregroundBuilder = null;
    public Notification.Builder backgroundBuilder = null;
    public boolean uploadViaService;

    public ConversationController() {
    }

    /**
     * Builds the masker on the first call whose brand has a registered account, using that brand's
     * hasContactInfo flag. Later calls return the same masker for any brandId, even an unknown
     * one. The method returns null only while no masker exists yet and the brand has no account.
     */
    public final MessageMasker getCache(String brandId) {
        boolean isEnabled;
        if (this.cache == null) {
            Context appContext = SdkCore.instance.appContext;
            if (this.brandRegistry.getAccount(brandId) == null) {
                return null;
            }
            isEnabled = this.brandRegistry.getAccount(brandId).brandManager.hasContactInfo();
            this.cache = new MessageMasker(appContext, isEnabled);
        }
        return this.cache;
    }

    /**
     * Registers the brand first, so connectBrand finds it in the connection store.
     */
    public final void connect(String brandId, ContactInfo contactInfo) {
        initBrand(brandId, contactInfo);
        String str = TAG;
        StringBuilder sb = new StringBuilder("Connecting to brand ");
        sb.append(brandId);
        Logger.log(str);
        this.brandStore.connectBrand(brandId);
    }

    /**
     * Passes the value straight to the connection store's setTime.
     */
    public final void updateBrand(String brandId, long pollInterval) {
        this.brandStore.setTime(brandId, pollInterval);
    }

    /**
     * Calls initBrand before the lookup, so a brand seen for the first time gets registered. The
     * foreground notice is skipped if the store has no connection for the brand.
     */
    public final void moveToForeground(String brandId, ContactInfo contactInfo) {
        String str = TAG;
        StringBuilder sb = new StringBuilder("moveToForeground: brandId = ");
        sb.append(brandId);
        Logger.log(str);
        initBrand(brandId, contactInfo);
        BrandConnection brandConnection = this.brandStore.getBrandConnection(brandId);
        if (brandConnection != null) {
            brandConnection.onMoveToForeground();
        }
    }

    /**
     * Unlike moveToForeground, this does not register the brand; it does nothing when no
     * connection exists.
     */
    public final void serviceStarted(String brandId) {
        String str = TAG;
        StringBuilder sb = new StringBuilder("serviceStarted: brandId = ");
        sb.append(brandId);
        Logger.log(str);
        BrandConnection brandConnection = this.brandStore.getBrandConnection(brandId);
        if (brandConnection != null) {
            brandConnection.onServiceStarted();
        }
    }

    private void initBrand(String brandId, ContactInfo contactInfo) {
        String str = TAG;
        StringBuilder sb = new StringBuilder("Init brand ");
        sb.append(brandId);
        Logger.log(str);
        // Order matters: the account must exist before setBrandManager attaches the contact info
        // to it. getCache later reads that manager's hasContactInfo.
        this.brandRegistry.addAccount(brandId);
        this.brandRegistry.setBrandManager(brandId, contactInfo);
        this.brandStore.addBrand(brandId);
    }

    /**
     * Asks the server to close the brand's open conversation; the server's change notification
     * then closes it here.
     */
    public final void closeConversation(String brandId) {
        ConversationModel conversation = conversationStore.getConversation(brandId);
        // Only an OPEN conversation triggers the request; a missing conversation or any other
        // state does nothing.
        if (conversation != null && conversation.state == DialogState.OPEN) {
            new ConversationStateRequest(brandRegistry.getSocketUrl(brandId), conversation.conversationId).execute();
        }
    }

    /**
     * The third argument is masked before the task sees it, so only the masked form is passed on.
     * When no masker can be built, the message is logged and dropped without an error result.
     */
    public final void runTask(String str, String str2, String str3) {
        MessageMasker masker = getCache(str2);
        if (masker == null) {
            Logger.log(TAG, "runTask: no account for brand, message not sent.");
            return;
        }
        MaskedMessage mask = masker.mask(str3);
        new SendMessageTask(this, str, str2, mask).execute();
    }

    /**
     * Unlike runTask, there is no null check, so the brand must already have an account or a built
     * masker.
     */
    public final MaskedMessage getCacheEntry(String brandId, String text) {
        return getCache(brandId).mask(text);
    }

    /**
     * Returns a string resource id when the resend is refused, and -1 once the lookup has been
     * started. -1 means the resend is under way, not that it succeeded.
     */
    public final int resendMessage(final String eventId, final String conversationId, final long fileRowId, final ChatMessage2.MessageType messageType) {
        // The closed check comes first, so a masked message in a closed conversation reports the
        // closed-conversation error.
        if (isConversationClosed(conversationId)) {
            Logger.log(TAG, "Resend message- conversation does not exists or closed.");
            return AppResources.Strings.lp_resend_failed_conversation_closed;
        } else if (ChatMessage2.MessageType.isConsumerMasked(messageType)) {
            Logger.log(TAG, "Resend message- message is masked, resend is not available.");
            return AppResources.Strings.lp_resend_failed_masked_message;
        } else {
            this.formManager.getMessageByEventId(eventId).setCallback(new Callback3.Callback2() {
                @Override
                public final void onResult(Object obj) {
                    ChatMessage chatMessage = (ChatMessage) obj;
                    ConversationModel conversationModel = ConversationController.this.conversationStore.findConversation(conversationId).get();
                    // If no stored message matches eventId, the callback does nothing and the
                    // caller has already received -1.
                    if (chatMessage != null) {
                        String str = chatMessage.text;
                        if (messageType == ChatMessage2.MessageType.CONSUMER_IMAGE) {
                            Context context = SdkCore.instance.appContext;
                            // The resource flag read in initialize decides the route: an
                            // in-process upload through Uploader, or an intent to
                            // BackgroundActionsService.
                            if (!ConversationController.this.uploadViaService) {
                                Logger.log(ConversationController.TAG);
                                ConversationController.this.uploader.upload(conversationModel.brandId, conversationModel.targetId, str, eventId, chatMessage.timestamp, fileRowId, new Uploader.UploadListener() {
                                    @Override
                                    public final void onComplete() {
                                        Logger.log(ConversationController.TAG);
                                    }

                                    @Override
                                    public final void onError(Throwable th) {
                                        String str = ConversationController.TAG;
                                        StringBuilder sb = new StringBuilder("onFailedUpload! ");
                                        sb.append(th.getMessage());
                                        Logger.log(str);
                                    }
                                });
                            } else {
                                Logger.log(ConversationController.TAG);
                                Intent intent = new Intent(context, BackgroundActionsService.class);
                                // extra_type 3 selects the work BackgroundActionsService does with
                                // this intent; the other extras give it everything Uploader.upload
                                // would otherwise receive.
                                intent.putExtra("extra_type", 3);
                                intent.putExtra("service_extra_brand_id", conversationModel.brandId);
                                intent.putExtra("service_extra_target_id", conversationModel.targetId);
                                intent.putExtra("service_extra_message", str);
                                intent.putExtra("service_extra_event_id", eventId);
                                intent.putExtra("extra_original_message_time", chatMessage.timestamp);
                                intent.putExtra("service_extra_file_row_id", fileRowId);
                                context.startService(intent);
                            }
                        } else if (messageType == ChatMessage2.MessageType.CONSUMER_URL) {
                            // The stored text is masked again before resending, as in runTask.
                            MaskedMessage mask = ConversationController.this.getCache(conversationModel.brandId).mask(str);
                            new SendUrlTask(ConversationController.this, eventId, conversationModel.targetId, conversationModel.brandId, mask).execute();
                        } else {
                            MaskedMessage mask2 = ConversationController.this.getCache(conversationModel.brandId).mask(str);
                            new SendMessageTask(ConversationController.this, eventId, conversationModel.targetId, conversationModel.brandId, mask2).execute();
                        }
                    }
                }
            }).execute();
            return -1;
        }
    }

    /**
     * A missing conversation counts as closed. Only an existing conversation in a state other than
     * CLOSE returns false.
     */
    public final boolean isConversationClosed(String conversationId) {
        ConversationModel conversation = this.conversationStore.getConversation(conversationId);
        boolean z = true;
        if (conversation != null && conversation.state != DialogState.CLOSE) {
            z = false;
        }
        if (z) {
            Logger.log(TAG);
        }
        return z;
    }

    /**
     * str is the form id and str2 the conversation id. The conversation is used only for the
     * closed check; the update uses the form's own siteId and conversationId and changes just the
     * form's single eventId.
     */
    public final void updatePciState(String str, String str2, ChatMessage2.MessageState messageState) {
        FormData form = this.formManager.cache.getForm(str);
        if (form == null) {
            Logger.log(TAG, "pci update message- form does not exists or closed.");
            return;
        }
        ConversationModel conversation = this.conversationStore.getConversation(str2);
        if (conversation == null || conversation.state == DialogState.CLOSE) {
            Logger.log(TAG, "pci update message- conversation does not exists or closed.");
            return;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(form.eventId);
        String str3 = TAG;
        StringBuilder sb = new StringBuilder("pci update message- with eventID ");
        sb.append(form.eventId);
        sb.append(" to state: ");
        sb.append(messageState);
        Logger.log(str3, sb.toString());
        this.formManager.updateMessagesState(arrayList, form.siteId, form.conversationId, messageState);
    }

    @Override
    public final int onResult(String brandId, String message, ChatState state) {
        int checkSendPreconditions = checkSendPreconditions(brandId, message);
        if (checkSendPreconditions != 0) {
            return checkSendPreconditions;
        }
        // The second argument serves both as the brand checked for activity and as the key for
        // getSocketUrl.
        new OpenConversationCommand(this.conversationStore, brandId, this.brandRegistry.getSocketUrl(message), state).execute();
        return 0;
    }

    /**
     * The brand check runs first, so BRAND_NOT_ACTIVE is returned when both checks fail; 0 means
     * both passed.
     */
    public final int checkSendPreconditions(String brandId, String targetId) {
        if (!this.brandStore.isBrandActive(targetId)) {
            return ErrorType.BRAND_NOT_ACTIVE;
        }
        if (!this.conversationStore.isConversationOpen(brandId)) {
            return ErrorType.CONVERSATION_NOT_OPEN;
        }
        return 0;
    }

    /**
     * Refuses while a conversation is open. Otherwise it starts the message and conversation
     * deletions, each reporting its count through its callback, and returns true before either
     * finishes.
     */
    public final boolean clearHistory(final String str) {
        if (this.conversationStore.isConversationOpen(str)) {
            Logger.logWarning(TAG, "clearHistory: There is an open conversation. Cannot clear history");
            return false;
        }
        this.formManager.clearClosedConversationMessages(str).setCallback(new Callback3.Callback2() {
            @Override
            public final void onResult(Object obj) {
                String str = ConversationController.TAG;
                StringBuilder sb = new StringBuilder("clearHistory: Removed ");
                sb.append((Integer) obj);
                sb.append(" messages");
                Logger.log(str);
            }
        }).execute();
        this.conversationStore.clearConversation(str).setCallback(new Callback3.Callback2() {
            @Override
            public final void onResult(Object obj) {
                String str = ConversationController.TAG;
                StringBuilder sb = new StringBuilder("clearHistory: Removed ");
                sb.append((Integer) obj);
                sb.append(" conversations");
                Logger.log(str);
            }
        }).execute();
        return true;
    }

    /**
     * Returns whatever consumer id the users table holds for the brand.
     */
    public final String resolveToken(String brandId) {
        return this.tokenStore.getConsumerId(brandId);
    }

    /**
     * Sends only when there is a context and either the
     * send_agent_profile_updates_when_conversation_closed resource is true or z is true. A null
     * participantEntry is still sent, as a null VisitorInfo.
     */
    public final void updateAgentProfile(ParticipantEntry participantEntry, boolean z) {
        Context context = SdkCore.instance.appContext;
        if (context != null) {
            if (context.getResources().getBoolean(AppResources.Bools.send_agent_profile_updates_when_conversation_closed) || z) {
                VisitorInfo visitorInfo = null;
                if (participantEntry != null) {
                    VisitorInfo visitorInfo2 = new VisitorInfo();
                    visitorInfo2.firstName = participantEntry.firstName;
                    visitorInfo2.lastName = participantEntry.lastName;
                    visitorInfo2.avatarUrl = participantEntry.avatarUrl;
                    visitorInfo2.employeeId = participantEntry.employeeId;
                    visitorInfo2.nickname = participantEntry.nickname;
                    visitorInfo = visitorInfo2;
                }
                this.eventBroadcaster.onVisitor(visitorInfo);
            }
        }
    }

    @Override
    public final boolean isAccepted(String brandId) {
        BrandConnection brandConnection = this.brandStore.getBrandConnection(brandId);
        return brandConnection != null && brandConnection.isSocketOpen();
    }

    /**
     * True only when the task queue exists and its current session is non-null and equal to
     * sessionKey.
     */
    public static boolean isSessionValid() {
        SdkCore sdk = SdkCore.instance;
        TaskQueue taskQueue = sdk.taskQueue;
        if (taskQueue != null) {
            TaskQueue taskQueue2 = sdk.taskQueue;
            if (taskQueue2.getSession() == null || !taskQueue2.getSession().equals(taskQueue2.sessionKey)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Joins each upload task's getUploadedBytes value with commas and drops the trailing comma.
     * Two tasks at 10 and 20 give "10,20"; no tasks give "".
     */
    public final String getOpenConversationIds() {
        Logger.log(TAG);
        Uploader uploader2 = this.uploader;
        StringBuilder sb = new StringBuilder();
        for (ImageUploadTask imageUploadTask : uploader2.tasks) {
            sb.append(imageUploadTask.getUploadedBytes());
            sb.append(",");
        }
        if (sb.length() > 0) {
            return sb.substring(0, sb.length() - 1);
        }
        return "";
    }

    // Creates the stores and helpers once the SDK core has been initialized.
    final void initialize(Context context, BrandConfig brandConfig) {
        Logger.log(TAG);
        if (brandConfig != null) {
            this.sdkConfig = new InitParams(brandConfig.accountId, brandConfig.sdkVersion);
        } else if (this.sdkConfig == null) {
            this.sdkConfig = new InitParams();
        }
        this.brandStore = new ClockOffsetStore(this);
        this.brandRegistry = new AccountRegistry(this.sdkConfig);
        this.formManager = new MessageDao(this);
        this.conversationStore = new ConversationStore(this);
        this.tokenStore = new UsersTable();
        this.eventStore = new FilesTable();
        this.dataSync = new ReadAckHandler(this);
        // Read before the Uploader is created; resendMessage checks it on each image resend.
        this.uploadViaService = context.getResources().getBoolean(AppResources.Bools.upload_photo_using_service);
        this.uploader = new Uploader(this, context);
        this.imageManager = new ImageManager(context);
        this.structuredContentEnabled = context.getResources().getBoolean(AppResources.Bools.enable_structured_content);
        // Runs after all stores and helpers are assigned, since the store was built with this
        // controller.
        this.brandStore.initialize();
        ResponseFactoryRegistry instance = ResponseFactoryRegistry.getInstance();
        GeneralResponseFactory responseFactory = new GeneralResponseFactory(this);
        // The response factory is registered last, so incoming responses are handled only after
        // every field they might use exists.
        instance.factoryHolder.responseFactory = responseFactory;
    }
}
