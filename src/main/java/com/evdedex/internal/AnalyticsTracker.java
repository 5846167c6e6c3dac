/*
 * Forwards screen views and events to Firebase Analytics. trackEvent widens a string map to an
 * object map and hands it to sendEvent. sendEvent copies each entry into a Bundle according to the
 * value's runtime type and then logs it. a and b only delegate to these methods.
 */
package com.evdedex.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AnalyticsTracker {

    private FirebaseAnalytics analytics;

    public AnalyticsTracker(Context context) {
        // One FirebaseAnalytics instance is obtained per tracker from the given context.
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    public final void trackScreen(Context context, String screenName) {
        // The context is cast to Activity, so any other kind of Context throws ClassCastException.
        this.analytics.setCurrentScreen((Activity) context, screenName, null);
    }

    public final void trackEvent(String evt, HashMap<String, String> params) {
        HashMap<String, Object> aux = new HashMap<String, Object>();
        // params must be non-null. putAll copies it, so sendEvent never sees the caller's map.
        aux.putAll(params);
        sendEvent(evt, aux);
    }

    /**
     * Short names the payment screens call: a(context, screen) = trackScreen, a(event, params) =
     * trackEvent, b(event, params) = sendEvent.
     */
    public final void a(Context context, String screenName) {
        trackScreen(context, screenName);
    }

    public final void a(String evt, HashMap<String, String> params) {
        trackEvent(evt, params);
    }

    public final void b(String eventName, HashMap<String, Object> params) {
        sendEvent(eventName, params);
    }

    public final void sendEvent(String eventName, HashMap<String, Object> params) {
        Bundle bundle = new Bundle();
        Iterator iterator = params.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            // Double, Integer, Float and Boolean keep their types, and every other value is cast
            // to String. For example, a Long value throws ClassCastException, while a null value
            // is stored as a null string.
            if (value instanceof Double) {
                bundle.putDouble(key, ((Double) value).doubleValue());
            } else if (value instanceof Integer) {
                bundle.putInt(key, ((Integer) value).intValue());
            } else if (value instanceof Float) {
                bundle.putFloat(key, ((Float) value).floatValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, ((Boolean) value).booleanValue());
            } else {
                bundle.putString(key, (String) value);
            }
        }

        this.analytics.logEvent(eventName, bundle);
    }
}
