/*
 * Assembles a NotificationAction for a purchase page, with buildUrl as the single path: defaultUrl
 * passes a null purchase id and urlFor delegates unchanged. Each call reads the auth token from
 * AppBase.sdkState at that moment, so a token changed later does not reach requests already built.
 */
package com.evdedex.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.prilevan.visareward.Activity.ChatEvdedexActivity;
import com.prilevan.visareward.Activity.SettingsActivity;
import com.prilevan.visareward.Base.AppBase;

/**
 * Builds the purchase request that IntentFactory.createPurchaseIntent opens: the user's key, the
 * purchase id as category (null for the purchases summary), and the chat (contentIntent) and
 * settings (deleteIntent) screens that the purchase screens' menu opens.
 */
public final class PageUrlBuilder {

    /**
     * Request for the purchases summary, with no purchase chosen.
     */
    public static NotificationAction defaultUrl(Context context) {
        return buildUrl(context, null);
    }

    public static NotificationAction buildUrl(Context context, String purchaseId) {
        NotificationAction.Builder builder = new NotificationAction.Builder(purchaseId, AppBase.sdkState.authToken);
        // The chat and settings intents use request codes 0 and 1. FLAG_IMMUTABLE means holders of
        // the PendingIntent cannot fill in or change the wrapped Intent.
        builder.contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, ChatEvdedexActivity.class), PendingIntent.FLAG_IMMUTABLE);
        builder.deleteIntent = PendingIntent.getActivity(context, 1,
                new Intent(context, SettingsActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // category repeats the purchase id already given to the Builder constructor, so a null id
        // leaves it null as well.
        builder.category = purchaseId;
        return builder.build();
    }

    /**
     * Same request as buildUrl.
     */
    public static NotificationAction urlFor(Context context, String purchaseId) {
        return buildUrl(context, purchaseId);
    }
}
