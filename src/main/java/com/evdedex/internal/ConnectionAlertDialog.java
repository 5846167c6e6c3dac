/*
 * Shows a custom alert with a title, a message and up to two buttons, built only through the
 * static factories. Each factory creates the dialog, writes the title, message and button text
 * straight into its fields and calls show(). onCreate runs on that first show and reads those
 * fields to fill the layout, so they must be set before show(). The factories differ in which
 * buttons appear and in how the dialog can be cancelled.
 */
package com.evdedex.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFontSettings;

public final class ConnectionAlertDialog extends Dialog
{
    /**
     * Only the constructors assign this, and both leave it null, so the second button's handler
     * only dismisses the dialog.
     */
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;
    private String message;
    private String title;
    private String buttonText;
    private String secondButtonText;
    private TextView alertText1;
    private TextView alertText2;
    /**
     * Set only by showAlertWithButton; it is what makes the second button visible.
     */
    private Boolean secondButtonVisible = false;

    private ConnectionAlertDialog(Context context, View.OnClickListener listener)
    {
        super(context);
        positiveListener = listener;
    }


    private ConnectionAlertDialog(Context context, View.OnClickListener onClickListener, byte isCancelable)
    {
        super(context);
        positiveListener = onClickListener;
        negativeListener = null;
    }

    @Override
    public final void setTitle(CharSequence charsequence)
    {
        // Only forwards to Dialog. The text shown comes from the title field through alertText1,
        // since onCreate removes the window's title bar.
        super.setTitle(charsequence);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must precede setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.connection_alert);

        alertText1 = (TextView) findViewById(R.id.textAlert1);
        alertText2 = (TextView) findViewById(R.id.textAlert2);
        alertText2 = (TextView) findViewById(R.id.textAlert2);

        ButtonFontSettings positiveButton = (ButtonFontSettings) findViewById(R.id.back_alert);
        positiveButton.setOnClickListener(new View.OnClickListener()
        {


            @Override
            public final void onClick(View view)
            {
                // The caller's listener runs first and then the dialog closes, so the listener
                // does not need to dismiss it.
                if (positiveListener != null)
                    positiveListener.onClick(view);
                dismiss();
            }
        });


        // With no listener the button is removed, so such a dialog closes only by cancelling, if
        // it is cancelable.
        if (positiveListener == null)
            positiveButton.setVisibility(View.GONE);

        ButtonFontSettings negativeButton = (ButtonFontSettings) findViewById(R.id.back_alert2);
        if (negativeListener != null || secondButtonVisible)
        {
            negativeButton.setVisibility(View.VISIBLE);
        }

        negativeButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public final void onClick(View view)
            {
                if (negativeListener != null)
                    negativeListener.onClick(view);
                dismiss();
            }
        });


        if (this.title != null)
        {
            alertText1.setText(title);
        } else
        {
            // A null title hides the heading entirely, while a null message or button text just
            // keeps the layout's default text.
            alertText1.setVisibility(View.GONE);
        }

        if (this.message != null)
        {
            alertText2.setText(message);
        }

        if (this.buttonText != null)
        {
            positiveButton.setText(buttonText);
        }

        if (this.secondButtonText != null)
        {
            negativeButton.setText(secondButtonText);
        }
    }

    public static void showAlert(Activity activity, String message, View.OnClickListener onClickListener)
    {
        ConnectionAlertDialog alertDialog = new ConnectionAlertDialog(activity, onClickListener);
        // The title is always the fixed R.string.forgot_noconfititle. Neither back nor an outside
        // touch cancels, so only the button closes the dialog.
        alertDialog.title = activity.getString(R.string.forgot_noconfititle);
        alertDialog.message = message;
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public static void showAlertWithButton(Activity activity, String title, String message, String buttonText, View.OnClickListener onClickListener)
    {
        ConnectionAlertDialog alertDialog = new ConnectionAlertDialog(activity, onClickListener, (byte) 0);
        alertDialog.title = title;
        alertDialog.message = message;
        alertDialog.buttonText = buttonText;
        // Shows the second button with its layout text, and tapping it only dismisses the dialog.
        // Touching outside does not cancel, but the back key still does.
        alertDialog.secondButtonVisible = true;
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    public static void showAlertWithCancel(Activity activity, String title, String message, View.OnClickListener onClickListener)
    {
        final ConnectionAlertDialog alertDialog = new ConnectionAlertDialog(activity, onClickListener);
        alertDialog.title = title;
        alertDialog.message = message;
        // Cancelling through back or an outside touch dismisses the dialog without calling the
        // button listener.
        alertDialog.setOnCancelListener(new Dialog.OnCancelListener()
        {
            @Override
            public final void onCancel(DialogInterface dialog)
            {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }


    public static void showAlertNotCancelable(Activity activity, String title, String message, View.OnClickListener onClickListener)
    {
        ConnectionAlertDialog alertDialog = new ConnectionAlertDialog(activity, onClickListener);
        alertDialog.title = title;
        alertDialog.message = message;
        // setCancelable(false) blocks both back and outside touches, so the button is the only way
        // out.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    public static void showAlertCancelable(Activity activity, String title, String message, String buttonText, boolean cancelable, View.OnClickListener onClickListener)
    {
        ConnectionAlertDialog alertDialog = new ConnectionAlertDialog(activity, onClickListener);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.title = title;
        alertDialog.message = message;
        alertDialog.buttonText = buttonText;
        // Outside touches never cancel; back cancels only when cancelable is true.
        alertDialog.setCancelable(cancelable);
        alertDialog.show();
    }


}
