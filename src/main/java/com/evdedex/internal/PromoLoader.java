/*
 * Runs proxy requests behind a cancellable dialog and turns each answer into one of three
 * callbacks. A caller builds the loader, then calls load or loadUrl; both build a ProxyRequest and
 * go through start. start wraps the answer handling in a ResponseCallback and hands it to
 * ProxyRequest.send, which passes itself to RequestManager.startRequestAlt and later receives
 * onResult. requestCount is shared by start and the cancel listener: each new request or cancel
 * raises it, and an answer whose number is no longer current is dropped.
 */
package com.evdedex.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prilevan.visareward.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Loader of the travel searches and promo links. While it works it shows a dialog with the
 * section's loading icon. load sends a search form ({sendFormDataProxy: ...}) to the travel proxy
 * (AppConfig travelProxyUrl); loadUrl requests a promo link. Either answer is the message the web
 * pages also post through the JS bridge (PurchaseMessage): the purchase it names goes to onResult. Closing the
 * dialog (back key or outside tap) reports onBack; a failed request or an answer naming no
 * purchase reports onClose.
 */
public final class PromoLoader {

    public interface PromoLoaderCallback {
        /**
         * The purchase the answer names, for the purchase screen.
         */
        void onResult(String purchaseId);

        /**
         * The user closed the loading dialog: back to the step before the search.
         */
        void onBack();

        /**
         * The request failed: the search is closed.
         */
        void onClose();
    }

    /**
     * Created once in the constructor and reused for every request of this loader.
     */
    public Dialog dialog;
    /**
     * The last request started; start(searchTask) sends it again.
     */
    public RequestTemplate searchTask;

    private final Activity activity;
    private final PromoLoaderCallback callback;
    /**
     * Generation number of the current request; only an answer that carries the latest value
     * reaches callback. It starts at 0, so the first request is numbered 1.
     */
    private int requestCount;

