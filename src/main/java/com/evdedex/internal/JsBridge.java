/*
 * Exposes postMessage to JavaScript in a WebView and forwards each string to the listener, on the
 * WebView's background bridge thread rather than the UI thread.
 */
package com.evdedex.internal;

import android.webkit.JavascriptInterface;

public final class JsBridge
{
    private OnMessageListener callback;

    public interface OnMessageListener
    {
        public void onMessage(String data);
    }

    public JsBridge(OnMessageListener listener)
    {
        callback = listener;
    }

    @JavascriptInterface
    public final void postMessage(String data)
    {
        callback.onMessage(data);
    }
}
