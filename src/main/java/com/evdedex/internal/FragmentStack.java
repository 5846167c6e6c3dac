/*
 * A thin wrapper that lets callers open transactions, read the stack depth and pop without holding
 * the FragmentManager; every call goes straight to that manager.
 */
package com.evdedex.internal;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * The back stack of one fragment manager: transactions, entry count and pops.
 */
public class FragmentStack {
    private final FragmentManager fragmentManager;

    public FragmentStack(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public FragmentTransaction beginTransaction() {
        return fragmentManager.beginTransaction();
    }

    public int getEntryCount() {
        return fragmentManager.getBackStackEntryCount();
    }

    /**
     * popBackStack is asynchronous, so getEntryCount may still count the popped entry right after
     * this call.
     */
    public void pop() {
        fragmentManager.popBackStack();
    }

    /**
     * Pops the entry added under name together with every entry above it.
     */
    public void popTo(String name) {
        fragmentManager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
