/*
 * Contract for a notice that is shown using a context and an intent, and hidden again on demand.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;

/**
 * Shows the time-to-respond or off-hours notice of a conversation (TtrSnackBar).
 */
public interface OffHoursDisplay {

    void show(Context context, Intent intent);

    void hide();
}
