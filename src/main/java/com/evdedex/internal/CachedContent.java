/*
 * Mutable data holder for one content entry, stored in ContentCache and passed to
 * ResultCallback2.onResult; it has no logic.
 */
package com.evdedex.internal;

import java.util.HashMap;

public final class CachedContent {

    public String value;
    public String type;

    boolean enabled = false;

    String name;

    public String prefix = "";

    public String label;

    public String description;

    HashMap<String, String> attributes = new HashMap<>();
    private String[] pair = new String[2];
    public String extra;

    String tag;
}
