/*
 * Fragment that inflates whichever layout id newInstance stored in its arguments under
 * "layoutResId".
 */
package com.evdedex.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class LayoutFragment
    extends TrackedFragment {
  private int layoutResId;

  public static LayoutFragment newInstance(final int layoutResId) {
    LayoutFragment newFragment = new LayoutFragment();
    Bundle args = new Bundle();
    args.putInt("layoutResId", layoutResId);
    newFragment.setArguments(args);

    return newFragment;
  }

  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if( arguments != null ) {
      // If the key is missing, layoutResId keeps its default of 0 and that value is passed to
      // inflate.
      if (arguments.containsKey("layoutResId")) {
        layoutResId = arguments.getInt("layoutResId");
      }
    }
  }

  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(layoutResId, container, false);
  }
}
