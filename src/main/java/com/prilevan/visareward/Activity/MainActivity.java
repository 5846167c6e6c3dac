/*
 * Shows the launch and welcome screen: the animated bot GIF, the version label and a
 * WelcomeScreenFragment in fragment_main. onCreate also protects the window with FLAG_SECURE and
 * requests the Firebase instance id. It subscribes to "all" through SubscriptionManager and copies
 * the saved name, email and switch value from LoginPrefs into AppPrefs. Back only finishes the
 * activity from the welcome fragment; goBack pops other fragments.
 */
package com.prilevan.visareward.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilevan.visareward.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.evdedex.internal.AnimatedGifDrawable;
import com.evdedex.internal.AppPrefs;
import com.evdedex.internal.AppState;
import com.evdedex.internal.CompletionListener;
import com.evdedex.internal.InstanceIdToken;
import com.evdedex.internal.LoginPrefs;
import com.evdedex.internal.PendingTask;
import com.evdedex.internal.StatusBarAwareActivity;
import com.evdedex.internal.SubscriptionManager;
import com.evdedex.internal.WelcomeScreenFragment;

import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends StatusBarAwareActivity implements AnimatedGifDrawable.AnimationListener {
    FrameLayout fragmentContainer;
    private LinearLayout headerLayout;
    private WelcomeScreenFragment mainFragment;
    //pantalla de inicio y bienvenida
    public WelcomeScreenFragment fragment = null;
    private GifImageView gifImage;
    /**
     * Static reference to the last created instance, set first thing in onCreate.
     */
    public static Context mainContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainContext = this;
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_main);
        AppState.setVersionLabel((TextView) findViewById(R.id.version), mainContext);
        gifImage = (GifImageView) findViewById(R.id.imageView);

        headerLayout = (LinearLayout) findViewById(R.id.ll_header);
        fragmentContainer = (FrameLayout) findViewById(R.id.main_fragment_container);

        AnimatedGifDrawable drawable = null;
        try {
            drawable = new AnimatedGifDrawable(getResources(), R.raw.prilevan_bot);
            drawable.start();
            // Registered after start and only when loading succeeds; onAnimationCompleted has an
            // empty body, so loop ends change nothing.
            drawable.listeners.add(this);
        } catch (IOException e) {
        }
        gifImage.setImageDrawable(drawable);

        mainFragment = new WelcomeScreenFragment();

        Bundle args = new Bundle();
        mainFragment.setArguments(args);
        FragmentTransaction fragmentNavigator = getSupportFragmentManager().beginTransaction();
        fragmentNavigator.replace(R.id.fragment_main, mainFragment);
        // onBackPressed compares the top entry's name against this class name.
        fragmentNavigator.addToBackStack(WelcomeScreenFragment.class.getName());
        fragmentNavigator.commit();

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new CompletionListener<InstanceIdToken>() {
                    @Override
                    public final void onComplete(PendingTask<InstanceIdToken> task) {
                        // A failed request returns at once; a successful one reads the result
                        // without keeping it.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        task.getResult();
                    }
                });

        SubscriptionManager.getInstance().subscribe("all");
        // Each value is copied only when LoginPrefs has one, so a null never overwrites what
        // AppPrefs holds.
        if (LoginPrefs.getUserName(mainContext) != null){
            AppPrefs.setNameUser(mainContext, LoginPrefs.getUserName(mainContext));
        }

        if (LoginPrefs.getUserEmail(mainContext) != null){
            AppPrefs.setUserEmail(mainContext, LoginPrefs.getUserEmail(mainContext));
        }

        if (LoginPrefs.getSwitchLogin(mainContext) != null){
            AppPrefs.setActiveSwitch(mainContext, LoginPrefs.getSwitchLogin(mainContext));
        }

    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // Finishes when the stack is empty or the welcome fragment is on top; in any other case
        // the press is consumed and nothing changes.
        if (count == 0 || getSupportFragmentManager().getBackStackEntryAt(count - 1).getName().equals(WelcomeScreenFragment.class.getName())) {
            finish();
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it pops one entry off the support back
     * stack.
     */
    public void goBack(View view) {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onAnimationCompleted(int loopNumber) {
    }

}
