/*
 * Callback contract for conversation screen events, with NoOpUpdateListener as an implementation
 * that ignores every call.
 */
package com.evdedex.internal;

import androidx.fragment.app.Fragment;

public interface UpdateListener {
    void onDataChanged(ConsumerMessage cache);
    void onConnectionChanged(boolean isConnecting, ConsumerMessage channelBundle);
    void onMaskedMessage(boolean masked, String message);

    /**
     * Host updates of the conversation screen: a child screen shown or gone, secure mode on/off.
     */
    void onUpdate(boolean showing, Fragment fragment);
    /**
     * onUpdate is overloaded by parameter type. A call such as onUpdate(true, null) is ambiguous
     * and does not compile, since the String overload and at least one other overload both match,
     * so a null argument needs a cast.
     */
    void onUpdate(Fragment fragment);
    void onUpdate(boolean secure, String fragmentId);
    void onUpdate(boolean showing, ChildScreen screen);

    /**
     * This class is final, so it cannot be subclassed to override only a few methods; implement
     * the interface instead.
     */
    public final static class NoOpUpdateListener implements UpdateListener {
        @Override
        public void onDataChanged(ConsumerMessage cache) {}

        @Override
        public void onConnectionChanged(boolean isConnecting, ConsumerMessage channelBundle) {}

        @Override
        public void onMaskedMessage(boolean masked, String message) {}

        @Override
        public void onUpdate(boolean showing, Fragment fragment) {}

        @Override
        public void onUpdate(Fragment fragment) {}

        @Override
        public void onUpdate(boolean secure, String fragmentId) {}

        @Override
        public void onUpdate(boolean showing, ChildScreen screen) {}
    }
}
