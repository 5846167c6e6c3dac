/*
 * Keeps the context and resolution intent given at construction and launches the intent on each
 * tap.
 */
package com.evdedex.internal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 * Click listener of the button shown when Google Play services is missing: starts the intent that
 * resolves the error (install or update).
 */
public final class ErrorResolutionClickListener implements View.OnClickListener {
    private final Context context;
    private final Intent resolutionIntent;

    public ErrorResolutionClickListener(Context context, Intent resolutionIntent) {
        this.context = context;
        this.resolutionIntent = resolutionIntent;
    }

    @Override
    public final void onClick(View view) {
        try {
            this.context.startActivity(this.resolutionIntent);
        } catch (ActivityNotFoundException e) {
            Log.e("ErrorResolution", "Failed to start resolution intent", e);
        }
    }
}
