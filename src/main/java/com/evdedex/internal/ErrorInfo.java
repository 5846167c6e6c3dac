/*
 * Plain holder of two texts, kept as strings and not parsed here.
 */
package com.evdedex.internal;

/**
 * The points part of a payment: first the number of points, second their money value.
 */
public final class ErrorInfo {
    public String first;
    public String second;
}
