/*
 * Process-wide entry point that lazily creates one SdkCore2 and hands initialization to SdkHolder.
 * It passes a task that later stores the callback and config in that core, and it forwards
 * requests to the core. createRequest and setCallback assume init has run, since both dereference
 * core.
 */
package com.evdedex.internal;

import android.content.Context;
import android.text.TextUtils;

public class SdkManager {

    protected static SdkManager instance = null;

    protected SdkCore2 core;

    protected SdkManager() {
    }

    /**
     * Double-checked creation: the outer check skips locking once an instance exists.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }

        return instance;
    }


    /**
     * Initializes the SDK.
     */
    public synchronized final void init(final Context applicationContext, final InitConfig config, final FeatureFlags callback) {
        if (core == null) {
            core = new SdkCore2();
        }

        // Captured locally so the task writes into the core instance created above, whenever
        // SdkHolder runs it.
        final SdkCore2 core = this.core;
        SdkHolder.getInstance().init(applicationContext, config, new InitTask() {
            @Override
            public final Completion getCompletion() {
                // SdkHolder gets the caller's Completion from the config passed to init.
                return config.config;
            }

            @Override
            public final void init() {
                Logger.trace(SdkCore2.TAG);
                core.callback = callback;
                core.sdkConfig = config;
            }
        });
    }

    /**
     * Get the initialization state of the SDK
     *
     * @return true if SDK is initialized or not
     */
    public final boolean isInitialized() {
        // Returns false without consulting SdkState until init has created the core.
        return core != null && core.isInitialized();
    }

    public final SdkCore2 getCore() {
        return core;
    }


    /**
     * The API to create a request.
     *
     * @param brandId the id of the brand
     * @return The fragment
     */
    public final BaseFragment createRequest(final String brandId, final ContactInfo contactInfo, final Flag cache) {
        return core.createRequest(brandId, contactInfo, cache);
    }

    public final void loadProfile(final String userId) {
        // A null or empty user id does nothing and broadcasts no visitor.
        if (!TextUtils.isEmpty(userId)) {
            final UsersTable tokenStore = SdkHolder.getInstance().getController().tokenStore;
            tokenStore.getUserByOriginatorId(userId).setCallback(new Callback3.Callback2() {
                @Override
                public final void onResult(Object o) {
                    ParticipantInfo participantInfo = (ParticipantInfo) o;
                    VisitorInfo vi = new VisitorInfo();
                    // When no participant is found, an empty VisitorInfo is still broadcast, so
                    // listeners are notified either way.
                    if (participantInfo != null) {
                        vi.firstName = participantInfo.firstName;
                        vi.lastName = participantInfo.lastName;
                        vi.avatarUrl = participantInfo.avatarUrl;
                        vi.id = participantInfo.id;
                        vi.nickname = participantInfo.displayName;
                    }

                    SdkHolder.getInstance().getController().eventBroadcaster.onVisitor(vi);
                }
            }).execute();
            }
    }

    public final void setCallback(FeatureFlags callback) {
        core.setCallback(callback);
    }
}
