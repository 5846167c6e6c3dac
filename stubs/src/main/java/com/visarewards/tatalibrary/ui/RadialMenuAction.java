package com.visarewards.tatalibrary.ui;

import android.os.Bundle;

import com.evdedex.internal.ChatHeadController;
import com.evdedex.internal.RadialMenuController;

import java.util.List;

/**
 * Stand-in for the private tata chat-head library (not served): the closed arrangement a
 * ChatHeadContainer switches to once the radial menu has closed. All heads gather in the bottom
 * corner of the orientation's side with the hero on top; tapping a head hands over to
 * RadialMenuController again, which opens the menu. The hero index travels in the state bundle.
 */
public class RadialMenuAction extends ChatHeadController {

    private ChatHeadContainer container;
    private ChatHead heroChatHead;

    public RadialMenuAction(ChatHeadContainer container) {
        this.container = container;
    }

    @Override
    public void attach(ChatHeadContainer chatHeadContainer, Bundle bundle, int width, int height) {
        container = chatHeadContainer;
        List<ChatHead> chatHeads = chatHeadContainer.getChatHeads();
        if (chatHeads.isEmpty()) {
            return;
        }
        int heroIndex = bundle == null ? 0 : bundle.getInt("hero_index", 0);
        if (heroIndex < 0 || heroIndex >= chatHeads.size()) {
            heroIndex = 0;
        }
        heroChatHead = chatHeads.get(heroIndex);
        for (ChatHead chatHead : chatHeads) {
            int x = CardConfig.getInstance().mode == ChatHead.ORIENTATION_RIGHT ? width - chatHead.getWidth() : 0;
            int y = height - chatHead.getHeight();
            chatHead.setState(ChatHead.ChatHeadState.FREE);
            moveTo(chatHead.getHorizontalSpring(), x);
            moveTo(chatHead.getVerticalSpring(), y);
        }
        heroChatHead.bringToFront();
        chatHeadContainer.selectChatHead(heroChatHead.getKey());
    }

    private static void moveTo(Spring spring, int value) {
        spring.e();
        spring.a(SpringMode.SETTLING);
        spring.b(value);
    }

    @Override
    public boolean onTouchReleased(ChatHead chatHead, int touchX, int touchY, Spring horizontalSpring,
                                   Spring verticalSpring, boolean someBoolean) {
        if (someBoolean) {
            return true;
        }
        if (!container.onChatHeadClicked(chatHead)) {
            heroChatHead = chatHead;
            container.setController(RadialMenuController.class, saveState(), true);
        }
        return true;
    }

    @Override
    public void onChatHeadMoved(ChatHead chatHead, boolean someBoolean, int maxWidth, int maxHeight, Spring spring,
                                Spring dragSpring, Spring verticalSpring, int distanceFromHero) {
    }

    @Override
    public Bundle saveState() {
        Bundle outState = new Bundle();
        outState.putInt("hero_index", Math.max(0, container.getChatHeads().indexOf(heroChatHead)));
        return outState;
    }

    @Override
    public boolean isMenuHidden() {
        return true;
    }

    @Override
    public void onDestroy() {
    }
}
