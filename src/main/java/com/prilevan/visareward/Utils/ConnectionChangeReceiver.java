/*
 * Shows DialogActivity when connectivity is lost and closes it when a network returns.
 * dialogIntent records whether this receiver instance has already opened the dialog.
 */
package com.prilevan.visareward.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prilevan.visareward.Activity.DialogActivity;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    Intent dialogIntent;
    @Override
    public void onReceive(Context context, Intent intent) {

       ConnectivityManager cm =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Both checks are needed so repeated no-network broadcasts start the dialog only once.
        if(activeNetwork == null && dialogIntent == null) {
            if (DialogActivity.getCurrent() != null){
                DialogActivity.finishCurrent();
            }
            dialogIntent = new Intent(context, DialogActivity.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // setFlags overwrites the flag added just before, leaving FLAG_ACTIVITY_NEW_TASK,
            // which starting an activity from a receiver's context requires.
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialogIntent);
                    }
        else{
            if(activeNetwork != null){
                DialogActivity.finishCurrent();
                // Cleared so the next loss of network opens the dialog again.
                dialogIntent = null;
            }
        }
    }
}
