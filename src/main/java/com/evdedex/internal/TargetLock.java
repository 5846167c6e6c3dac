/*
 * Tracks off hours for a conversation target and broadcasts time-to-respond (TTR) countdowns. The
 * off-hours end time is kept in memory and in preferences under TILL_WHEN_OFF_HOURS and read back
 * per brand when constructed. updateOffHours compares a new end time with it, saves it, broadcasts
 * the result and switches the paused state of the controller's event broadcaster when off hours
 * start or end. TtrUpdateTask works out the time left and broadcasts it as a TimeRemaining, and
 * cancelTtrUpdates removes a pending task from the main handler.
 */
package com.evdedex.internal;

import android.os.Bundle;
import android.os.Handler;

/**
 * Helper class to manage the time to respond (TTR) and the off hours.
 */

public final class TargetLock {

    long lastUpdateTime;
    long ttrFirstDelayMillis;
    TtrUpdateTask ttrUpdateTask;
    /**
     * Both TTR intervals are kept in milliseconds, converted from second-valued resources.
     */
    int ttrShowFrequencyMillis;
    int ttrFirstTimeDelayMillis;
    boolean inOffHours = false;
    private long tillWhenOffHours = -1L; // Timestamp telling until when current off hours are in effect

    private static final String TTR_LOGGER_TAG = "TTRManager";
    public Handler ttrHandler = new Handler(android.os.Looper.getMainLooper());

    /**
     * Restores the saved off-hours end for the brand, or -1 when nothing is saved.
     */
    public TargetLock(String brandId) {
        LpPreferences.getInstance();
        tillWhenOffHours = LpPreferences.getLong("TILL_WHEN_OFF_HOURS", brandId, -1L);

        // A resource value of 10 seconds becomes 10000 ms here.
        ttrFirstTimeDelayMillis = SdkCore.instance.appContext.getResources().getInteger(AppResources.Integers.ttrFirstTimeDelaySeconds) * 1000;
        ttrShowFrequencyMillis = SdkCore.instance.appContext.getResources().getInteger(AppResources.Integers.ttrShowFrequencyInSeconds) * 1000;

        new StringBuilder("TTRManager: TTR frequency is: ").append(ttrShowFrequencyMillis);
        Logger.debug(TTR_LOGGER_TAG);
    }

    /**
     * Cancel any scheduled updates about the TTR.
     */
    final void cancelTtrUpdates() {
        // Removes the task only from SdkCore's main handler, not from ttrHandler.
        SdkCore.instance.mainHandler.removeCallbacks(ttrUpdateTask);
    }

    /**
     * Checks if we are in off hours for a conversation. If yes - sends broadcast to notify UI
     *
     * @param targetId the conversation target id
     * @return boolean in off hours
     */
    final boolean updateOffHours(String targetId, long delayTillWhen) {

        // Returns true only when delayTillWhen lies in the future; in every other case it returns
        // false.
        long currentTime = System.currentTimeMillis();
        boolean isChanged = false;

        // A zero, negative or past end time means off hours are over; the reset, save and
        // broadcast happen only if a positive end time was stored.
        if (delayTillWhen <= 0 || delayTillWhen < currentTime) {
            if (isInOffHours()) {
                "handleOffHours: not in off hours, delayTillWhen = ".concat(String.valueOf(delayTillWhen));
                Logger.debug(TTR_LOGGER_TAG);
                tillWhenOffHours = -1;
                LpPreferences.getInstance();
                LpPreferences.putLong("TILL_WHEN_OFF_HOURS", targetId, tillWhenOffHours);
                clearOffHours(targetId);
            }
        } else {
            new StringBuilder("handleOffHours: in off hours, delayTillWhen = ").append(delayTillWhen)
                    .append(", mTillWhenOffHours = ").append(tillWhenOffHours);
            Logger.debug(TTR_LOGGER_TAG);
            // isChanged tells listeners whether the end time moved; sending the same end time
            // twice gives true the first time and false after that.
            if (tillWhenOffHours != delayTillWhen) isChanged = true;
            boolean wasInOffHours = isInOffHours();
            tillWhenOffHours = delayTillWhen;
            LpPreferences.getInstance();
            LpPreferences.putLong("TILL_WHEN_OFF_HOURS", targetId, tillWhenOffHours);
            broadcastOffHours(targetId, tillWhenOffHours, isChanged);
            // onPaused(true) fires only when entering off hours, for example when the stored value
            // was -1, not when an existing end time is changed.
            if (!wasInOffHours) SdkHolder.getInstance().getController().eventBroadcaster.onPaused(true);

            return true;
        }

        return false;
    }

