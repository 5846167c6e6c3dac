/*
 * Reports whether fingerprint login can be offered: the device needs a fingerprint sensor, at
 * least one enrolled fingerprint and API 23 (Marshmallow) or later.
 */
package com.evdedex.internal;

import android.content.Context;
import android.os.Build;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public final class BiometricHelper2
{

    private static boolean isMarshmallowOrLater()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean checkBiometricReady(Context context, SwitchCompat switchCompat)
    {
        if (FingerprintManagerCompat.from(context).isHardwareDetected() && FingerprintManagerCompat.from(context).hasEnrolledFingerprints() && isMarshmallowOrLater())
        {
            return true;
        } else
        {
            // On failure the switch is made non-clickable; a true result leaves its clickable
            // state untouched.
            switchCompat.setClickable(false);
            return false;
        }
    }
}
