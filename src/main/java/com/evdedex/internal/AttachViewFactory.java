/*
 * Supplies the child views of the attach ImageSwitcher: setFactory calls makeView to create them,
 * and each is an ImageView that fills the switcher and shows its icon centered without scaling.
 */
package com.evdedex.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

final class AttachViewFactory implements ViewSwitcher.ViewFactory {

    final EnterMessageView enterMessageView;

    AttachViewFactory(EnterMessageView enterMessageView) {
        this.enterMessageView = enterMessageView;
    }

    @Override
    public View makeView() {
        ImageView myView = new ImageView(this.enterMessageView.getContext());
        myView.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        myView.setLayoutParams(lp);
        return myView;
    }

}
