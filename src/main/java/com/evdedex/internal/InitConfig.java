/*
 * Carries brand settings to BrandConfig plus the Completion that SdkManager.init returns from its
 * init task.
 */
package com.evdedex.internal;

public final class InitConfig extends BrandConfig {
    Completion config;

    public InitConfig(final Target target, String accountName) {
        super(accountName, target.value, target.key);
        this.config = target.listener;
    }

    public InitConfig(Completion aConfig, String accountName) {
        super(null, null, accountName);
        config = aConfig;
    }
}
