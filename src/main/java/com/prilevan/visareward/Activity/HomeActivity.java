/*
 * Builds the signed-in home screen: a pager of promo slides with a dot indicator, a sliding bottom
 * menu, the bank's logo and colours, and a fragment container that starts on HomeFragment.
 * onCreate wires all of this in one pass. It fills both this class's fields and ones it inherits
 * from SlidingMenuFragment. It then keeps the stored user id and the SubscriptionManager
 * subscription in step with the current account. The static appContext2 and yourPointsView are set
 * here, so openWebPage and openWebPageTitled only work once onCreate has run. Back handling and
 * goBackOrFinish work on the back stack of fragment_home.
 */
package com.prilevan.visareward.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.SlidingPanelMenu.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.prilevan.visareward.Widgets.TextViewFont;
import com.evdedex.internal.AnimatedGifDrawable;
import com.evdedex.internal.AppPrefs;
import com.evdedex.internal.AnalyticsTracker;
import com.evdedex.internal.AppConfig;
import com.evdedex.internal.AppUtils2;
import com.evdedex.internal.ConversationFragment;
import com.evdedex.internal.EmptyMarker;
import com.evdedex.internal.HomeFragment;
import com.evdedex.internal.ImageLoaderTask;
import com.evdedex.internal.KeyboardUtils;
import com.evdedex.internal.PromoSlidesPagerAdapter;
import com.evdedex.internal.QuestionsFragment;
import com.evdedex.internal.SubscriptionManager;
import com.evdedex.internal.SlidingMenuFragment;
import com.evdedex.internal.WelcomeScreenFragment;
import com.rd.PageIndicatorView;

import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;

public class HomeActivity extends SlidingMenuFragment {

    ImageView bankNameImage;
    private ImageView headerImage;
    private LinearLayout headerLayout;
    private Animation fadeOutAnimation;
    private Animation moveUpAnimation;
    private Animation moveUpLayoutAnimation;
    /**
     * Static handle to the last created instance; openWebPage and openWebPageTitled start
     * activities through it, so onCreate must have set it first.
     */
    public static Context appContext2;
    public static String storedId;
    private GifImageView gifImage;
    public WelcomeScreenFragment homeFragment = null;
    private TextViewFont bankTextView;
    protected EmptyMarker callback;
    /**
     * Built from the base URL and messageState.type in onCreate; it stays null when either of them
     * is empty.
     */
    private String logoUrl = null;
    private View logoWelcome;
    /**
     * Static so code outside this instance can reach the points text; onCreate sets it from
     * R.id.your_points.
     */
    public static TextViewFont yourPointsView;


