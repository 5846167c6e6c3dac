package com.evdedex.internal;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Util class to mask messages.
 */
final public class MessageMasker {

    private final String realTimeMaskedText;
    private final String clientOnlyMaskedText;
    private boolean clientOnlyMaskingEnabled;
    private final boolean realTimeMaskingEnabled;
    private Pattern clientOnlyPattern = null;
    private Pattern realTimePattern = null;
    private final String clientOnlyMaskChar;
    private final String realTimeMaskChar;

    /**
     * Create a new instance.
     *
     * @param context                  the application context.
     * @param disableClientOnlyMasking whether client only masking is turned off.
     */
    public MessageMasker(Context context, boolean disableClientOnlyMasking) {
        // Each masking kind needs its resource flag on and a valid regex; otherwise it never
        // applies.
        clientOnlyMaskingEnabled = context.getResources().getBoolean(Resources3.BoolIds.enable_client_only_masking);
        realTimeMaskingEnabled = context.getResources().getBoolean(Resources3.BoolIds.enable_real_time_masking);
        // Only client-only masking can be switched off by the caller.
        if (disableClientOnlyMasking) {
            clientOnlyMaskingEnabled = false;
        }
        String cOMRegex = context.getString(Resources3.StringIds.client_only_masking_regex);
        // An empty regex is never compiled, and an invalid one leaves the pattern null; either way
        // that masking does nothing.
        if (!TextUtils.isEmpty(cOMRegex)) {
            try {
                clientOnlyPattern = Pattern.compile(cOMRegex);
            } catch (PatternSyntaxException e) {
                Logger.error("MessageValidator", "Client only masking regex is invalid. aborting.");
                clientOnlyPattern = null;
            }
        }
        String realTimeRegex = context.getString(Resources3.StringIds.real_time_masking_regex);
        if (!TextUtils.isEmpty(realTimeRegex)) {
            try {
                realTimePattern = Pattern.compile(realTimeRegex);
            } catch (PatternSyntaxException e) {
                Logger.error("MessageValidator", "Real time masking regex is invalid. aborting.");
                realTimePattern = null;
            }
        }
        clientOnlyMaskChar = context.getString(Resources3.StringIds.client_only_mask_character);
        realTimeMaskChar = context.getString(Resources3.StringIds.real_time_mask_character);

        // db masked text
        realTimeMaskedText = context.getString(Resources3.StringIds.lp_system_message_real_time_masked);
        clientOnlyMaskedText = context.getString(Resources3.StringIds.lp_system_message_client_only_masked);
    }


    /**
     * Attempt to mask a message
     *
     * @param message - the message to mask.
     * @return a MaskedMessage instance with the masked db message and server message.
     */
    public final MaskedMessage mask(String message) {
        if (clientOnlyMaskingEnabled || realTimeMaskingEnabled) {
            // Real-time masking is tried first. Client-only masking runs only when the real-time
            // pattern finds no match, so a message is never masked both ways.
            MaskedMessage result = applyRealTimeMask(message);
            if (result == null) {
                result = applyClientOnlyMask(message);
            }
            if (result != null) {
                return result;
            }

        }
        // If both masking are disabled or no regex is matched return as is
        return unmasked(message);
    }

    /**
     * Check if the message should be a masked only in the client db.
     * @param message - message.
     */
    private MaskedMessage applyClientOnlyMask(String message) {
        if (clientOnlyMaskingEnabled && clientOnlyPattern != null && clientOnlyMaskChar != null
        ) {
            final Matcher clientOnlyMatcher = clientOnlyPattern.matcher(message);
            if (clientOnlyMatcher.find()) {
                int start = clientOnlyMatcher.start();
                int end = clientOnlyMatcher.end();
                StringBuilder builder = new StringBuilder();
                // The mask length comes from the first match only, but replaceAll applies it to
                // every match. For example, with \d+ on "a 12345 b 678901", both numbers become 5
                // mask chars. A multi-character mask char is repeated once per matched character.
                for (int i = start; i < end; i++) {
                    builder.append(clientOnlyMaskChar);
                }
                // The replacement goes through replaceAll, so a '$' or '\' in the mask char is
                // read as regex replacement syntax.
                final String dbmessage = clientOnlyMatcher.replaceAll(builder.toString());
                return  new MaskedMessage(dbmessage, message, true, clientOnlyMaskedText);
            }
        }
        return null;
    }


    /**
     * Check if the message should be a masked on real time (server and db).
     * @param message - message.
     */
    private MaskedMessage applyRealTimeMask(String message) {
        if (realTimeMaskingEnabled && realTimePattern != null && realTimeMaskChar != null
        ) {
            final Matcher realTimeMatcher = realTimePattern.matcher(message);
            if (realTimeMatcher.find()) {
                int start = realTimeMatcher.start();
                int end = realTimeMatcher.end();
                StringBuilder builder = new StringBuilder();
                for (int i = start; i < end; i++) {
                    builder.append(realTimeMaskChar);
                }
                final String maskedMessage = realTimeMatcher.replaceAll(builder.toString());
                // Real-time masking hides the text from both the server and the local database.
                return  new MaskedMessage(maskedMessage, maskedMessage, true, realTimeMaskedText);
            }
        }
        return null;
    }

    private static MaskedMessage unmasked(String message) {
        return new MaskedMessage(message, message, false, null);
    }
}