    private boolean isInOffHours() {
        // Compares only with zero, not with the current time, so a stored end time that has
        // already passed still counts until updateOffHours resets it.
        return tillWhenOffHours > 0;
    }

    private static void clearOffHours(String targetId) {
        // -1 lets the listeners know that off hours are not active
        broadcastOffHours(targetId, -1, false);
        SdkHolder.getInstance().getController().eventBroadcaster.onPaused(false);
    }

    /**
     * Listeners get the target id, the end time (-1 when cleared) and whether it changed.
     */
    private static void broadcastOffHours(String targetId, long tillWhenOffHours, boolean isChanged) {
        Bundle extras = new Bundle();
        extras.putString("KEY_CONVERSATION_TARGET_ID", targetId);
        extras.putLong("DELAY_TILL_WHEN", tillWhenOffHours);
        extras.putBoolean("DELAY_TILL_WHEN_CHANGED", isChanged);

        Broadcaster.sendBroadcastWithExtras("BROADCAST_UPDATE_CONVERSATION_OFF_HOURS", extras);
    }

    /**
     * TTR Update runnable.
     */
    final class TtrUpdateTask implements Runnable {

        private final long baseMillis;
        private final long targetTimeMillis;
        private final String targetId;

        public TtrUpdateTask(long baseInMillis, long targetTimeInMillis, String targetId) {
            super();
            this.baseMillis = baseInMillis;
            this.targetTimeMillis = targetTimeInMillis;
            this.targetId = targetId;
        }

        @Override
        public final void run() {
            // Time left is baseMillis plus the gap until targetTimeMillis; with base 0 and a
            // target five minutes away this gives 300,000 ms.
            long millisTillTtr = baseMillis + (targetTimeMillis - System.currentTimeMillis());
            StringBuilder sb = new StringBuilder();

            final TimeRemaining timeRemaining;

            // Under one minute nothing is broadcast; 59,999 ms is skipped and 60,000 ms is sent.
            if (millisTillTtr < 60 * 1000) {
                timeRemaining = null;
            } else {
                timeRemaining = new TimeRemaining(millisTillTtr);
            }

            if (timeRemaining != null) {

                sb.append("TTR Days ").append(timeRemaining.days);
                Logger.debug(TTR_LOGGER_TAG);

                sb.replace(0, sb.length(), "TTR Hours ").append(timeRemaining.hours);
                Logger.debug(TTR_LOGGER_TAG);

                sb.replace(0, sb.length(), "TTR Minutes ").append(timeRemaining.minutes);
                Logger.debug(TTR_LOGGER_TAG);

                Bundle extras = new Bundle();
                // The TimeRemaining is sent as a Parcelable under KEY_CONVERSATION_TTR_TIME
                // together with the target id.
                extras.putParcelable("KEY_CONVERSATION_TTR_TIME", timeRemaining);
                extras.putString("KEY_CONVERSATION_TARGET_ID", targetId);

                Broadcaster.sendBroadcastWithExtras("BROADCAST_UPDATE_CONVERSATION_TTR", extras);

            } else {
                // less than a minute till TTR, nothing is shown
                Logger.debug(TTR_LOGGER_TAG);
            }
        }
    }
}
