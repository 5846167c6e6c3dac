/*
 * A plain holder of a key, a value and a Completion listener, all set together by the constructor.
 */
package com.evdedex.internal;

public final class Target {
    public String key;
    public Completion listener;
    public String value;

    public Target(String key, String value, Completion listener) {
        this.key = key;
        this.listener = listener;
        this.value = value;
    }
}
