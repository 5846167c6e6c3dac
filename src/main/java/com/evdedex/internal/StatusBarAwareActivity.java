/*
 * Routes fragment attachment: the framework callback goes to the superclass first, then is
 * narrowed to BaseFragment for subclasses to handle.
 */
package com.evdedex.internal;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base activity of the app and SDK screens: an AppCompatActivity (support fragment manager,
 * support action bar through getDelegate()) that also hands attached fragments of the project's
 * own BaseFragment type to onAttachFragment(BaseFragment).
 */
public class StatusBarAwareActivity extends AppCompatActivity {

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Fragments of any other type stop after the superclass call.
        if (fragment instanceof BaseFragment) {
            onAttachFragment((BaseFragment) fragment);
        }
    }

    /**
     * Called for every attached BaseFragment. Does nothing here; subclasses override it.
     */
    public void onAttachFragment(BaseFragment fragment) {
    }

    /**
     * The support fragment manager seen through the project's FragmentStack.
     */
    public FragmentStack getFragmentStack() {
        // Builds a new FragmentStack on every call, each wrapping the same support fragment
        // manager.
        return new FragmentStack(getSupportFragmentManager());
    }
}
