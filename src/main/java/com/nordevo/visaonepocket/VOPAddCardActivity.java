/*
 * Shows the card-entry dialog on a screen that blocks screenshots, and feeds a camera-scanned card
 * number into that dialog. onCreate restores any saved CardDetails and opens AddCardDialog, whose
 * dismissal sets RESULT_OK. onActivityResult passes a scan result to the dialog's card form, and
 * onSaveInstanceState stores cardData under resultKey so it survives recreation.
 */
package com.nordevo.visaonepocket;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.evdedex.internal.AddCardDialog;
import com.evdedex.internal.R;
import com.evdedex.internal.CardDetails;
import com.evdedex.internal.StatusBarAwareActivity;
import com.evdedex.internal.AnalyticsTracker;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public class VOPAddCardActivity extends StatusBarAwareActivity {

    private String resultKey = "resultDisplayStr";
    private CardDetails cardData;
    AddCardDialog dialog;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // FLAG_SECURE keeps the card details out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());

        tracker.a(context, "Add_Credit_Card_Onepocket");

        setContentView(R.layout.activity_open);

        if (Build.VERSION.SDK_INT < 26) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        findViewById(R.id.content_dialog);

        // On recreation the earlier scanned card comes back under the same key that
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {

            cardData = savedInstanceState.getParcelable(resultKey);

        }

        dialog = new AddCardDialog(this, new AddCardDialog.DismissListener() {

            @Override

            public void onDismissed() {

                // Only the result is set here; the activity is not finished by this listener.
                setResult(RESULT_OK);

            }

        });

        dialog.dialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 carrying a scan-result extra is handled; a cancelled scan with
        // null data leaves cardData and the form as they were.
        if (requestCode == 100 && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {

            cardData = new CardDetails();

            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

            cardData.cardNumber = scanResult.cardNumber;

            dialog.cardForm.a(scanResult.cardNumber, false);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // cardData is still null if nothing was scanned, and null is stored then.
        outState.putParcelable(resultKey, cardData);

    }

}
