/*
 * Menu that EnterMessageView opens and closes from the attach icon, reporting closes through an
 * OnCloseListener.
 */
package com.evdedex.internal;

public interface OverflowMenu {

    void show();

    void hide();

    boolean isShowing();

    void setOnCloseListener(OnCloseListener listener);
}
