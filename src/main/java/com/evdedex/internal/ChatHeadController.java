/*
 * Abstract contract for a controller that lays out chat heads inside a container. attach gives it
 * the container, an optional saved Bundle and the available size. The two touch callbacks then
 * pass the spring pair that moves each head. saveState and isMenuHidden report its state, and
 * onDestroy ends its life.
 */
package com.evdedex.internal;

import android.os.Bundle;

import com.visarewards.tatalibrary.ui.ChatHead;
import com.visarewards.tatalibrary.ui.ChatHeadContainer;
import com.visarewards.tatalibrary.ui.Spring;

public abstract class ChatHeadController {
    public abstract void attach(ChatHeadContainer chatHeadContainer, Bundle bundle, int width, int height);

    public abstract boolean onTouchReleased(ChatHead chatHead, int touchX, int touchY, Spring horizontalSpring, Spring verticalSpring, boolean someBoolean);

    public abstract void onChatHeadMoved(ChatHead chatHead, boolean someBoolean, int maxWidth, int maxHeight, Spring spring, Spring dragSpring, Spring verticalSpring, int distanceFromHero);

    public abstract Bundle saveState();

    public abstract boolean isMenuHidden();

    public abstract void onDestroy();
}
