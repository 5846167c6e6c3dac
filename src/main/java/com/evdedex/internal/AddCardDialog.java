/*
 * Builds a bottom-anchored card-entry dialog over an activity and runs the whole add-card flow
 * from its three buttons. The check button validates the form and copies the entry into the shared
 * AppSession objects. It then chains asynchronous steps, each started from the previous step's
 * onSuccess: a LoginRequest send, a tokenization task, AddCreditCardHandler.addCreditCard, and a
 * reload of the card list. The scan button hands off to a card.io scan activity, and the back
 * button closes everything. The submitted flag links the back button to the dismiss listener, so a
 * dismissal started by the back button does not notify the DismissListener.
 */
package com.evdedex.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilevan.visareward.Widgets.TextViewFont;
import com.visareward.creditcardlibrary.library.CreditCardForm;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.card.payment.CardIOActivity;

public final class AddCardDialog {
    /**
     * Prepared by the constructor but never shown here; it stays hidden until something calls
     * show() on it.
     */
    public Dialog dialog;
    Activity activity;
    private RelativeLayout numberCardLayout;
    /**
     * The check button reads this form through getCreditCard() and its member a afresh on every
     * use, so edits made after a failed check are picked up on the next tap.
     */
    public CreditCardForm cardForm;
    private ImageButton backButton;
    private ImageButton checkButton;
    private ImageView scanButton;
    RelativeLayout numberCardContainer;
    private TextViewFont errorText;
    /**
     * Receives onDismissed when the dialog closes for any reason other than the back button.
     */
    DismissListener listener;
    /**
     * The login success callback fills firstName, lastName and userEmail from preferences and
     * builds the two name strings below from them.
     */
    String firstName;
    String lastName;
    String userEmail;
    String fullName;
    public CreditCard3 paymentInfo;
    String cardFirstName;
    String cardLastName;
    String cardFullName;
    String cardId;
    String expiryMonth;
    String expiryYear;
    String cardToken;
    /**
     * True only between the back button's dismiss() and the dismiss listener running; the listener
     * resets it to false.
     */
    boolean submitted;

