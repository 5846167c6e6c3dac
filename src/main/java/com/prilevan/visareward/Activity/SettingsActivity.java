package com.prilevan.visareward.Activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.TextViewFont;
import com.evdedex.internal.ActionBarBase;
import com.evdedex.internal.BaseFragment;
import com.evdedex.internal.DrawableUtils;
import com.evdedex.internal.FragmentNavigator;
import com.evdedex.internal.GeneralSettingsFragment;
import com.evdedex.internal.KeyboardUtils;
import com.evdedex.internal.PagerFragmentManager;
import com.evdedex.internal.ProfileSettingsFragment;
import com.evdedex.internal.StatusBarAwareActivity;

/**
 * Settings host: shows general or profile settings in settings_fragment. The custom action bar
 * title and up icon follow whichever fragment is on top.
 */
public class SettingsActivity extends StatusBarAwareActivity {

    private ActionBarBase actionBar;
    private View actionBarView;
    private TextViewFont titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Configure base ActionBar
        actionBar = getDelegate().getSupportActionBar();
        // The custom title view and up indicator are set up only when an action bar exists.
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_navigation));

            ActionBarBase.LayoutParams params = new ActionBarBase.LayoutParams((byte) 0);
            actionBarView = getLayoutInflater().inflate(R.layout.action_bar, null);
            titleView = (TextViewFont) actionBarView.findViewById(R.id.actionbar_textview);

            titleView.setText(getResources().getString(R.string.pref_header_general));
            actionBar.setCustomView(actionBarView, params);

            actionBar.enableCustomView();
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);

            Drawable indicator = DrawableUtils.wrap(getResources().getDrawable(R.drawable.nav_back_icon));
            actionBar.setHomeAsUpIndicator(indicator);

            actionBar.show();

        }

        setContentView(R.layout.activity_settings);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        GeneralSettingsFragment generalSettings = new GeneralSettingsFragment();
        FragmentNavigator fragmentNavigator = getSupportFragmentManager().beginTransaction();
        // The "openProfile" extra set to true opens the profile screen directly. If it is absent
        // or false, the general settings open.
        boolean is = getIntent().getBooleanExtra("openProfile", false);
        if (is) {
            fragmentNavigator.replace(R.id.settings_fragment, new ProfileSettingsFragment());
        } else {
            fragmentNavigator.replace(R.id.settings_fragment, generalSettings);
        }
        // The first screen also goes on the back stack, so the count starts at 1. popBackOrFinish
        // treats 1 as "leave the activity".
        fragmentNavigator.addToBackStack(null);
        fragmentNavigator.commit();

        // Keeps the title and icon in step after a pop. General settings get the close icon
        // because back leaves the activity, and profile gets the back icon. These settings mirror
        // onAttachFragment, so change both together.
        getSupportFragmentManager().addOnBackStackChangedListener(new PagerFragmentManager.OnBackStackChangedListener() {
            @Override
            public final void onBackStackChanged() {
                BaseFragment current = getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
                if (current instanceof GeneralSettingsFragment) {
                    titleView.setText(getString(R.string.pref_header_general));
                    Drawable indicator = DrawableUtils.wrap(getResources().getDrawable(R.drawable.nav_close_icon));
                    actionBar.setHomeAsUpIndicator(indicator);
                    KeyboardUtils.setFontFromAsset(titleView,"fonts/OpenSans-Semibold.ttf");

                } else if (current instanceof ProfileSettingsFragment) {
                    titleView.setText(getString(R.string.pref_header_profile));
                    Drawable indicator = DrawableUtils.wrap(getResources().getDrawable(R.drawable.nav_back_icon));
                    actionBar.setHomeAsUpIndicator(indicator);
                    KeyboardUtils.setFontFromAsset(titleView,"fonts/OpenSans-Semibold.ttf");
                }
            }
        });
    }

    @Override
    public final void onAttachFragment(BaseFragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof GeneralSettingsFragment) {
            titleView.setText(getString(R.string.pref_header_general));
            Drawable indicator = DrawableUtils.wrap(getResources().getDrawable(R.drawable.nav_close_icon));
            actionBar.setHomeAsUpIndicator(indicator);
            KeyboardUtils.setFontFromAsset(titleView,"fonts/OpenSans-Semibold.ttf");
        } else if (fragment instanceof ProfileSettingsFragment) {
            titleView.setText(getString(R.string.pref_header_profile));
            Drawable indicator = DrawableUtils.wrap(getResources().getDrawable(R.drawable.nav_back_icon));
            actionBar.setHomeAsUpIndicator(indicator);
            KeyboardUtils.setFontFromAsset(titleView,"fonts/OpenSans-Semibold.ttf");
        }
    }

    @Override
    public void onBackPressed() {
        popBackOrFinish();
    }

    /**
     * With exactly one support back stack entry the activity finishes rather than emptying
     * settings_fragment. Otherwise getFragmentManager() decides whether to pop, and if it has no
     * entries the default back handling applies.
     */
    private void popBackOrFinish() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar up/close button follows the same path as the back key.
        if (id == android.R.id.home) {
            popBackOrFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
