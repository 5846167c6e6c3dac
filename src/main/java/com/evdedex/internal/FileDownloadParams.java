/*
 * Plain holder of the ids, domain, device info and context that a file download task reads.
 */
package com.evdedex.internal;

import android.content.Context;

public class FileDownloadParams {
    private static final String TAG = "cym";

    String conversationId;
    long messageRowId;
    long conversationRowId;
    String accountId;
    String userId;
    String swiftDomain;

    DeviceInfo deviceInfo;
    Context context;
}
