/*
 * Shows the terms screen and, once its switch is on, refreshes the account and finishes
 * registration. Next with the switch on sends the shared account through AccountRefreshRequest and
 * copies the response into the static AppBase holders. If a returned card has the account's bin,
 * registration flags are written and HomeActivity replaces the host activity; otherwise the card
 * data held in AppBase.cacheState is completed and sent to the tokenize task, and its result goes
 * to AddCreditCardHandler before the same flags and HomeActivity. The layout is inflated in
 * onCreateView, but its views are looked up through mView in onActivityCreated, where every
 * listener is wired.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.prilevan.visareward.Activity.HomeActivity;
import com.prilevan.visareward.Activity.MainActivity;
import com.prilevan.visareward.Activity.WebActivity;
import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;
import com.prilevan.visareward.Widgets.TextViewFont;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TermsFragment extends TrackedFragment {

    public static String TAG = TermsFragment.class.getName();
    /**
     * Boxed flag written as the registration-done preference; putBoolean unboxes it.
     */
    static final Boolean TRUE_FLAG = true;
    public Context context;
    public SwitchCompat termsSwitch;
    public ButtonFont nextButton, cancelButton;
    public TextViewFont titleText, helpText, helpLinkText, errorText;
    public CreditCard3 paymentCard;
    /**
     * Filled inside the nested callbacks and kept as fields so later callbacks in the same chain
     * can read them, such as fullName and fullAddress in the tokenize success handler.
     */
    String cardHolderName, cardType, cardNumberMasked, cardToken, cardImageUrl, userEmail, firstName, lastName, fullName, addressLine, addressLine2, fullAddress;
    AnalyticsTracker tracker;
    Animation moveAnimation, fadeInFastAnimation, fadeOutAnimation, moveUpAnimation, moveUpTextAnimation, moveUpLayoutAnimation;
    private View logoAdd;
    private String key = "resultDisplayStr";
    /**
     * Set true when a refreshed card's bin equals the account's bin; it decides whether the
     * tokenize path runs, and nothing in this class sets it back to false.
     */
    Boolean registerUser = false;
    /**
     * Empty until the first Next tap, then "Yes" or "No"; sent in the analytics event each tap
     * logs.
     */
    String termsAccepted = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        tracker = new AnalyticsTracker(context);
        // Read once at creation, so the email later put on cacheState is the one held by the
        // shared state when this fragment was created.
        userEmail = AppBase.sdkState.email;
        Bundle args = mArguments;

        if (args != null) {
            if (args.containsKey(key)) {

            }

        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflates; every view lookup and listener waits for onActivityCreated.
        View v = inflater.inflate(R.layout.fragment_terms_conditions, container, false);
        return v;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Logged on every onActivityCreated, so coming back to this screen logs it again.
        tracker.trackScreen(context, "First_Time_Terms_And_Conditions");

        // mView holds the view returned by onCreateView, so these lookups work only after that
        // method has run.
        nextButton = (ButtonFont) mView.findViewById(R.id.next_step_terms);
        termsSwitch = (SwitchCompat) mView.findViewById(R.id.switch1);
        cancelButton = (ButtonFont) mView.findViewById(R.id.cancel_user);
        logoAdd = mView.findViewById(R.id.logo_welcome);
        titleText = (TextViewFont) mView.findViewById(R.id.hiVisa);
        helpText = (TextViewFont) mView.findViewById(R.id.helpVisa);
        helpLinkText = (TextViewFont) mView.findViewById(R.id.helpVisa2);
        errorText = (TextViewFont) mView.findViewById(R.id.error_message);

        moveAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.move);
        fadeInFastAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.fade_in_fast);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.fade_out);
        moveUpAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.move_up);
        moveUpTextAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.move_up_text);
        moveUpLayoutAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.move_up_layout);

        // The three texts share one Animation instance, so they move together.
        titleText.startAnimation(moveUpTextAnimation);
        helpText.startAnimation(moveUpTextAnimation);
        helpLinkText.startAnimation(moveUpTextAnimation);
        termsSwitch.setTypeface(AppBase.getInstance().lightTypeface);


        // Opens the terms page in WebActivity with a localized title, logs the detail screen and
        // plays the logo animation.
        helpLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppBase.eventState.getTermsUrl();
                // A locale language of "es" picks the Spanish terms page and any other language
                // picks the default page. Without a Spanish URL the default page is used.
                if (KeyboardUtils.isNotEmpty(AppBase.eventState.getTermsUrlEs())) {
                    if(Locale.getDefault().getLanguage().equals("es")) {
                        url = AppBase.eventState.getTermsUrlEs();
                    }else{
                        url = AppBase.eventState.getTermsUrl();
                    }
                }



                // The host is cast to MainActivity, so this fragment must live in MainActivity or
                // the click throws ClassCastException.
                MainActivity mainActivity = (MainActivity)TermsFragment.this.getActivity();
                String titleActionBar = TermsFragment.this.getString(R.string.terms_web_title);
                String urlOpen = url;
                Intent intent = new Intent(mainActivity, WebActivity.class);
                intent.putExtra("URL", urlOpen);
                intent.putExtra("TITLE WEB", titleActionBar);
                intent.putExtra("TATA", false);
                mainActivity.startActivity(intent);
                tracker.trackScreen(context, "Terms_And_Conditions_Detail");
                showLogoAnimation();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The switch decides between the account refresh and the not-accepted alert.
                boolean termsChecked = termsSwitch.isChecked();
                if (termsChecked) {
                    termsAccepted = "Yes";

                    AccountState accountState = new AccountState();
                    // province and isEnabled are set on the shared account before it is wrapped in
                    // accountState, so the request carries these values.
                    AppBase.sdkState.province = "2";
                    AppBase.sdkState.isEnabled = false;
                    accountState.account = AppBase.sdkState;

                    // The same accountState is given both to the constructor and to send.
                    AccountRefreshRequest accountRefreshRequest = new AccountRefreshRequest(context, accountState);

                    accountRefreshRequest.send(accountState, new ResponseCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            // The response's account, bank, points and cards go into separate
                            // static AppBase holders; the cards are attached to the account so the
                            // bin loop below reads them.
                            AccountState resp = (AccountState) o;
                            AppBase.sdkState = resp.account;
                            AppBase.messageState = resp.bank;
                            AppBase.pushState = resp.points;
                            AppBase.sdkState.creditCards = resp.cards;

                            // Values come from the response's name fields: fullName joins
                            // firstName and middleName, fullAddress joins lastName and
                            // secondLastName; a null second part becomes "", so firstName "Ana"
                            // with a null middleName gives "Ana ".
                            firstName = AppBase.sdkState.firstName;
                            lastName = AppBase.sdkState.middleName;
                            addressLine = AppBase.sdkState.lastName;
                            addressLine2 = AppBase.sdkState.secondLastName;
                            fullName = firstName + " " + (lastName != null ? lastName : "");
                            fullAddress = addressLine + " " + (addressLine2 != null ? addressLine2 : "");

                            AppPrefs.setUserEmail(context, AppBase.sdkState.email);
                            AppPrefs.setNameUser(getActivity(), firstName);

                            // The loop stops at the first card whose bin equals the account's bin;
                            // that match skips tokenizing and goes straight to the home screen.
                            for (CreditCard3 cc : AppBase.sdkState.creditCards) {
                                if (cc.bin.equals(AppBase.sdkState.bin)) {
                                    registerUser = true;
                                    showLogoAnimation();
                                    SharedPreferences prefs;
                                    try {
                                        prefs = AppPrefs.getPrefs(context);
                                        SharedPreferences.Editor editor = prefs.edit();


                                        // The flag key comes from a string resource and
                                        // "notification_user" is set too; commit writes the
                                        // preferences synchronously before HomeActivity starts.
                                        editor.putBoolean(AppBase.getInstance().getString(
                                                R.string.flag_registration_done), TRUE_FLAG);
                                        editor.putBoolean("notification_user", true);
                                        AppPrefs.setUserEmail(getActivity(), AppBase.sdkState.email);
                                        AppPrefs.setNameUser(getActivity(), firstName);
                                        editor.commit();


                                        Intent intent = new Intent(getContext(), HomeActivity.class);
                                        startActivity(intent);
                                        // Finishing the host activity means Back from HomeActivity
                                        // does not return to this screen.
                                        getActivity().finish();
                                    } catch (Exception e) {
                                        // A failure here is only printed, so the user stays on
                                        // this screen with no message.
                                        e.printStackTrace();
                                    }


                                    break;
                                }
                            }
                            // With no matching bin the card entered earlier has to be tokenized
                            // and added before registration counts as done.
                            if (!registerUser) {

                                final String tokenizeUrl = AppBase.eventState.getTokenizeUrl();

                                // cacheState gets the first name and the account's lastName, which
                                // this class holds in addressLine.
                                AppBase.cacheState.firstName = firstName;
                                AppBase.cacheState.lastName = addressLine;
                                AppBase.cacheState.street = AppBase.sdkState.streetAddress;
                                AppBase.cacheState.city = AppBase.sdkState.city;

                                // An empty or null province falls back to "CO", and the same holds
                                // for countryIso; a province of "" gives state "CO", while any
                                // non-empty value passes through.
                                String state = AppBase.sdkState.province == null || AppBase.sdkState.province.equals("") ? "CO" : AppBase.sdkState.province;
                                AppBase.cacheState.state = state;
                                AppBase.cacheState.postalCode = "94043";
                                String country = AppBase.sdkState.countryIso == null || AppBase.sdkState.countryIso.equals("") ? "CO" : AppBase.sdkState.countryIso;
                                AppBase.cacheState.country = country;
                                AppBase.cacheState.email = userEmail;
                                AppBase.cacheState.currency = "USD";

                                // paymentRequest, paymentRequest1 and paymentRequest2 all refer to
                                // the same cacheState object, so removing the spaces changes the
                                // stored number in place, turning "1234 5678" into "12345678".
                                PaymentRequest paymentRequest = AppBase.cacheState;
                                paymentRequest.cardNumber = paymentRequest.cardNumber.replace(" ", "");
                                PaymentRequest paymentRequest1 = AppBase.cacheState;
                                String et = paymentRequest1.expirationDate;
                                PaymentRequest paymentRequest2 = AppBase.cacheState;
                                String cvv = paymentRequest2.securityCode;
                                // The type code is derived from the static brand AddCardFragment
                                // holds, not from anything on this screen.
                                String str = AddCardFragment.cardBrand;
                                String cardTypeCode = KeyboardUtils.cardTypeCode(str);
                                AppBase.cacheState.cardType = cardTypeCode;
                                AppBase.cacheState.profileId = AppBase.eventState.getProfileId();
                                // Milliseconds since the epoch, as a decimal string.
                                AppBase.cacheState.timestamp = String.valueOf(new Date().getTime());
                                AppBase.cacheState.frequency = "on-demand";
                                AppBase.cacheState.createToken = "true";
                                // The task is only built here; it runs when execute is called
                                // after its callbacks are defined.
                                CyberSourceTask task = new CyberSourceTask(
                                        tokenizeUrl, AppBase.cacheState, getContext(), new ResponseCallback() {
                                    @Override
                                    public void onSuccess(Object o) {

                                        // The tokenize response replaces cacheState, and its token
                                        // and maskedNumber become the new card's values.
                                        AppBase.cacheState = (PaymentRequest) o;

                                        // Kept in a final local so both add-card callbacks can put
                                        // the image URL back on the active card once the handler
                                        // answers.
                                        final String imageUrlHelp = AppBase.sdkState.activeCard.imageUrl;

                                        cardImageUrl = AppBase.sdkState.activeCard.imageUrl;
                                        cardHolderName = AppBase.sdkState.activeCard.holderName;
                                        cardType = AppBase.sdkState.activeCard.cardType;
                                        cardToken = AppBase.cacheState.token;
                                        cardNumberMasked = AppBase.cacheState.maskedNumber;

                                        // storageState becomes the card record: owner name is
                                        // fullName, a space and fullAddress, and token and masked
                                        // number come from the tokenize response.
                                        AppBase.storageState.imageUrl = cardImageUrl;
                                        AppBase.storageState.holderName = cardHolderName;
                                        AppBase.storageState.category = "CREDIT";
                                        AppBase.storageState.ownerName = fullName + " " + fullAddress;
                                        AppBase.storageState.logoUrl = "https://upload.wikimedia.org/wikipedia/en/thumb/0/02/Visa_Electron.svg/1280px-Visa_Electron.svg.png";

                                        AppBase.storageState.token = cardToken;
                                        AppBase.storageState.maskedNumber = cardNumberMasked;

                                        AppBase.sdkState.identificationType = AppBase.networkState;

                                        AppBase.sdkState.activeCard = paymentCard;

                                        // The active card ends as storageState, and that account
                                        // object is what addCreditCard receives.
                                        AppBase.sdkState.activeCard = AppBase.storageState;

                                        AddCreditCardHandler addCreditCardHandler = new AddCreditCardHandler(getContext());

                                        addCreditCardHandler.addCreditCard(AppBase.sdkState, new ResponseCallback() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                AppBase.sdkState.activeCard.imageUrl = imageUrlHelp;
                                                // Success finishes exactly as the bin-match path
                                                // does: logo animation, registration flags, then
                                                // HomeActivity with the host activity finished.
                                                showLogoAnimation();
                                                SharedPreferences prefs;
                                                try {
                                                    prefs = AppPrefs.getPrefs(context);
                                                    SharedPreferences.Editor editor = prefs.edit();

                                                    editor.putBoolean(AppBase.getInstance().getString(
                                                            R.string.flag_registration_done), TRUE_FLAG);
                                                    editor.putBoolean("notification_user", true);
                                                    AppPrefs.setUserEmail(getActivity(), AppBase.sdkState.email);
                                                    AppPrefs.setNameUser(getActivity(), firstName);
                                                    editor.commit();



                                                    Intent intent = new Intent(getContext(), HomeActivity.class);
                                                    startActivity(intent);
                                                    getActivity().finish();
                                                } catch (Exception e) {
                                                    // A failure while writing preferences or starting
                                                    // HomeActivity is only printed, leaving the user on
                                                    // this screen.
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onError(TaskResult error) {


                                                AppBase.sdkState.activeCard.imageUrl = imageUrlHelp;
                                                // Add failure shows the same tokenize error string
                                                // as a tokenize failure; the button only closes the
                                                // dialog.
                                                ConnectionAlertDialog.showAlertWithCancel(getActivity(), getString(R.string.title_error_alert), getString(R.string.error_tokenizar), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                    }
                                                });
                                            }
                                        });

                                    }

                                    @Override
                                    public void onError(TaskResult error) {
                                        String errorString = error.message;
                                        // Checks whether the error text contains markup; the result is not used
                                        Pattern pattern = Pattern.compile(".*\\<[^>]+>.*", Pattern.DOTALL);
                                        Matcher matcher = pattern.matcher(errorString);
                                        boolean matchFound = matcher.matches();
                                        // The dialog shows the fixed error_tokenizar string, not
                                        // the task's own message.
                                        ConnectionAlertDialog.showAlertWithCancel(getActivity(), getString(R.string.title_error_alert), getString(R.string.error_tokenizar), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        });
                                    }
                                });

                                // Starts the task; the callbacks above run when it reports back.
                                task.execute();
                            }

                        }

                        @Override
                        public void onError(TaskResult error) {
                            // A refresh failure shows the server's message with a back button;
                            // false is passed for the dialog's last flag.
                            ConnectionAlertDialog.showAlertCancelable(getActivity(), getString(R.string.title_error_alert), error.message, getString(R.string.text_button_back_alert), false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                        }
                    });

                } else if (!termsChecked) {

                    // With the switch off nothing is sent; the user gets an alert asking to accept
                    // the terms.
                    termsAccepted = "No";
                    ConnectionAlertDialog.showAlertCancelable(getActivity(), getString(R.string.forgot_noconfititle), getString(R.string.error_accept_terms), getString(R.string.text_button_back_alert), false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }

                // Logged on each tap in both branches; "Succesful_Registration" always carries the
                // same value, while termsAccepted holds "Yes" or "No".
                HashMap<String, String> events = new HashMap<String, String>();
                events.put("Succesful_Registration", "Sing in");
                events.put("Add_Terms_and_Conditions", termsAccepted);
                tracker.trackEvent("MRA_Register_First_Time", events);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel pops the back stack, returning to the screen that added this one.
                mFragmentManager.popBackStack();
            }
        });

        // Switching on hides the error text and applies the active style; switching off only
        // applies the inactive style and does not show the error again.
        termsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    errorText.setVisibility(View.GONE);
                    termsSwitch.setBackground(getResources().getDrawable(R.drawable.round_corner_gray_active));
                    termsSwitch.setTextColor(termsSwitch.getContext().getResources().getColor(R.color.blue_detail));
                } else {
                    termsSwitch.setBackground(getResources().getDrawable(R.drawable.round_corner_gray_inactive));
                    termsSwitch.setTextColor(termsSwitch.getContext().getResources().getColor(R.color.text_color_inactive));
                }
            }
        });

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Nothing beyond the superclass's state is saved, so fields such as registerUser and
        // termsAccepted start over if the fragment is recreated.
        super.onSaveInstanceState(outState);

    }


    /**
     * Plays move_up_layout on the logo; it runs when the help link opens, when a card's bin
     * matches, and when adding the card succeeds.
     */
    public final void showLogoAnimation() {
        logoAdd.startAnimation(moveUpLayoutAnimation);
    }
}
