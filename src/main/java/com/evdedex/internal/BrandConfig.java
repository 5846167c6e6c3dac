/*
 * Adds an account id and app key to the string passed to BaseConfig.
 */
package com.evdedex.internal;

public class BrandConfig extends BaseConfig {
    /**
     * Package-private; ConversationController.initialize reads it to build InitParams.
     */
    String accountId;
    public final String appKey;

    public BrandConfig(String str, String str2, String str3) {
        super(str);
        this.accountId = str2;
        this.appKey = str3;
    }
}
