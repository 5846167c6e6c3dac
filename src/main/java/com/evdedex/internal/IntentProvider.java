package com.evdedex.internal;

/**
 * Source of the intents a permission session starts; kept by the session.
 */
public class IntentProvider {
}
