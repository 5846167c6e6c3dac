/*
 * Turns a NotificationAction into the Intent that opens a purchase flow, after resetting the
 * shared session state for it. A null action gives a null Intent and leaves the session untouched.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;

import com.nordevo.visaonepocket.VOPPayScreenActivity;
import com.nordevo.visaonepocket.VOPTransactionSummaryActivity;

public final class IntentFactory {
    public static Intent createPurchaseIntent(Context context, NotificationAction purchase) {
        Intent result = null;
        if (purchase != null) {
            // Clears the transaction and the selected index, so the new flow starts with no
            // account data or selection.
            AppSession.getInstance().purchaseRequest = purchase;
            AppSession.getInstance().transaction = null;
            AppSession.getInstance().selectedIndex = -1;
            // The chat-head menu of the date screens opens the caller's settings and chat intents.
            ChatHeadActions.getInstance().settingsIntent = purchase.deleteIntent;
            ChatHeadActions.getInstance().chatIntent = purchase.contentIntent;
            // A non-empty category opens the pay screen with that category as purchaseId. A null
            // or empty one opens the summary screen instead, and only an empty, non-null category
            // also sets FORCE_ALERT.
            if (purchase.category != null && !purchase.category.equals("")) {
                result = new Intent(context, VOPPayScreenActivity.class);
                result.putExtra("FLAG_FLOW", true);
                result.putExtra("purchaseId", purchase.category);
            } else {
                result = new Intent(context, VOPTransactionSummaryActivity.class);
                if (purchase.category != null && purchase.category.equals("")) result.putExtra("FORCE_ALERT", true);
                result.putExtra("force_purchases", true);
            }
        }
        return result;
    }
}
