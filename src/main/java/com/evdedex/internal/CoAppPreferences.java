/*
 * Opens a private SharedPreferences file under PREFERENCES_NAME when constructed, and keeps both
 * the file and the context it came from; the key constants name the individual settings stored in
 * that file.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.SharedPreferences;

public final class CoAppPreferences {

    // Keys
    private final String PREFERENCES_NAME = "com.evdedex.coapp.preferences";
    private final String KEY_SPEAKERS_ON_VIDEO = "coapp_speakers_on_video";
    private final String KEY_MUTE_MIC_ON_START = "coapp_mute_mic_on_start";
    private final String KEY_NOTIFICATION_ON_BACKGROUND = "KEY_NOTIFICATION_ON_BACKGROUND";

    private final Context context;
    private final SharedPreferences preferences;

    public CoAppPreferences(Context context) {
        this.context = context;
        // The file is opened once here, so each instance reads and writes the same named
        // preferences file.
        preferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

}
