/*
 * Sends an intent, with or without an extras bundle, through the app-local LocalBroadcastManager,
 * so only receivers registered in this process get it; the context comes from the shared SdkCore
 * instance.
 */
package com.evdedex.internal;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class Broadcaster {

    public static void sendBroadcast(String broadcastName) {
        Intent intent = new Intent(broadcastName);
        LocalBroadcastManager.getInstance(SdkCore.instance.appContext).sendBroadcast(intent);
    }

    public static void sendBroadcastWithExtras(String broadcastName, Bundle extras) {
        Intent intent = new Intent(broadcastName);
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(SdkCore.instance.appContext).sendBroadcast(intent);
    }
}
