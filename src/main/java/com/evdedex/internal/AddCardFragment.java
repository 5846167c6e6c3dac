/*
 * Collects a payment card on a sign-up screen, either typed into a CreditCardForm or scanned
 * through CardIOActivity, and writes it into static AppBase state for the steps that follow.
 * onCreate restores cardData from the saved state or the arguments and builds the tracker, then
 * onViewCreated calls setupViews to find views, load animations, prefill the name and attach
 * listeners. The Next listener validates the input, then fills AppBase.sdkState.activeCard,
 * AppBase.storageState and AppBase.cacheState before starting moveUpLayoutAnimation, whose end
 * listener swaps in PasswordFragment. A scan result comes back through onActivityResult under
 * request code 100 and is pushed into the form, and setupViews runs again while cardData is set.
 */
package com.evdedex.internal;

import androidx.fragment.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilevan.visareward.Activity.MainActivity;
import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;
import com.prilevan.visareward.Widgets.EditTextFont;
import com.prilevan.visareward.Widgets.TextViewFont;
import com.visareward.creditcardlibrary.library.CreditCardForm;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.HashMap;

/**
 * Card entry step. It checks the typed or scanned card against sdkState.bin, fills the shared
 * card state, and moves on to PasswordFragment once an animation ends.
 */
public class AddCardFragment extends TrackedFragment {

    /**
     * Read from the saved state or the arguments under resultKey and written back in
     * onSaveInstanceState; any non-null value makes onActivityResult rerun setupViews.
     */
    private CardDetails cardData;
    public CreditCardForm cardForm;
    private ImageView scanButton;
    private Animation zoomInAnimation,fadeInFastAnimation,moveAnimation,fadeOutAnimation,moveUpAnimation;
    private RelativeLayout cardNumberLayout;
    public Context context;
    /**
     * Bundle key shared by onCreate, which reads it from both the saved state and the arguments,
     * and by onSaveInstanceState, which writes it.
     */
    private String resultKey = "resultDisplayStr";
    public Boolean cardSaved = false;
    public Boolean nameValid = false;
    public Boolean expiryValid = false;
    private EditTextFont nameField;
    private ButtonFont nextButton,cancelButton;
    private TextViewFont hiText,helpText,helpText2,errorMessage;
    private boolean scanStarted = false;
    /**
     * Set on each Next tap that passes the length check, and kept as a field so the same value is
     * compared with sdkState.bin and later stored in storageState.prefix.
     */
    private String cardPrefix;
    private Animation  moveUpTextAnimation;
    Animation moveUpLayoutAnimation;
    View logoView;
    private AnalyticsTracker tracker2;

    /**
     * Back-stack entry name used when PasswordFragment replaces this screen.
     */
    public static String  className ="com.evdedex.internal.ql";


    /**
     * Static and empty until the first accepted Next tap; after that it keeps the brand from the
     * last accepted card, which also feeds KeyboardUtils.cardTypeCode for storageState.typeCode.
     */
    public static String cardBrand ="";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // The saved state is read first, so a cardData entry in the arguments, when present,
        // overrides the restored value.
        if (savedInstanceState != null) {
            //Restore the fragment's state here
            cardData = savedInstanceState.getParcelable(resultKey);

        }
        // Get arguments

        if( arguments != null ) {
            if (arguments.containsKey(resultKey)) {
                cardData = arguments.getParcelable(resultKey);

            }
        }


