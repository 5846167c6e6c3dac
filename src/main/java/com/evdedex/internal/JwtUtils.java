/*
 * Checks whether a JWT's exp claim falls within a configured buffer of the current time.
 */
package com.evdedex.internal;

import android.text.TextUtils;
import android.util.Base64;

import java.util.Date;

import org.json.JSONObject;

public class JwtUtils {
    public static final String TAG = "cyk";
    /**
     * -1 means not yet loaded; the first call reads the value from resources and keeps it for
     * later calls.
     */
    private static int bufferExpirationSeconds = -1;

    public static boolean isJwtExpired(String jwt) {
        if(bufferExpirationSeconds == -1)
            bufferExpirationSeconds = SdkCore.instance.appContext.getResources().getInteger(AppResources.Integers.lp_messaging_buffer_expiration_seconds);

        // Empty or malformed tokens, and any parse error, all count as not expired.
        if (TextUtils.isEmpty(jwt)) {
            return false;
        }
        new StringBuilder("jwt exists: ").append(jwt).append(" checking if expired..");
        Logger.debug(TAG + "_LoginFlow");
        // Split on "(escaped) ."
        String[] parts = jwt.split("\\.");
        if (parts.length < 3) { // should be <header>.<payload>.<signature>
            return false;
        }
        try {
            byte[] data = Base64.decode(parts[1], Base64.DEFAULT);
            String decodedString = new String(data, "UTF-8");
            JSONObject decoded = new JSONObject(decodedString);
            Long expiration = decoded.getLong("exp");
            // getLong throws if exp or iat is missing, which lands in the catch and returns false.
            Long iat = decoded.getLong("iat");
            long currentTime = System.currentTimeMillis();
            expiration *= 1000L;  // expiration is in seconds -> convert to ms
            new StringBuilder("expiration = ").append(new Date(expiration).toString());
            Logger.debug(TAG + "_LoginFlow");
            new StringBuilder("iat = ").append(new Date(iat * 1000L).toString());
            Logger.debug(TAG + "_LoginFlow");

            // Expired when now plus the buffer passes exp: with exp of 1,000 s and a buffer of 60
            // s, a current time of 950,000 ms gives 1,010,000 > 1,000,000, so true.
            if (currentTime + bufferExpirationSeconds*1000 > expiration) {
                Logger.debug(TAG + "_LoginFlow");
                return true;
            } else {
                Logger.debug(TAG + "_LoginFlow");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
