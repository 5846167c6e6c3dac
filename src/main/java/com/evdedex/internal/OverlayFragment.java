/*
 * Fragment whose view is a WebView made in code, which loads the page passed through newInstance.
 */
package com.evdedex.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Full-screen page (argument "url") shown over the activity content; back closes it.
 */
public class OverlayFragment extends BaseFragment {

    public static final String TAG = "OverlayFragment";

    public static OverlayFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        OverlayFragment fragment = new OverlayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        // The opaque white background keeps content beneath from showing while the page loads.
        webView.setBackgroundColor(0xFFFFFFFF);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Without arguments or a url, the view stays blank instead of failing.
        String url = getArguments() != null ? getArguments().getString("url") : null;
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