    /**
     * Each view looked up below must exist in vop_add_card_layout, because every result is used
     * directly with no check.
     */
    public AddCardDialog(final Activity activity, DismissListener onDismiss) {
        this.activity = activity;
        this.listener = onDismiss;
        this.dialog = new Dialog(this.activity, Resources2.style.TravelDialog);
        // Because the dialog is cancelable, a cancel by the system back key also lands here with
        // submitted false, so it notifies the listener and finishes the activity.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                // A dismissal started by the back button only clears the flag
                if (!AddCardDialog.this.submitted) {
                    AddCardDialog.this.listener.onDismissed();
                    AddCardDialog.this.activity.finish();
                } else {
                    AddCardDialog.this.submitted = false;
                }
            }
        });
        this.dialog.setCancelable(true);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = this.dialog.getWindow();
        // ColorDrawable(0) is fully transparent, so only the layout's own drawing shows around its
        // content.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        this.dialog.setContentView(Resources2.layout.vop_add_card_layout);
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        TypedValue typedValue = new TypedValue();
        this.activity.getResources().getValue(Resources2.dimen.padd, typedValue, true);
        // The width is the screen width in pixels minus the float value of the padd resource, cut
        // to an int. For example, 1080 pixels minus 40.0 gives 1040. The gravity set above pins
        // the window to the bottom.
        layoutParams.width = displayMetrics.widthPixels - (int) typedValue.getFloat();
        dialogWindow.setAttributes(layoutParams);
        // Together with requestFocus on the form, this makes the soft keyboard open as soon as the
        // dialog window takes focus.
        this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        this.backButton = (ImageButton) this.dialog.findViewById(Resources2.id.back_creditCard);
        this.checkButton = (ImageButton) this.dialog.findViewById(Resources2.id.check_creditCard);
        this.numberCardLayout = (RelativeLayout) this.dialog.findViewById(Resources2.id.relative_number_card);
        this.cardForm = (CreditCardForm) this.dialog.findViewById(Resources2.id.credit_card_form);
        this.scanButton = (ImageView) this.dialog.findViewById(Resources2.id.scan_card);
        // Uses the same id as numberCardLayout, so both fields hold one view. This one gets the
        // red background after a failed check.
        this.numberCardContainer = (RelativeLayout) this.dialog.findViewById(Resources2.id.relative_number_card);
        this.errorText = (TextViewFont) this.dialog.findViewById(Resources2.id.text_error);
        this.cardForm.requestFocus();
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AddCardDialog addCardDialog = AddCardDialog.this;
                View focus = addCardDialog.activity.getCurrentFocus();
                // The keyboard is hidden only when the activity has a focused view. Two hide calls
                // are made, one with flag 0 and one with HIDE_NOT_ALWAYS.
                if (focus != null) {
                    InputMethodManager imm = (InputMethodManager) addCardDialog.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    imm = (InputMethodManager) addCardDialog.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Set before dismiss() so the dismiss listener skips onDismissed and its own
                // finish(). The activity is finished here instead.
                addCardDialog.submitted = true;
                addCardDialog.dialog.dismiss();
                addCardDialog.activity.finish();
            }
        });
        this.scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Activity activity;
                activity = AddCardDialog.this.activity;
                Intent scanIntent = new Intent(activity, CardIOActivity.class);
                // The scan must capture the expiry but not the CVV or postal code. The
                // manual-entry and confirmation screens are suppressed, the card.io logo is hidden
                // and the guide is drawn in white.
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_GUIDE_COLOR, Color.WHITE);
                scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_EXPIRY, true);
                // The result arrives in the host activity's onActivityResult with request code
                // 100. Nothing in this class reads it.
                activity.startActivityForResult(scanIntent, 100);
            }
        });
        this.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                final LoginRequest purchaseRequester;
                final AccountState accountState;
                // The first stage of validation needs a non-empty value of at least 7 characters.
                // Both substring(0, 7) and the last-four cut below depend on that length.
                if (KeyboardUtils.isNotEmpty(AddCardDialog.this.cardForm.getCreditCard().a) &&
                        AddCardDialog.this.cardForm.getCreditCard().a.length() >= 7) {
                    // For a value such as "1234 5678 9012 3456", the first seven characters "1234
                    // 56" become bin "123456" once the space is removed. The last four, "3456",
                    // become lastFour.
                    final String bin = AddCardDialog.this.cardForm.getCreditCard().a.substring(0, 7).replace(" ", "");
                    final String lastFour = AddCardDialog.this.cardForm.getCreditCard().a.substring(
                            AddCardDialog.this.cardForm.getCreditCard().a.length() - 4, AddCardDialog.this.cardForm.getCreditCard().a.length()).replace(" ", "");
                    // The flow goes on only if cardForm.a.b() also returns true. Otherwise the
                    // same error state as the short-entry branch is shown.
                    if (AddCardDialog.this.cardForm.a.b()) {
                        // The shared activeCard and tokenRequest are created only when missing.
                        // Existing ones are reused and overwritten field by field, while
                        // cardDetails below is replaced by a new object on every tap.
                        if (AppSession.getInstance().transaction.activeCard == null) AppSession.getInstance().transaction.activeCard = new CreditCard3();
                        if (AppSession.getInstance().tokenRequest == null) AppSession.getInstance().tokenRequest = new PaymentRequest();
                        AppSession.getInstance().transaction.activeCard.cardId = String.valueOf(AddCardDialog.this.cardForm.getId());
                        // The year is prefixed with "20", so an a(1) value of "27" is stored as
                        // "2027". tokenRequest below keeps the unprefixed "27".
                        AppSession.getInstance().transaction.activeCard.expiryYear = String.valueOf("20" +
                                AddCardDialog.this.cardForm.getCreditCard().a(1));
                        AppSession.getInstance().transaction.activeCard.expiryMonth = String.valueOf(AddCardDialog.this.cardForm.getCreditCard().a(0));
                        String fullNumber = AddCardDialog.this.cardForm.getCreditCard().b.h;
                        AppSession.getInstance().cardDetails = new CreditCard3();
                        // The type code comes from KeyboardUtils.cardTypeCode applied to
                        // getCreditCard().b.h, and that same value is stored as fullNumber.
                        AppSession.getInstance().cardDetails.cardType = KeyboardUtils.cardTypeCode(fullNumber);
                        AppSession.getInstance().cardDetails.fullNumber = fullNumber;
                        // This value still contains spaces at this point. They are removed only
                        // after the login step succeeds.
                        AppSession.getInstance().tokenRequest.cardNumber = AddCardDialog.this.cardForm.getCreditCard().a;
                        AddCardDialog.this.cardForm.getCreditCard();
                        AppSession.getInstance().tokenRequest.expiryMonth = AddCardDialog.this.cardForm.getCreditCard().a(0);
                        AppSession.getInstance().tokenRequest.expiryYear = AddCardDialog.this.cardForm.getCreditCard().a(1);
                        AppSession.getInstance().cardDetails.lastFour = lastFour;
                        AppSession.getInstance().cardDetails.bin = bin;
                        AddCardDialog addCardDialog = AddCardDialog.this;
                        // accountState.account is the session's own AccountData, not a copy.
                        // Setting isEnabled to false therefore changes the shared transaction. It
                        // becomes true again only on login success and stays false after a login
                        // error.
                        accountState = new AccountState();
                        accountState.account = AppSession.getInstance().transaction;
                        accountState.account.isEnabled = false;
                        purchaseRequester = new LoginRequest(addCardDialog.activity, accountState);
                        purchaseRequester.showProgress = true;
                        // This first callback drives the rest of the flow. Success fills the token
                        // request and starts tokenization, and an error shows a one-button dialog.
                        ResponseCallback loginListener = new ResponseCallback() {
                            @Override
                            public final void onSuccess(Object data) {
                                // The tokenization URL comes from AppSession.configuration, which
                                // must already be set when login succeeds.
                                final String url = AppSession.getInstance().configuration.getCybersourceMidUrl();
                                accountState.account.isEnabled = true;
                                // All three preference reads default to null when their key is
                                // missing.
                                AddCardDialog.this.firstName = PreferencesHelper.getPreferences(AddCardDialog.this.activity).getString("first_name_user", null);
                                AddCardDialog.this.cardFirstName = AppSession.getInstance().transaction.middleName;
                                AddCardDialog.this.lastName = PreferencesHelper.getPreferences(AddCardDialog.this.activity).getString("last_name_user", null);
                                AddCardDialog.this.cardLastName = AppSession.getInstance().transaction.secondLastName;
                                AddCardDialog.this.userEmail = PreferencesHelper.getPreferences(AddCardDialog.this.activity).getString("user_email", null);
                                // A first name of "Ana" with a middleName of "Maria" gives "Ana
                                // Maria". A null middleName gives "Ana " with a trailing space.
                                // cardFullName below joins lastName and secondLastName the same
                                // way.
                                AddCardDialog.this.fullName = AddCardDialog.this.firstName + " " +
                                        (AddCardDialog.this.cardFirstName != null ? AddCardDialog.this.cardFirstName : "");
                                AddCardDialog.this.cardFullName = AddCardDialog.this.lastName + " " +
                                        (AddCardDialog.this.cardLastName != null ? AddCardDialog.this.cardLastName : "");
                                AppSession.getInstance().tokenRequest.firstName = AddCardDialog.this.firstName;
                                AppSession.getInstance().tokenRequest.lastName = AddCardDialog.this.lastName;
                                // The address fields are copied from the account, while the postal
                                // code and the currency "USD" are fixed values.
                                AppSession.getInstance().tokenRequest.streetAddress = accountState.account.streetAddress;
                                AppSession.getInstance().tokenRequest.city = accountState.account.city;
                                AppSession.getInstance().tokenRequest.province = accountState.account.province;
                                AppSession.getInstance().tokenRequest.postalCode = "94043";
                                AppSession.getInstance().tokenRequest.countryIso = accountState.account.countryIso;
                                AppSession.getInstance().tokenRequest.email = AddCardDialog.this.userEmail;
                                AppSession.getInstance().tokenRequest.currency = "USD";
                                // Removes the spaces kept earlier, so "1234 5678" becomes
                                // "12345678".
                                AppSession.getInstance().tokenRequest.cardNumber = AppSession.getInstance().tokenRequest.cardNumber.replace(" ", "");
                                AppSession.getInstance().tokenRequest.expiryMonth = AppSession.getInstance().tokenRequest.expiryMonth;
                                AppSession.getInstance().tokenRequest.expiryYear = AppSession.getInstance().tokenRequest.expiryYear;
                                String fullNumber = AddCardDialog.this.cardForm.getCreditCard().b.h;
                                AppSession.getInstance().tokenRequest.cardType = KeyboardUtils.cardTypeCode(fullNumber);
                                AppSession.getInstance().tokenRequest.merchantName = AppSession.getInstance().configuration.getCybersourceMidName();
                                // The timestamp is milliseconds since the epoch, written as a
                                // decimal string.
                                AppSession.getInstance().tokenRequest.timestamp = String.valueOf(new Date().getTime());
                                AppSession.getInstance().tokenRequest.transactionType = "on-demand";
                                AppSession.getInstance().tokenRequest.tokenize = "true";
                                // The task gets the URL, the filled request, the activity and the
                                // callback below. It does nothing until execute() runs at the end
                                // of this method.
                                CyberSourceTask task = new CyberSourceTask(url, AppSession.getInstance().tokenRequest, AddCardDialog.this.activity,
                                        new ResponseCallback() {
                                            @Override
                                            public final void onSuccess(Object data) {
                                                // The four-digit year is captured before activeCard
                                                // is replaced by cardDetails further down, so both
                                                // addCreditCard callbacks can write it back onto the
                                                // card that is then active.
                                                final String expYear = AppSession.getInstance().transaction.activeCard.expiryYear;
                                                AddCardDialog.this.expiryMonth = AppSession.getInstance().transaction.activeCard.expiryMonth;
                                                AddCardDialog.this.expiryYear = AppSession.getInstance().transaction.activeCard.expiryYear;
                                                AddCardDialog.this.cardId = AppSession.getInstance().transaction.activeCard.cardId;
                                                AddCardDialog.this.cardToken = AppSession.getInstance().tokenRequest.token;
                                                AppSession.getInstance().cardDetails.expiryYear = AddCardDialog.this.expiryYear;
                                                AppSession.getInstance().cardDetails.expiryMonth = AddCardDialog.this.expiryMonth;
                                                AppSession.getInstance().cardDetails.type = "CREDIT";
                                                // With fullName "Ana Maria" and cardFullName "Ruiz
                                                // Gil", the holder name is "Ana Maria Ruiz Gil".
                                                AppSession.getInstance().cardDetails.holderName = AddCardDialog.this.fullName + " " +
                                                        AddCardDialog.this.cardFullName;
                                                // A fixed image value, the same for every card
                                                // whatever its type code.
                                                AppSession.getInstance().cardDetails.imageUrl = "https://upload.wikimedia.org/wikipedia/en/thumb/0/02/Visa_Electron.svg/1280px-Visa_Electron.svg.png";
                                                AppSession.getInstance().cardDetails.token = AddCardDialog.this.cardToken;
                                                AppSession.getInstance().cardDetails.reference = AppSession.getInstance().tokenRequest.reference;
                                                // Reads the static sharedStore through the instance.
                                                AppSession.getInstance().transaction.identificationType = AppSession.getInstance().sharedStore;
                                                AppSession.getInstance().transaction.activeCard = AddCardDialog.this.paymentInfo;
                                                // After this step activeCard is the cardDetails
                                                // object just filled, so addCreditCard receives the
                                                // new card inside the transaction.
                                                AppSession.getInstance().transaction.activeCard = AppSession.getInstance().cardDetails;
                                                new AddCreditCardHandler(AddCardDialog.this.activity).addCreditCard(AppSession.getInstance().transaction, new ResponseCallback() {
                                                    @Override
                                                    public final void onSuccess(Object data) {
                                                        // Restores the year captured at the start of the
                                                        // tokenization callback onto the current activeCard.
                                                        // The error path below does the same.
                                                        AppSession.getInstance().transaction.activeCard.expiryYear = expYear;
                                                        GetCreditCardsHandler cardsHandler = new GetCreditCardsHandler(AddCardDialog.this.activity);
                                                        AccountData session = AppSession.getInstance().transaction;
                                                        ResponseCallback cardsListener = new ResponseCallback() {
                                                            @Override
                                                            public final void onSuccess(Object data) {
                                                                // data must be an AccountData. Its creditCards replace
                                                                // the session's list, then the activity closes. On
                                                                // error nothing is shown and the activity stays
                                                                // open.
                                                                AppSession.getInstance().transaction.creditCards = ((AccountData) data).creditCards;
                                                                AddCardDialog.this.activity.finish();
                                                            }

                                                            @Override
                                                            public final void onError(TaskResult data) {
                                                            }
                                                        };
                                                        // The handler's fields must be set before execute,
                                                        // because RequestManager is given the handler itself
                                                        // together with its context and progress flag.
                                                        cardsHandler.accountData = session;
                                                        cardsHandler.callback = cardsListener;
                                                        // These are fields of the shared RequestManager
                                                        // instance, so they are set right before each
                                                        // execute.
                                                        RequestManager.getInstance().expectedCode = "200";
                                                        RequestManager.getInstance().directCallback = true;
                                                        RequestManager.getInstance().execute(cardsHandler.context, cardsHandler, cardsHandler.showProgress.booleanValue());
                                                    }

                                                    @Override
                                                    public final void onError(TaskResult data) {
                                                        AppSession.getInstance().transaction.activeCard.expiryYear = expYear;
                                                        // A failed add shows a non-cancelable alert. Its
                                                        // button does nothing more, so the dialog and
                                                        // activity stay open for another try.
                                                        ConnectionAlertDialog.showAlertNotCancelable(AddCardDialog.this.activity, AddCardDialog.this.activity.getString(Resources2.string.title_error_alert),
                                                                AddCardDialog.this.activity.getString(Resources2.string.error_tokenizar), new View.OnClickListener() {
                                                                    @Override
                                                                    public final void onClick(View view) {
                                                                    }
                                                                });
                                                    }
                                                });
                                            }

                                            @Override
                                            public final void onError(TaskResult error) {
                                                String alertMessage = error.message;
                                                Pattern xmlPattern = Pattern.compile(".*\\<[^>]+>.*", Pattern.DOTALL);
                                                Matcher xmlMatcher = xmlPattern.matcher(alertMessage);
                                                boolean xmlMessage = xmlMatcher.matches();
                                                // Whatever the task's message says, the alert shows
                                                // the fixed error_tokenizar text.
                                                ConnectionAlertDialog.showAlertNotCancelable(AddCardDialog.this.activity, AddCardDialog.this.activity.getString(Resources2.string.title_error_alert),
                                                        AddCardDialog.this.activity.getString(Resources2.string.error_tokenizar), new View.OnClickListener() {
                                                            @Override
                                                            public final void onClick(View view) {
                                                            }
                                                        });
                                            }
                                        });
                                task.execute();
                            }

                            @Override
                            public final void onError(TaskResult error) {
                                // A message that is empty or contains "null" anywhere is replaced
                                // by the general error text. For example, "Response null" is
                                // replaced.
                                String message = error.message;
                                if (message.contains("null") || message.isEmpty())
                                    message = AddCardDialog.this.activity.getString(Resources2.string.vop_error_general);

                                // A non-cancelable dialog with only an OK button. The no button is
                                // hidden, and OK just closes this dialog.
                                final GeneralDialog dialog = new GeneralDialog(AddCardDialog.this.activity);
                                View view = AddCardDialog.this.activity.getLayoutInflater().inflate(Resources2.layout.vop_dialog_general, null);
                                dialog.setContentView(view);
                                dialog.setCancelable(false);
                                TextView msgText = (TextView) view.findViewById(Resources2.id.message);
                                msgText.setText(message);
                                TextView yesBtn = (TextView) view.findViewById(Resources2.id.yes_button);
                                yesBtn.setText(AddCardDialog.this.activity.getText(Resources2.string.vop_ok));
                                yesBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View arg0) {
                                        dialog.dismiss();
                                    }
                                });
                                TextView noBtn = (TextView) view.findViewById(Resources2.id.no_button);
                                noBtn.setVisibility(View.GONE);
                                // The dialog is skipped when the activity is already finishing, so
                                // it is never shown over an activity that is going away.
                                if (!AddCardDialog.this.activity.isFinishing()) {
                                    dialog.show();
                                }
                            }
                        };
                        // Starts the chain. Every later step runs from the callbacks above.
                        purchaseRequester.send(accountState, loginListener);
                    } else {
                        // The error text, the hidden keyboard and the red container mark a
                        // rejected entry. errorText is private and only ever set visible, so the
                        // message stays on screen after later taps.
                        String errorMessage = AddCardDialog.this.activity.getString(Resources2.string.error_add_creditCard);
                        AddCardDialog.this.errorText.setVisibility(View.VISIBLE);
                        AddCardDialog.this.errorText.setText(AddCardDialog.this.activity.getString(Resources2.string.error_add_creditCard));
                        InputMethodManager imm = (InputMethodManager) AddCardDialog.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(AddCardDialog.this.cardForm.getWindowToken(), 0);
                        AddCardDialog.this.numberCardContainer.setBackground(AddCardDialog.this.activity.getResources().getDrawable(Resources2.drawable.round_corner_red));
                    }
                } else {
                    // Same error state as above, used for an empty entry or one shorter than 7
                    // characters.
                    String errorMessage = AddCardDialog.this.activity.getString(Resources2.string.error_add_creditCard);
                    AddCardDialog.this.errorText.setVisibility(View.VISIBLE);
                    AddCardDialog.this.errorText.setText(AddCardDialog.this.activity.getString(Resources2.string.error_add_creditCard));
                    InputMethodManager imm = (InputMethodManager) AddCardDialog.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(AddCardDialog.this.cardForm.getWindowToken(), 0);
                    AddCardDialog.this.numberCardContainer.setBackground(AddCardDialog.this.activity.getResources().getDrawable(Resources2.drawable.round_corner_red));
                }
            }
        });
    }

    /**
     * Called just before the activity finishes when the dialog closes without the back button.
     */
    public interface DismissListener {
        void onDismissed();
    }
}