    /**
     * @param iconRes loading icon shown in the dialog (DateUtils2.loadingIconFor), 0 for none
     * @param type    travel type of the caller (1 to 8, 0 for promos); the icon already tells the
     *                sections apart, so it is not sent
     */
    public PromoLoader(Activity activity, PromoLoaderCallback callback, int iconRes, int type) {
        this.activity = activity;
        this.callback = callback;

        dialog = new Dialog(activity, R.style.TravelDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // The transparent window background leaves only the icon visible over the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView icon = new ImageView(activity);
        // With 0 the ImageView stays empty, but the dialog is still shown.
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        }
        dialog.setContentView(icon);
        window.setGravity(Gravity.CENTER);
        // Being cancelable lets the back key close the dialog, which fires the cancel listener
        // below.
        dialog.setCancelable(true);
        // This runs only when the dialog is cancelled, not on the dismiss calls in start, so a
        // finished request never reports onBack.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Raising the counter orphans the pending answer. start takes request = 1, the
                // user cancels and the count becomes 2, then the answer for 1 arrives, fails 1 !=
                // 2 and is ignored.
                requestCount++;
                PromoLoader.this.callback.onBack();
            }
        });
    }

    /**
     * Shows the loading dialog and posts the search form to the travel proxy.
     */
    public final void load(HashMap form) {
        // The proxy address is read on every call, so a changed configuration applies to the next
        // search.
        start(new ProxyRequest(AppConfig.getInstance().getConfig().getTravelProxyUrl(), form));
    }

    /**
     * Shows the loading dialog and requests the promo link.
     */
    public final void loadUrl(String url) {
        start(new ProxyRequest(url, null));
    }

    /**
     * Sends the request with the loading dialog shown. With no request (nothing was loaded yet)
     * there is nothing to send again, which counts as going back.
     */
    public final void start(RequestTemplate task) {
        // This case arises from start(searchTask) before any load. The dialog is dismissed whether
        // or not it is showing, and onBack fires at once.
        if (task == null) {
            dialog.dismiss();
            callback.onBack();
            return;
        }
        // The task is stored before sending, so a failed request can still be sent again with
        // start(searchTask).
        searchTask = task;
        // A resend while the dialog is already up keeps the same dialog instead of showing it a
        // second time.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // The flag is cleared on every task, including a reused searchTask. ProxyRequest.send
        // passes it on to RequestManager.startRequestAlt.
        task.showProgress = false;
        // The number is taken before send, so an answer delivered during send still matches. Any
        // later start or cancel makes this number stale.
        final int request = ++requestCount;
        try {
            task.send(activity, new ResponseCallback() {
                @Override
                public void onSuccess(Object response) {
                    if (request != requestCount) {
                        return;
                    }
                    dialog.dismiss();
                    // The cast holds for ProxyRequest, which only passes message.a, a String. A
                    // task that reports another type here throws ClassCastException.
                    callback.onResult((String) response);
                }

                @Override
                public void onError(TaskResult finalResult) {
                    if (request != requestCount) {
                        return;
                    }
                    dialog.dismiss();
                    // Every error, whatever its TaskResult, ends the search through onClose.
                    callback.onClose();
                }
            });
        } catch (UnsupportedEncodingException e) {
            dialog.dismiss();
            callback.onClose();
        }
    }

    /**
     * The proxy call: a JSON POST of the form, or a GET of a promo link when there is no form. A
     * successful answer is read as PurchaseMessage; its purchase id is the result.
     */
    static final class ProxyRequest extends RequestTemplate {
        private final String url;
        private final HashMap form;
        /**
         * send sets this field and onResult uses it, so an answer is only handled after send has
         * run. The object keeps the last callback it was given.
         */
        private ResponseCallback callback;

        ProxyRequest(String url, HashMap form) {
            this.url = url;
            this.form = form;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getOperationName() {
            return null;
        }

        @Override
        public String getServiceName() {
            return url;
        }

        @Override
        public String getAuthToken() {
            return null;
        }

        @Override
        public String getAppId() {
            return null;
        }

        @Override
        public String getChannelId() {
            return null;
        }

        @Override
        public HashMap buildParameters() {
            // This never returns null: a promo link with no form yields an empty map.
            return form == null ? new HashMap() : form;
        }

        @Override
        public void send(Object context, ResponseCallback callback) {
            this.callback = callback;
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            // The JSON content type is sent for both the form request and the plain link request.
            // The method code is 1 with a form and 0 without.
            RequestManager.startRequestAlt((Context) context, this, url, headers, form == null ? 0 : 1, showProgress);
        }

        @Override
        public void onResults(Vector<XmlNode> response) {
        }

        @Override
        public void onResult(HashMap result) {
            // The error is built up front with status "400" whatever the server said. It carries
            // the server's message text, or an empty string when there is none.
            TaskResult error = new TaskResult();
            error.status = "400";
            error.message = result != null && result.get("message") != null ? result.get("message").toString() : "";
            // Success needs a status of exactly "success" and a non-null response. A missing or
            // differently cased status goes to onError.
            if (result == null || !"success".equals(result.get("status")) || result.get("response") == null) {
                callback.onError(error);
                return;
            }
            // message stays null when the response is not valid JSON, so the check below sends it
            // to onError just like a missing id.
            PurchaseMessage message = null;
            try {
                // The response is turned to text and parsed as JSON. For example, the text
                // {"a":"P7"} yields message.a = "P7" and then onSuccess("P7").
                message = new Gson().fromJson(result.get("response").toString(), PurchaseMessage.class);
            } catch (JsonSyntaxException e) {
            }
            // A message whose id fails AppUtils.isNonEmptyString is reported through onError, the
            // same as a failed call.
            if (message == null || !AppUtils.isNonEmptyString((Object) message.a)) {
                callback.onError(error);
                return;
            }
            callback.onSuccess(message.a);
        }
    }
}
