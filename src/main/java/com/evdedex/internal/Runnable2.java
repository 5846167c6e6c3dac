/*
 * A single-method callback whose execute takes no arguments and returns nothing.
 */
package com.evdedex.internal;

public interface Runnable2 {

    void execute();
}
