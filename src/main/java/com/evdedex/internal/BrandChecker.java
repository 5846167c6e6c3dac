package com.evdedex.internal;

/**
 * Use this interface to check if a given brand ID is registered at the moment.
 */
public interface BrandChecker {
    /**
     * Determines if the given brand ID is currently registered.
     */
    boolean isBrandRegistered(String brandId);
}
