/*
 * Builds its whole view in code: a title from the "form_title" argument, a web view that loads the
 * "url" argument, and a cancel button. A parent fragment that implements PciFormCallbacks is told
 * on every resume to enter secure mode under this fragment's tag. It is asked to pop back when the
 * form is dismissed. Without such a parent, both calls do nothing.
 */
package com.evdedex.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Secure form screen stacked above the conversation: the form page (argument "url") in a web
 * view under its title, with a button back to the conversation. While it shows, the host is in
 * secure mode.
 */
public class PciFormFragment extends BaseFragment {

    public static final String TAG = "PciFormFragment";

    /**
     * Looked up on each use rather than cached, so it follows the current parent and yields null
     * when that parent lacks the callbacks.
     */
    private PciFormCallbacks callbacks() {
        return getParentFragment() instanceof PciFormCallbacks ? (PciFormCallbacks) getParentFragment() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        // A clickable root consumes touches, so they do not fall through to the conversation
        // screen underneath.
        root.setClickable(true);

        TextView title = new TextView(inflater.getContext());
        title.setPadding(24, 24, 24, 24);
        title.setText(getArguments() != null ? getArguments().getString("form_title") : null);
        root.addView(title);

        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        if (getArguments() != null && getArguments().getString("url") != null) {
            webView.loadUrl(getArguments().getString("url"));
        }
        // A height of 0 with weight 1 lets the web view take all the space left between the title
        // and the button.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        Button close = new Button(inflater.getContext());
        close.setText(ResourceIds.StringRes.lp_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissForm();
            }
        });
        root.addView(close);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        PciFormCallbacks callbacks = callbacks();
        if (callbacks != null) {
            // Sent on every resume, not only the first, so the host re-enters secure mode after
            // the app returns from the background.
            callbacks.setSecureMode(TAG);
        }
    }

    /**
     * Closes the form and returns to the conversation.
     */
    public final void dismissForm() {
        PciFormCallbacks callbacks = callbacks();
        if (callbacks != null) {
            callbacks.popToConversation();
        }
    }
}
