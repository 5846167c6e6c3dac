/*
 * Lazily created, process-wide map from Marker2.MarkerType keys to strings; put overwrites an
 * earlier value for the same key.
 */
package com.evdedex.internal;

import java.util.HashMap;

public class KeyValueCache {
    public HashMap<Marker2.MarkerType, String> values = new HashMap<>();
    /**
     * Refers to the same map object as values at construction; reassigning values later would
     * leave this pointing at the old map.
     */
    public final HashMap<Marker2.MarkerType, String> keyValuesMap = values;
    private static KeyValueCache instance;//Singleton class

    public static KeyValueCache getInstance() {
        if (instance == null) {
            // Checked again inside the lock so that two threads passing the first check together
            // create only one instance.
            synchronized(KeyValueCache.class) {
                if (instance == null)
                    instance = new KeyValueCache();
            }
        }

        return  instance;
    }

    final public void put(Marker2.MarkerType key, String val){
        values.put(key,val);
    }

    final public boolean contains(Marker2.MarkerType key){
        return values.containsKey(key);
    }
}
