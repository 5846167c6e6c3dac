/*
 * Plain mutable holder for two strings, with no behavior.
 */
package com.evdedex.internal;

public final class SuccessResponse {
    public String first;

    public String second;
}
