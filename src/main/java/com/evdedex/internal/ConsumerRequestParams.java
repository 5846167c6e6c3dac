/*
 * Holds the account id, host and consumer id needed for one consumer REST call.
 */
package com.evdedex.internal;

import android.text.TextUtils;

public final class ConsumerRequestParams {
    public String consumerId;
    public String accountId;
    public String host;

    /**
     * True when any of the three values is null or empty.
     */
    public final boolean isIncomplete() {
        return TextUtils.isEmpty(accountId) || TextUtils.isEmpty(host) || TextUtils.isEmpty(consumerId);
    }
}
