package com.evdedex.internal;

public interface UpdateListener {
    void onDataChanged(ConsumerMessage cache);
    void onConnectionChanged(boolean isConnecting, ConsumerMessage channelBundle);
    void onMaskedMessage(boolean masked, String message);

    /**
     * Ignores every callback; can be passed wherever a non-null UpdateListener is required.
     */
    public final static class NoOpUpdateListener implements UpdateListener {
        @Override
        public void onDataChanged(ConsumerMessage cache) {}

        @Override
        public void onConnectionChanged(boolean isConnecting, ConsumerMessage channelBundle) {}

        @Override
        public void onMaskedMessage(boolean masked, String message) {}
    }
}
