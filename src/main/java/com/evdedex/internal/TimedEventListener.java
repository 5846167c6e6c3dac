package com.evdedex.internal;

/**
 * Callback for a repeating timer, called once per tick for the timer named by key.
 */
public interface TimedEventListener {

    /**
     * This callback is called on every time event with the counter
     * @param key the timer key
     * @param value value of the timer
     * @param delta since last time event was called
     * @param counter since the timer was started
     */
    void onInterval(String key, String value, long delta, long counter);
}
