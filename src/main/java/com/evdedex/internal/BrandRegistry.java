/*
 * Keeps one process-wide record of registered brand IDs and target IDs, and announces each change
 * with a SCREEN_FOREGROUND_ACTION broadcast. register adds to both sets and broadcasts
 * is_foreground true when at least one of the two IDs was new. unregister removes only a brand and
 * broadcasts is_foreground false. hasBrands and isBrandRegistered read only the brand set.
 */
package com.evdedex.internal;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashSet;

/**
 * Singleton that tracks the brands and targets currently in the foreground
 * and broadcasts foreground state changes.
 */
public class BrandRegistry implements BrandChecker {

    public final static String TAG = BrandRegistry.class.getSimpleName();

    private static volatile BrandRegistry instance = null;

    private HashSet<String> brandIds = new HashSet<>();
    public HashSet<String> targetIds = new HashSet<>();

    private BrandRegistry() {
        // empty ctor
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance. The second check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static BrandRegistry getInstance() {
        if (instance == null) {
            synchronized (BrandRegistry.class) {
                if (instance == null) {
                    instance = new BrandRegistry();
                }
            }
        }
        return instance;
    }

    public final void register(final String brandId, final String targetId) {

        Logger.debug(TAG, "register with brand " + brandId);

        // Example: register("b1","t1") on empty sets adds both IDs and broadcasts. Repeating the
        // same call finds both present and sends nothing. register("b2","t1") adds only b2 but
        // still broadcasts with both IDs in the bundle.
        boolean shouldSend = false;

        if (!TextUtils.isEmpty(targetId) && !targetIds.contains(targetId)) {

            targetIds.add(targetId);
            shouldSend = true;
        }
        if (!TextUtils.isEmpty(brandId) && !brandIds.contains(brandId)) {

            brandIds.add(brandId);
            shouldSend = true;
        }
        if (shouldSend) {

            Bundle data = new Bundle();
            data.putString("brand_id", brandId);
            data.putString("target_id", targetId);
            data.putBoolean("is_foreground", true);
            Broadcaster.sendBroadcastWithExtras("SCREEN_FOREGROUND_ACTION", data);
        }
    }

    public final void unregister(String brandId) {

        Logger.debug(TAG, "unregister with brand " + brandId);

        // The contains check means an unknown or empty brand sends no broadcast. Since only
        // register adds brands, each false broadcast follows an earlier true one for that brand.
        if (!TextUtils.isEmpty(brandId) && brandIds.contains(brandId)) {

            brandIds.remove(brandId);

            Bundle data = new Bundle();
            data.putString("brand_id", brandId);
            data.putBoolean("is_foreground", false);
            Broadcaster.sendBroadcastWithExtras("SCREEN_FOREGROUND_ACTION", data);
        }
    }

    /**
     * Check if there is available brands.
     *
     * @return true if at least one brand is registered
     */
    public final boolean hasBrands() {
        return !brandIds.isEmpty();
    }

    /**
     * Determines if the given brand ID is currently registered.
     */
    @Override
    public final boolean isBrandRegistered(String brand) {
        return brandIds.contains(brand);
    }
}
