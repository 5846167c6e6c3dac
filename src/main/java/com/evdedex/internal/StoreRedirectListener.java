package com.evdedex.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.View;

public final class StoreRedirectListener implements View.OnClickListener {
    final Context context;

    /**
     * The context must be an Activity, since onClick casts it.
     */
    public StoreRedirectListener(Context context1) {
        context = context1;
    }

    // Opens the app's store page, then shuts the app down
    @Override
    public final void onClick(View view) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri
                .parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces every flag set so far, so only NEW_TASK stays set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Process.killProcess(Process.myPid());
        final Activity act = ((Activity) context);
        act.finishAffinity();
        System.exit(0);
    }
}
