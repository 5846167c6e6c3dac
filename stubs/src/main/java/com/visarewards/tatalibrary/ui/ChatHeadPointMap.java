package com.visarewards.tatalibrary.ui;

import java.util.HashMap;

/**
 * Stand-in for the private tata chat-head library (not served): the map a controller keeps of each
 * chat head's slot.
 */
public class ChatHeadPointMap<K, V> extends HashMap<K, V> {
}
