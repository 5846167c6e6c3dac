/*
 * Abstract SensorEventListener that reduces proximity readings to NEAR or FAR. It calls the
 * subclass's onProximityChanged only when the state differs from the previous reading.
 */
package com.evdedex.internal;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public abstract class ProximitySensorListener implements SensorEventListener {

    public static final class ProximityState {
        public final static int UNKNOWN     = 1;
        public final static int NEAR        = 2;
        public final static int FAR         = 3;

        private final static int[] valuesArray   = { UNKNOWN, NEAR, FAR };
    }

    /**
     * Readings from -4 to 4 inclusive count as NEAR. For example, 0 or -4 gives NEAR and 5 gives
     * FAR.
     */
    private final float NEAR_THRESHOLD = 4;

    /**
     * Starts at 0, which matches no ProximityState value, so the first proximity reading always
     * triggers a callback.
     */
    private int lastState;
    private final String tag = CoAppLog.tagFor(ProximitySensorListener.class);

    // abstract

    protected abstract void onProximityChanged(int state);

    // SensorEventListener

    @Override
    public void onSensorChanged(SensorEvent event) {
        int currentState;
        // Events from other sensor types are ignored and do not change lastState.
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (event.values[0] >= -NEAR_THRESHOLD && event.values[0] <= NEAR_THRESHOLD) {
                currentState = ProximityState.NEAR;
            } else {
                currentState = ProximityState.FAR;
            }
            if (currentState != lastState) {
                onProximityChanged(currentState);
            }
            lastState = currentState;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

}
