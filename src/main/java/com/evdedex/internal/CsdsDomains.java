/*
 * Keeps an in-memory map from service name to host for one account and mirrors it to preferences
 * as a JSON object string. The constructor loads what was saved, update replaces the map and saves
 * it, and the readers look up a service. Both writing and reading go through the same lock on this
 * instance.
 */
package com.evdedex.internal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The service domains of one account as CSDS lists them (service name to host), kept in the SDK
 * preferences under the account id.
 */
public class CsdsDomains {
    private static final String TAG = "CsdsDomains";
    private static final String KEY_DOMAINS = "csds_domains";

    private final String accountId;
    private final HashMap<String, String> domains = new HashMap<>();

    public CsdsDomains(String accountId) {
        this.accountId = accountId;
        // Called before the static getString below; its return value is not used.
        LpPreferences.getInstance();
        // Null when nothing was saved for this account, which leaves the map empty.
        String stored = LpPreferences.getString(KEY_DOMAINS, accountId, null);
        if (stored != null) {
            try {
                JSONObject json = new JSONObject(stored);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    domains.put(key, json.getString(key));
                }
            } catch (JSONException e) {
                // Entries read before the failing key stay in the map.
                Logger.warn(TAG, "Stored domains unreadable: " + e.getMessage());
            }
        }
    }

    /**
     * Replaces the domains with the given ones and returns whether any of them changed.
     */
    public final synchronized boolean update(Map<String, String> newDomains) {
        // Map equality compares every entry, so a reply with the same pairs in another order does
        // not count as a change and does not rewrite preferences.
        if (newDomains == null || newDomains.equals(domains)) {
            return false;
        }
        domains.clear();
        domains.putAll(newDomains);
        // Saved as a JSON object so the constructor can read it back key by key.
        LpPreferences.putString(KEY_DOMAINS, accountId, new JSONObject(domains).toString());
        return true;
    }

    public final synchronized boolean containsKey(String serviceName) {
        return domains.containsKey(serviceName);
    }

    public final synchronized String get(String serviceName) {
        return domains.get(serviceName);
    }
}
