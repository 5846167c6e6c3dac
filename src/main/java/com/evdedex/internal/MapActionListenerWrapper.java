/*
 * Adapts a GoogleMap action listener to the binder click callback; every onMapClick calls onAction
 * with no arguments.
 */
package com.evdedex.internal;

/**
 * Binder click listener handed to the remote map; each map click runs the wrapped action listener.
 */
public final class MapActionListenerWrapper extends OnMapClickListenerStub {
    private final GoogleMap.OnMapActionListener listener;

    public MapActionListenerWrapper(GoogleMap.OnMapActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onMapClick() {
        this.listener.onAction();
    }
}
