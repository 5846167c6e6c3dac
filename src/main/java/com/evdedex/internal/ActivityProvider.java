/*
 * Supplies an Activity on demand to the code holding this provider.
 */
package com.evdedex.internal;

import android.app.Activity;

public interface ActivityProvider {

    Activity getActivity();
}