        // context and tracker2 must exist before the view is built, because setupViews uses both
        // in its very first step.
        context = getHostContext();
        tracker2 = new AnalyticsTracker(context);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate(R.layout.fragment_add_card, container, false);
    }

    @Override
    public final void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated( savedInstanceState );
        // onActivityResult can call setupViews a second time, which reattaches every listener and
        // replays the intro animations.
        setupViews();
    }


    @Override
    public final void onStart() {
        super.onStart();
    }
    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Each call reloads the animations and replaces the click, focus and animation listeners, so
     * running it twice still leaves a single set of handlers.
     */
    private void setupViews() {
        tracker2.trackScreen(context, "First_Time_Enter_Card");

        cardForm = (CreditCardForm) rootView.findViewById(R.id.credit_card_form);
        cardNumberLayout = (RelativeLayout)rootView.findViewById(R.id.relative_number_card);

        // Any focus change on the form, gained or lost, resets both outlines to neutral and hides
        // the error, undoing the red state a failed Next sets. nameField is assigned further down,
        // which works because this listener only fires after setupViews returns.
        cardForm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                nameField.setBackground(getHostResources().getDrawable(R.drawable.round_corner_gray_active));
                cardNumberLayout.setBackground(getHostResources().getDrawable(R.drawable.round_corner_gray_active));
                AppUtils2.hideText(errorMessage,null);
            }
        });



        scanButton = (ImageView)rootView.findViewById(R.id.scan_card);

        zoomInAnimation = AnimationUtils.loadAnimation(getHostActivity().getApplicationContext(), R.anim.zoom_in_fade_in);

        nameField =(EditTextFont)rootView.findViewById(R.id.name_card);
        nextButton = (ButtonFont)rootView.findViewById(R.id.next_step);
        cancelButton = (ButtonFont)rootView.findViewById(R.id.cancel_user);

        hiText = (TextViewFont)rootView.findViewById(R.id.hiVisa);
        helpText = (TextViewFont)rootView.findViewById(R.id.helpVisa);
        helpText2 = (TextViewFont)rootView.findViewById(R.id.helpVisa2);
        // The zoom-in is replaced a few lines below, because startAnimation on the same views with
        // moveUpTextAnimation takes over from it.
        hiText.startAnimation(zoomInAnimation);
        helpText.startAnimation(zoomInAnimation);
        logoView= rootView.findViewById(R.id.logo_welcome);
        errorMessage = (TextViewFont)rootView.findViewById(R.id.error_message);



        moveAnimation = AnimationUtils.loadAnimation(getHostActivity().getApplicationContext(), R.anim.move);

        fadeInFastAnimation = AnimationUtils.loadAnimation(getHostActivity().getApplicationContext(), R.anim.fade_in_fast);

        fadeOutAnimation = AnimationUtils.loadAnimation(getHostActivity().getApplicationContext(), R.anim.fade_out);
        moveUpAnimation = AnimationUtils.loadAnimation(getHostActivity().getApplicationContext(), R.anim.move_up);
        moveUpTextAnimation = AnimationUtils.loadAnimation(getHostActivity().getApplicationContext(), R.anim.move_up_text);
        moveUpLayoutAnimation = AnimationUtils.loadAnimation(getHostActivity().getApplicationContext(), R.anim.move_up_layout);




        hiText.startAnimation(moveUpTextAnimation);
        helpText.startAnimation(moveUpTextAnimation);

        // Joins the four name parts from sdkState with single-space entries between them to
        // prefill the name field.
        String nameText = KeyboardUtils.joinParts(
                new String[]{
                        AppBase.sdkState.firstName, " ",
                        AppBase.sdkState.middleName, " ",
                        AppBase.sdkState.lastName, " ",
                        AppBase.sdkState.secondLastName
                });


        nameField.setText(nameText);


        // Every tap logs the event first. The card is accepted only when the form value has at
        // least 7 characters, cardForm.a.b() returns true and the space-stripped prefix equals
        // sdkState.bin; any failure shows error_add_creditCard, hides the keyboard and outlines
        // both fields in red.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String,String> trackingEvent = new HashMap<String, String>();
                trackingEvent.put("Register_Card_Data", "Next");
                tracker2.trackEvent("MRA_Register_First_Time", trackingEvent);

                // A minimum of 7 characters protects both substring calls: substring(0, 7) needs 7
                // characters and the suffix needs the last 4.
                if (AppUtils.isNonEmptyString((Object) cardForm.getCreditCard().a)
                        && cardForm.getCreditCard().a.length() >= 7){
                        // The prefix is the first 7 characters with spaces removed, and it must
                        // equal the account bin. For "4111 1111 1111 1111" that is "4111 11", then
                        // "411111". The suffix is the last 4 characters, here "1111".
                        cardPrefix = cardForm.getCreditCard().a.substring(0, 7).replace(" ","");
                        String suffix =cardForm.getCreditCard().a.substring(cardForm.getCreditCard().a.length() -4, cardForm.getCreditCard().a.length()).replace(" ","");

                        Boolean cardValid = false;
                        // The bin comparison runs only when cardForm.a.b() is true; otherwise
                        // cardValid stays false even if the prefix matches.
                        if(cardForm.a.b()){
                            if (cardPrefix.equals(AppBase.sdkState.bin)) cardValid = true;
                        }

                        if (cardValid) {

                            nameField.setBackground(getHostResources().getDrawable(R.drawable.round_corner_gray_active));
                            AppUtils2.hideText(errorMessage,null);


                            // activeCard and cacheState are created only when missing and are
                            // otherwise reused, so any field not set below keeps its value from an
                            // earlier pass. storageState, by contrast, is replaced on every
                            // accepted tap.
                            if(AppBase.sdkState.activeCard == null) {
                                AppBase.sdkState.activeCard = new CreditCard3();
                            }

                            if(AppBase.cacheState == null){
                                AppBase.cacheState = new PaymentRequest();
                            }


                            // Stores the form view's id as text, not any value the user entered.
                            AppBase.sdkState.activeCard.id = String.valueOf(cardForm.getId());


                            // expiryYear gets "20" in front of whatever a(1) returns, while
                            // cacheState.expiryYear below takes a(1) unchanged.
                            AppBase.sdkState.activeCard.expiryYear =  String.valueOf("20" + cardForm.getCreditCard().a(1));
                            AppBase.sdkState.activeCard.expiryMonth =  String.valueOf(cardForm.getCreditCard().a(0));
                            // cardBrand is reassigned here and then copied into storageState, both
                            // as the brand and, through KeyboardUtils.cardTypeCode, as the type
                            // code.
                            cardBrand = cardForm.getCreditCard().b.h;

                            AppBase.storageState = new CreditCard3();
                            AppBase.storageState.typeCode = KeyboardUtils.cardTypeCode(cardBrand);
                            AppBase.storageState.brand = cardBrand;

                            AppBase.cacheState.cardNumber =  cardForm.getCreditCard().a;
                            cardForm.getCreditCard();
                            AppBase.cacheState.expiryMonth = cardForm.getCreditCard().a(0);
                            AppBase.cacheState.expiryYear = cardForm.getCreditCard().a(1);

                            // storageState keeps only the stripped prefix and the last four,
                            // whereas cacheState.cardNumber above holds the form's whole value.
                            AppBase.storageState.lastFour = suffix;
                            AppBase.storageState.prefix = cardPrefix;

                            // Starting this animation is what moves the flow on: its end listener
                            // replaces this fragment with PasswordFragment, so all shared state
                            // must be filled before this line.
                            logoView.startAnimation(moveUpLayoutAnimation);

                        } else {

                            getString(R.string.error_add_creditCard);
                            AppUtils2.showText(errorMessage, getString(R.string.error_add_creditCard));
                            InputMethodManager imm = (InputMethodManager) getHostContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(cardForm.getWindowToken(), 0);

                            cardNumberLayout.setBackground(getHostResources().getDrawable(R.drawable.round_corner_red));
                            nameField.setBackground(getHostResources().getDrawable(R.drawable.round_corner_red));
                        }
                    } else {

                        // Empty or too-short input takes the same error path as a failed bin
                        // check.
                        getString(R.string.error_add_creditCard);
                        AppUtils2.showText(errorMessage, getString(R.string.error_add_creditCard));
                        InputMethodManager imm = (InputMethodManager) getHostContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(cardForm.getWindowToken(), 0);

                        cardNumberLayout.setBackground(getHostResources().getDrawable(R.drawable.round_corner_red));
                        nameField.setBackground(getHostResources().getDrawable(R.drawable.round_corner_red));
                    }
            }
        });

        // Opens CardIOActivity under request code 100, the code onActivityResult matches. The
        // extras require expiry and scan it, skip CVV and postal code, and suppress manual entry
        // and the confirmation screen.
        scanButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {

                HashMap<String,String> trackingEvent = new HashMap<String, String>();
                trackingEvent.put("Register_Card", "Scan_Card");
                tracker2.trackEvent("MRA_Register_First_Time", trackingEvent);
                Intent scanIntent = new Intent(getHostContext(), CardIOActivity.class);

                scanIntent.putExtra("io.card.payment.requireExpiry", true);
                scanIntent.putExtra("io.card.payment.requireCVV", false);
                scanIntent.putExtra("io.card.payment.requirePostalCode", false);
                scanIntent.putExtra("io.card.payment.hideLogo", true);
                scanIntent.putExtra("io.card.payment.useCardIOLogo", false);
                scanIntent.putExtra("io.card.payment.suppressManual", true);
                // As an int color, -1 is 0xFFFFFFFF, which is opaque white.
                scanIntent.putExtra("io.card.payment.guideColor", -1);
                scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
                scanIntent.putExtra("io.card.payment.scanExpiry", true);

                startActivityForResult(scanIntent, 100);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> trackingEvent = new HashMap<String, String>();
                trackingEvent.put("Register_Card_Data", "Back");
                tracker2.trackEvent("MRA_Register_First_Time", trackingEvent);

                // activeCard is cleared before going back, so the next accepted Next tap starts
                // from a fresh CreditCard3. The host must be a MainActivity, or the cast throws
                // ClassCastException.
                AppBase.sdkState.activeCard = null;
                ((MainActivity)getHostActivity()).goBack(v);


            }
        });



        // Only onAnimationEnd acts. It is the single route from this screen to PasswordFragment,
        // and it adds the change to fragmentStack under className so that back returns here.
        moveUpLayoutAnimation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationEnd(Animation animation) {

                PasswordFragment pwd = new PasswordFragment();
                // PasswordFragment gets an empty Bundle, so nothing from this screen is passed
                // through its arguments.
                pwd.setArguments(new Bundle());
                FragmentTransaction fr =  fragmentStack.beginTransaction();
                fr.replace(R.id.fragment_main,pwd);
                fr.addToBackStack(className);
                fr.commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {


            }

        });






    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 that carries an io.card.payment.scanResult extra is read; a cancelled
        // scan or any other request leaves cardData as it was.
        super.onActivityResult(requestCode, resultCode, data);
        // CardIO result handling:
        if (requestCode == 100) {
            if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                cardData = new CardDetails();

                CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");

                cardData.cardNumber = scanResult.cardNumber;
                // The scanned number is handed to cardForm.a together with true, and the user
                // still has to tap Next, which runs the same checks as typed input.
                cardForm.a(scanResult.cardNumber, true);
            }
        }

        // Any non-null cardData, whether just scanned or restored earlier, reruns setupViews.
        if (cardData != null && !cardData.equals("")) {

            setupViews();
        }

    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save the fragment's state here
        savedInstanceState.putParcelable(resultKey,cardData);
    }

}