    public final void setCallback(EmptyMarker callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Must be set before KeyboardUtils.setPointsText further down and before any openWebPage
        // call, since both use appContext2.
        appContext2 = this;
        yourPointsView = (TextViewFont) this.findViewById(R.id.your_points);
        logoWelcome = this.findViewById(R.id.logo_welcome);

        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        moveUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_up);
        moveUpLayoutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_up_layout);

        headerLayout = (LinearLayout) findViewById(R.id.ll_header);
        gifImage = (GifImageView) findViewById(R.id.imageView);
        bankNameImage = (ImageView) findViewById(R.id.bank_name);

        AppUtils2.setVersionLabel((TextView) findViewById(R.id.version), appContext2);
        gifImage.setImageDrawable(null);
        moveUpLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // appContext, tracker, title, subtitle, footer, viewPager and the other fields assigned
        // here without a declaration in this class come from SlidingMenuFragment.
        appContext = this;

        tracker = new AnalyticsTracker(appContext);

        // Each of the three URLs is the saved preference value with a fresh
        // KeyboardUtils.buildNonce() suffix appended, so all three are rebuilt on every onCreate.
        title = AppPrefs.getUrlFlights(appContext.getApplicationContext()) + KeyboardUtils.buildNonce();
        subtitle = AppPrefs.getUrlHotels(appContext.getApplicationContext()) + KeyboardUtils.buildNonce();
        footer = AppPrefs.getUrlConcierge(appContext.getApplicationContext()) + KeyboardUtils.buildNonce();

        viewPager = findViewById(R.id.pager);
        navigator = new PromoSlidesPagerAdapter(this.getSupportFragmentManager());
        viewPager.setAdapter(navigator);
        // overlay and logoWelcome refer to the same view, R.id.logo_welcome.
        overlay = findViewById(R.id.logo_welcome);
        // Loaded from the same move_up_layout resource as moveUpLayoutAnimation but as a separate
        // instance, so it can carry its own listener below.
        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_up_layout);

        try {
            new AnimatedGifDrawable(getResources(), R.raw.btn_onepocket);
        } catch (IOException e) {
        }

        TextViewFont tv_pointsView = (TextViewFont) findViewById(R.id.great);
        tv_pointsView.setText(Html.fromHtml(getResources().getString(R.string.use_points)));

        titleView = (TextView) findViewById(R.id.version);
        // The version label keeps its layout visibility except in DEV and STAGE builds, where it
        // is forced visible.
        if (AppUtils2.buildEnvironment == AppConfig.Environment.DEV || AppUtils2.buildEnvironment == AppConfig.Environment.STAGE) {
            titleView.setVisibility(View.VISIBLE);
        }

        PageIndicatorView pageIndicatorView =
                findViewById(R.id.pageIndicatorView);
        // Binding to viewPager makes the dots follow page changes; colours and sizes come from
        // resources.
        pageIndicatorView.setViewPager(viewPager);
        pageIndicatorView.setUnselectedColor(getResources().getColor(R.color.light_gray));
        pageIndicatorView.setSelectedColor(getResources().getColor(R.color.blue_title));
        pageIndicatorView.setRadius(getResources().getDimension(R.dimen.viewpager_radius));
        pageIndicatorView.setPadding(getResources().getDimension(R.dimen.viewpager_padding));
        pageIndicatorView.setStrokeWidth(getResources().getDimension(R.dimen.viewpager_strokeWidth));
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the slide-up ends, the welcome logo is removed from layout with GONE rather
                // than just made invisible.
                overlay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        panelLayout = findViewById(R.id.fragment_container);
        bottomMenu = findViewById(R.id.dragView);
        menuIcon = findViewById(R.id.imageFlecha);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than EXPANDED, such as COLLAPSED or ANCHORED, toggles to
                // EXPANDED.
                if (panelLayout.getPanelState() == PanelState.EXPANDED) {
                    panelLayout.setPanelState(PanelState.COLLAPSED);
                } else {
                    panelLayout.setPanelState(PanelState.EXPANDED);
                }
            }
        });
        panelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View view, float slideOffset) {
                // The arrow flips around the panel's midpoint. At slideOffset 0.2 it turns to 180
                // degrees, and at 0.8 it turns back to 0, each over 125 ms.
                if (slideOffset < 0.45) {
                    menuIcon.animate().rotation(180).setDuration(125).start();
                } else {
                    menuIcon.animate().rotation(0).setDuration(125).start();
                }
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState panelState, SlidingUpPanelLayout.PanelState panelState1) {
                // Reads the layout's current state rather than the callback arguments. dimLayer is
                // only assigned further down in onCreate, so that assignment must stay ahead of
                // any panel state change.
                if (panelLayout.getPanelState() == PanelState.EXPANDED) {
                    dimLayer.setVisibility(View.VISIBLE);
                } else if (panelLayout.getPanelState() == PanelState.COLLAPSED) {
                    // A duration of 0 snaps the arrow to 180 degrees, so it ends the same way
                    // whatever the last slide offset was.
                    menuIcon.animate().rotation(180).setDuration(0).start();
                    dimLayer.setVisibility(View.GONE);
                }
            }
        });

        FrameLayout frameLayout = findViewById(R.id.contentRL);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the content area only collapses an expanded panel; in every other state
                // the tap does nothing.
                if (panelLayout.getPanelState() == PanelState.EXPANDED) {
                    panelLayout.setPanelState(PanelState.COLLAPSED);

                }
            }
        });

        dimLayer = findViewById(R.id.panel_button);


        // Set listeners to our home buttons
        LinearLayout flightsButton = findViewById(R.id.linear_flights);
        flightsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each of the four buttons calls its own inherited loadValuesToURL variant, always
                // passing true.
                loadValuesToURL(true);
            }
        });
        LinearLayout hotelsButton = findViewById(R.id.linear_hotels);
        hotelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadValuesToURL2(true);
            }
        });

        LinearLayout rentalsButton = findViewById(R.id.linear_rentals);
        rentalsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadValuesToURL3(true);
            }
        });

        LinearLayout conciergeButton = findViewById(R.id.linear_concierge);
        conciergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadValuesToURL4(true);
            }
        });

        menuContainer = (LinearLayout) findViewById(R.id.slide_back);

        TextViewFont descText = (TextViewFont) findViewById(R.id.textViewFont);
        descText.setText(Html.fromHtml(getResources().getString(R.string.redeem_desc_slide)));

        // The slide-back menu container starts hidden.
        menuContainer.setVisibility(View.GONE);

        try {
            AnimatedGifDrawable drawable2 = new AnimatedGifDrawable(getResources(), R.raw.prilevan_bot);
            drawable2.start();
        } catch (IOException e) {
        }

        // Colour strings from messageState must be in a form Color.parseColor accepts, such as
        // #RRGGBB; anything else throws IllegalArgumentException and aborts onCreate.
        if (KeyboardUtils.isNotEmpty(AppBase.messageState.code)) {
            ((TextViewFont) findViewById(R.id.iv_textcolor_bank)).setTextColor(Color.parseColor(AppBase.messageState.code));
        }

        // Here messageState.message is used as a colour string for the header background.
        if (KeyboardUtils.isNotEmpty(AppBase.messageState.message)) {
            ((ImageView) findViewById(R.id.iv_header)).setBackgroundColor(Color.parseColor(AppBase.messageState.message));
        }

        // The logo is fetched only when a base URL exists and messageState.type is non-empty;
        // otherwise bank_name keeps whatever the layout gives it.
        if (KeyboardUtils.isNotEmpty(AppBase.eventState.getBaseUrl())) {
            if (AppBase.messageState != null) {
                if (KeyboardUtils.isNotEmpty(AppBase.messageState.type)) {
                    String aux;
                    aux = AppBase.messageState.type.replaceFirst("/", "");
                    // For a type of "/v1/logos/bank", the first slash is dropped, giving
                    // "v1/logos/bank". The prefix is then removed, giving "bank", so logoUrl
                    // becomes baseUrl + "bank.png".
                    logoUrl = AppBase.eventState.getBaseUrl() + aux.replace("v1/logos/", "") +".png";
                    KeyboardUtils.setPointsText(yourPointsView,appContext2,false);

                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;
                    int height = size.y;

                    // The screen width and height from the default display are handed to the
                    // loader before execute.
                    ImageLoaderTask loaderTask = new ImageLoaderTask(width, height);
                    // The loaded bitmap reaches bank_name through this listener rather than
                    // through a return value.
                    loaderTask.listener = new ImageLoaderTask.OnBitmapLoadedListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            bankNameImage.setImageBitmap(bitmap);
                        }
                    };
                    loaderTask.execute(logoUrl);

                }

                // Repeats the colour setup while also keeping the views in the bankTextView and
                // headerImage fields.
                if (KeyboardUtils.isNotEmpty(AppBase.messageState.code)) {
                    bankTextView = (TextViewFont) findViewById(R.id.iv_textcolor_bank);
                    bankTextView.setTextColor(Color.parseColor(AppBase.messageState.code));
                }

                if (KeyboardUtils.isNotEmpty(AppBase.messageState.message)) {
                    headerImage = (ImageView) findViewById(R.id.iv_header);
                    headerImage.setBackgroundColor(Color.parseColor(AppBase.messageState.message));
                }

            }
        }

        // If the GIF resource fails to load, drawable stays null and the image view is left empty,
        // matching the null set near the start of onCreate.
        AnimatedGifDrawable drawable = null;
        try {
            drawable = new AnimatedGifDrawable(getResources(), R.raw.prilevan_bot);
            drawable.start();
        } catch (IOException e) {
        }

        gifImage.setImageDrawable(drawable);

        String userName = AppPrefs.getUserEmail(this);
        // This local HomeFragment shadows the homeFragment field, which is a different type and
        // stays null.
        HomeFragment homeFragment = new HomeFragment();

        Bundle args = new Bundle();
        args.putString("user_email", userName);
        homeFragment.setArguments(args);
        FragmentTransaction fragmentNavigator = getSupportFragmentManager().beginTransaction();
        fragmentNavigator.replace(R.id.fragment_home, homeFragment);
        // The entry is named with the class name and counts toward the threshold in
        // goBackOrFinish, so pressing back on this first fragment finishes the activity.
        fragmentNavigator.addToBackStack(HomeFragment.class.getName());
        fragmentNavigator.commit();

        storedId = AppPrefs.getUserId(this);
        // There are three cases. A stored id equal to the current account does nothing. A
        // different stored id is unsubscribed and replaced by the account id. A null or empty id
        // just subscribes the account and saves it.
        if (storedId != null && !storedId.equals("")){
            if (!storedId.equals(AppBase.sdkState.accountId)){
                SubscriptionManager.getInstance().unsubscribe(storedId);
                SubscriptionManager.getInstance().subscribe(AppBase.sdkState.accountId);
                AppPrefs.setUserId(this, AppBase.sdkState.accountId);
            }


        }else {
            SubscriptionManager.getInstance().subscribe(AppBase.sdkState.accountId);
            AppPrefs.setUserId(this, AppBase.sdkState.accountId);
        }

    }


    /**
     * Starts WebActivity with the URL, a page title and the TATA flag set to true, using the
     * static appContext2.
     */
    public static void openWebPage(String url, String name){
        Intent intent = new Intent(appContext2, WebActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("TITLE WEB", name);
        intent.putExtra("TATA", true);
        appContext2.startActivity(intent);
    }

    /**
     * Sends exactly the same extras as openWebPage.
     */
    public static void openWebPageTitled(String url, String name){
        Intent intent = new Intent(appContext2, WebActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("TITLE WEB", name);
        intent.putExtra("TATA", true);
        appContext2.startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        // Matching is by exact class name, ignoring case, so subclasses of ConversationFragment
        // take the other branch.
        if (fragment != null && fragment.getClass().getName().equalsIgnoreCase(ConversationFragment.class.getName())){
            // Leaving the conversation restores the header and steps back, then opens the session
            // token as a web page titled with the session user.
            showHeader();
            goBackOrFinish();
            AppBase.getInstance();
            String token = AppBase.sessionToken;
            AppBase.getInstance();
            openWebPage(token, AppBase.sessionUser);

        } else if (!fragment.getClass().getName().equalsIgnoreCase(QuestionsFragment.class.getName())) {

            goBackOrFinish();

        }
    }

    /**
     * Makes the bank logo, header and GIF visible again.
     */
    public final void showHeader() {
        bankNameImage.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        gifImage.setVisibility(View.VISIBLE);
    }

    /**
     * With two or more entries the top one is popped; with one or none the activity finishes, so
     * fragment_home is never left empty.
     */
    public final void goBackOrFinish() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            this.finish();
        }
    }

}
