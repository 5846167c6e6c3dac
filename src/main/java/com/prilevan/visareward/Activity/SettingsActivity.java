/*
 * Hosts the general settings, or the profile screen when the openProfile extra is true, in
 * settings_fragment. A custom action bar sits above it, and its title and up icon follow the
 * fragment shown. onCreate sets up the action bar before inflating the layout and commits the
 * first fragment to the back stack. It then registers a listener that restyles the bar whenever
 * the stack changes. Back and the up button share popBackOrFinish, which finishes the activity
 * from the first entry.
 */
package com.prilevan.visareward.Activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.TextViewFont;
import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evdedex.internal.BaseFragment;
import com.evdedex.internal.KeyboardUtils;
import com.evdedex.internal.ProfileFragment;
import com.evdedex.internal.SettingsFragment;
import com.evdedex.internal.StatusBarAwareActivity;

public class SettingsActivity extends StatusBarAwareActivity {

    private ActionBar actionBar;
    private View actionBarView;
    private TextViewFont titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Configure base ActionBar
        actionBar = getDelegate().getSupportActionBar();
        // actionBar, actionBarView and titleView get their custom setup only inside this block,
        // and the listeners below use them.
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_navigation));

            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBarView = getLayoutInflater().inflate(R.layout.action_bar, null);
            titleView = (TextViewFont) actionBarView.findViewById(R.id.actionbar_textview);

            titleView.setText(getResources().getString(R.string.pref_header_general));
            actionBar.setCustomView(actionBarView, params);

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Starts with the back arrow; the fragment-specific icon set in onAttachFragment or
            // the back-stack listener can replace it.
            Drawable indicator = DrawableCompat.wrap(getResources().getDrawable(R.drawable.nav_back_icon));
            actionBar.setHomeAsUpIndicator(indicator);

            actionBar.show();

        }

        setContentView(R.layout.activity_settings);
        // FLAG_SECURE keeps the settings screens out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        SettingsFragment generalSettings = new SettingsFragment();
        FragmentTransaction fragmentNavigator = getSupportFragmentManager().beginTransaction();
        // Defaults to false, so without the extra the general settings open.
        boolean is = getIntent().getBooleanExtra("openProfile", false);
        if (is) {
            fragmentNavigator.replace(R.id.settings_fragment, new ProfileFragment());
        } else {
            fragmentNavigator.replace(R.id.settings_fragment, generalSettings);
        }
        // Adding even the first fragment to the back stack makes the count 1, which
        // popBackOrFinish treats as the point to finish.
        fragmentNavigator.addToBackStack(null);
        fragmentNavigator.commit();

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public final void onBackStackChanged() {
                // General settings get the close icon and profile gets the back arrow, both with
                // the title set in OpenSans Semibold; any other fragment type leaves the bar as it
                // is.
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
                if (current instanceof SettingsFragment) {
                    titleView.setText(getString(R.string.pref_header_general));
                    Drawable indicator = DrawableCompat.wrap(getResources().getDrawable(R.drawable.nav_close_icon));
                    actionBar.setHomeAsUpIndicator(indicator);
                    KeyboardUtils.setFontFromAsset(titleView,"fonts/OpenSans-Semibold.ttf");

                } else if (current instanceof ProfileFragment) {
                    titleView.setText(getString(R.string.pref_header_profile));
                    Drawable indicator = DrawableCompat.wrap(getResources().getDrawable(R.drawable.nav_back_icon));
                    actionBar.setHomeAsUpIndicator(indicator);
                    KeyboardUtils.setFontFromAsset(titleView,"fonts/OpenSans-Semibold.ttf");
                }
            }
        });
    }

    @Override
    public final void onAttachFragment(BaseFragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof SettingsFragment) {
            titleView.setText(getString(R.string.pref_header_general));
            Drawable indicator = DrawableCompat.wrap(getResources().getDrawable(R.drawable.nav_close_icon));
            actionBar.setHomeAsUpIndicator(indicator);
            KeyboardUtils.setFontFromAsset(titleView,"fonts/OpenSans-Semibold.ttf");
        } else if (fragment instanceof ProfileFragment) {
            titleView.setText(getString(R.string.pref_header_profile));
            Drawable indicator = DrawableCompat.wrap(getResources().getDrawable(R.drawable.nav_back_icon));
            actionBar.setHomeAsUpIndicator(indicator);
            KeyboardUtils.setFontFromAsset(titleView,"fonts/OpenSans-Semibold.ttf");
        }
    }

    @Override
    public void onBackPressed() {
        popBackOrFinish();
    }

    private void popBackOrFinish() {
        // One entry on the support back stack finishes the activity. Otherwise, more than one
        // entry on the FragmentManager from getFragmentManager() is popped, and anything else
        // falls to the default back behaviour.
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
        // android.R.id.home is the action bar up button, which is routed through the same logic as
        // the back key.
        if (id == android.R.id.home) {
            popBackOrFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
