/*
 * Fragment base that copies commonly used values into protected fields at set lifecycle points.
 * Arguments land in two fields on every setArguments(). Attaching stores the fragment manager
 * under three names and wraps it in a new FragmentStack. View creation stores the root view under
 * two names and then calls the one-argument onViewCreated hook.
 */
package com.evdedex.internal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the SDK and app fragments: an androidx Fragment that keeps the values its subclasses
 * read as fields. The view fields are set when the view is created, before onViewCreated(Bundle)
 * runs; the argument fields whenever arguments are set; the manager fields when attached.
 */
public class BaseFragment extends Fragment {
    protected View rootView;
    protected View mView;
    protected Bundle arguments;
    protected Bundle mArguments;
    protected FragmentManager mFragmentManager;
    protected FragmentManager fragmentManager;
    protected FragmentManager navigator;
    protected FragmentStack fragmentStack;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        this.arguments = args;
        this.mArguments = args;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Aliases of one manager; all three fields always hold the same object.
        this.mFragmentManager = getFragmentManager();
        this.fragmentManager = this.mFragmentManager;
        this.navigator = this.mFragmentManager;
        // A new FragmentStack each time the fragment attaches, tied to the manager current at that
        // point.
        this.fragmentStack = new FragmentStack(this.mFragmentManager);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the hook runs. A subclass that overrides the two-argument version without
        // calling super leaves these fields null and skips the hook.
        this.rootView = view;
        this.mView = view;
        onViewCreated(savedInstanceState);
    }

    /**
     * Runs once the view exists; rootView and mView are set by then.
     */
    public void onViewCreated(Bundle savedInstanceState) {
    }

    public final Context getHostContext() {
        // Final, so subclasses cannot change what these return; each one forwards to the matching
        // Fragment method.
        return getContext();
    }

    public final Resources getHostResources() {
        return getResources();
    }

    public final Activity getHostActivity() {
        return getActivity();
    }
}
