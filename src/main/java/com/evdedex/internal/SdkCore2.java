/*
 * Holds the state that SdkManager.init fills in and builds the conversation fragment, passing
 * feature flags only once a FeatureFlags callback is set.
 */
package com.evdedex.internal;

import java.util.HashMap;

public class SdkCore2 {
    protected final static String TAG = "csq";
    protected FeatureFlags callback;
    public InitConfig sdkConfig;

    public final void setCallback(final FeatureFlags callback) {
        this.callback = callback;
    }

    public final BaseFragment createRequest(final String brandId, final ContactInfo contactInfo, final Flag cache) {
        // If callback is not null, retrieve FF map
        final HashMap<String, Boolean> flags = this.callback == null ? null : FeatureFlags.getFlags();
        return ConversationFragment.newInstance(brandId, contactInfo, flags, cache.enabled);
    }

    public static boolean isInitialized() {
        SdkHolder.getInstance();
        return SdkState.isInitialized();
    }
}
