/*
 * Drives a semi-circular radial menu over a row of chat heads. attach gives each head a fixed slot
 * near the bottom of the container, sends its springs toward that slot, picks a hero head and
 * opens the menu with a circular reveal. Touch releases and spring moves then switch the hero,
 * pull heads back to their slots or collapse the menu. Collapsing reverses the reveal, hands the
 * container to RadialMenuAction with the hero index, and hides the menu. The static animating and
 * hideRequested flags are shared by every instance; attach clears hideRequested, so collapse runs
 * at most once per attach.
 */
package com.evdedex.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.visarewards.tatalibrary.ui.CardConfig;
import com.visarewards.tatalibrary.ui.ChatHead;
import com.visarewards.tatalibrary.ui.ChatHeadContainer;
import com.visarewards.tatalibrary.ui.ChatHeadPointMap;
import com.visarewards.tatalibrary.ui.DisplayUtils;
import com.visarewards.tatalibrary.ui.RadialMenuAction;
import com.visarewards.tatalibrary.ui.SemiCircularRadialMenu;
import com.visarewards.tatalibrary.ui.Spring;
import com.visarewards.tatalibrary.ui.SpringMode;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RadialMenuController<T extends Serializable> extends ChatHeadController {

    /**
     * Static and set in attach to 50 dp in pixels. A head closer to the hero than this while
     * dragging is pulled back to its slot.
     */
    private static int dismissThreshold;
    /**
     * Slot position of each head, filled in attach. refreshMenu and restrainToBounds ignore heads
     * that have no entry.
     */
    private final Map<ChatHead, Point> positions = new ChatHeadPointMap<>();
    private ChatHeadContainer<T> container;
    private SemiCircularRadialMenu menu;
    private ChatHead heroChatHead = null;
    private boolean initialized = false;
    private int containerWidth;
    private int containerHeight;
    /**
     * Spring targets sit a quarter of a head's size past the slot, for example 30 px for a 120 px
     * head.
     */
    private int divider = 4;
    /**
     * Static and set in attach to 20 dp in pixels. A dragged head whose spring position is farther
     * than this from its slot collapses the menu.
     */
    private static double closeDistance;
    private int closeDistancePx;
    private int buttonMargin;

    /**
     * refreshMenu only makes the menu visible while this is true; the end of the closing animation
     * sets it to false.
     */
    public static boolean animating = true;
    /**
     * Starts true, so collapseMenu does nothing before the first attach; attach resets it to
     * false.
     */
    public static boolean hideRequested = true;

    @Override public final boolean isMenuHidden() {
        SemiCircularRadialMenu menu = getMenu();
        // A menu view that cannot be found counts as hidden.
        return menu == null || menu.getVisibility() == View.GONE;
    }

    @Override public final Bundle saveState() {
        return buildState();
    }

    @Override public final void onDestroy() {
    }

    public RadialMenuController(ChatHeadContainer<T> container) {
        this.container = container;
    }

    /**
     * The hero index comes from "hero_index" when a bundle is given (-1 if the key is absent).
     * Without a bundle it starts at 0. A -1 with an existing hero is recomputed by scanning the
     * list. Any value outside the list becomes 0, for example 5 with three heads. With no heads
     * the method returns before placing anything or opening the menu.
     */
    @Override
    public final void attach(ChatHeadContainer container, Bundle inState, int width, int height) {
        hideRequested = false;
        this.container = container;
        containerWidth = width;
        containerHeight = height;
        dismissThreshold = DisplayUtils.dpToPx(container.getDisplayMetrics(), 50);
        closeDistance = DisplayUtils.dpToPx(container.getContext(), 20);
        initialized = true;
        List<ChatHead<T>> chatHeads = container.getChatHeads();
        int heroIndex = 0;
        if (inState != null) {
            heroIndex = inState.getInt("hero_index", -1);
        }
        if (heroIndex < 0 && heroChatHead != null) {
            heroIndex = getHeroIndex();
        }
        if (heroIndex < 0 || heroIndex > chatHeads.size() - 1) {
            heroIndex = 0;
        }
        if (chatHeads.size() <= 0 || heroIndex >= chatHeads.size()) return;
        heroChatHead = chatHeads.get(heroIndex);
        closeDistancePx = (int) closeDistance;

        // The slot size is the selected drawable's minimum width and intrinsic height.
        int expandTriggerAreaWidth = container.getViewAdapter().getSelectedDrawable().getMinimumWidth();
        int expandTriggerAreaHeight = container.getViewAdapter().getSelectedDrawable().getIntrinsicHeight();

        buttonMargin = DisplayUtils.dpToPx(container.getContext(), 10);

        // The first slot's left edge is one slot width in from the right edge, and each later
        // index steps one slot further right. With width 1080 and slot 120, x is 960, 1080 and
        // 1200 for indexes 0 to 2.
        int xIndexOffset = width - expandTriggerAreaWidth;
        int yIndexOffset = height - expandTriggerAreaHeight;

        for (int i = 0; i < chatHeads.size(); i++) {
            ChatHead chatHead = chatHeads.get(i);
            Spring horizontalSpring = chatHead.getHorizontalSpring();
            Spring verticalSpring = chatHead.getVerticalSpring();

            int xPosition = (expandTriggerAreaWidth * i) + xIndexOffset;

            // Right orientation aims the horizontal spring at the slot x plus a quarter slot (960
            // + 30 = 990). The other orientation passes -slotWidth/4 (-30) for every head. Both
            // store the same slot point and aim vertically at yIndexOffset plus a quarter of the
            // slot height.
            if (CardConfig.getInstance().mode == ChatHead.ORIENTATION_RIGHT) {
                positions.put(chatHead, new Point(xPosition, yIndexOffset));
                // vertical
                verticalSpring.e();
                verticalSpring.a(SpringMode.SETTLING);
                verticalSpring.b((expandTriggerAreaHeight / divider) + yIndexOffset);
                // horizontal
                horizontalSpring.e();
                horizontalSpring.a(SpringMode.SETTLING);
                horizontalSpring.b(xPosition + expandTriggerAreaWidth / divider);
            } else {
                positions.put(chatHead, new Point(xPosition, yIndexOffset));
                // vertical
                verticalSpring.e();
                verticalSpring.a(SpringMode.SETTLING);
                verticalSpring.b((expandTriggerAreaHeight / divider) + yIndexOffset);
                // horizontal
                horizontalSpring.e();
                horizontalSpring.a(SpringMode.SETTLING);
                horizontalSpring.b(-expandTriggerAreaWidth / divider);
            }
        }

        // animateMenu opens first, so animating is set (right orientation always, left only on
        // Lollipop and later) before refreshMenu, called through setHeroChatHead, reads it to show
        // the menu.
        container.selectChatHead(heroChatHead.getKey());
        animateMenu(getMenu(), true);
        setHeroChatHead(heroChatHead);
    }

    /**
     * A release with zero velocity on both axes is passed on as (1, 1). When callOnAction is set
     * it returns true before the container sees a click. Otherwise a non-hero head that the
     * container leaves unhandled becomes hero. A handled click returns the container's answer. A
     * tap on the hero that is not handled collapses the menu and returns false.
     */
    @Override
    public final boolean onTouchReleased(ChatHead chatHead, int velocityX, int velocityY, Spring dragSpring, Spring springX, boolean callOnAction) {
        if (velocityX == 0 && velocityY == 0) {
            velocityX = 1;
            velocityY = 1;
        }
        dragSpring.c(velocityX);
        springX.c(velocityY);

        if (callOnAction) {
            return true;
        }

        // A non-hero head becomes hero only if the container does not handle the click. The
        // container is asked once per tap.
        boolean callFurther = container.onChatHeadClicked(chatHead);
        if (chatHead != heroChatHead && !callFurther) {
            setHeroChatHead(chatHead);
            return true;
        }

        if (callFurther) {
            return callFurther;
        }
        // this closes the menu and triggers the event
        collapseMenu();
        return callFurther;
    }

    /**
     * The assignment must precede refreshMenu, which shows the menu for the new hero only if it
     * has a slot.
     */
    private void setHeroChatHead(ChatHead<T> heroChatHead) {
        this.heroChatHead = heroChatHead;
        refreshMenu(heroChatHead);
    }

    /**
     * First, a dragged head whose spring point is farther than closeDistance from its slot
     * collapses the menu and nothing else runs. For example, with slot (960, 1800), point (990,
     * 1830) and closeDistance 40, hypot(30, 30) = 42.4, so it collapses. Second, a FREE head with
     * a slot is sent back. The target is slot x plus a quarter of its width (or minus a quarter of
     * its width at the left) and slot y plus a quarter of its width. Both springs are given 0
     * before the new target.
     */
    private void restrainToBounds(ChatHead chatHead, Spring dragSpring, Spring springX) {
        if (chatHead.dragging) {
            Point location = positions.get(chatHead);
            if (location != null) {
                double distanceToHero = Math.hypot(location.x - dragSpring.d.a, location.y - springX.d.a);
                if (distanceToHero > closeDistance) {
                    collapseMenu();
                    return;
                }
            }
        }


        if (chatHead.getState() == ChatHead.ChatHeadState.FREE) {
            Point location = positions.get(chatHead);
            if (location != null) {

                if (CardConfig.getInstance().mode == ChatHead.ORIENTATION_RIGHT) {
                    dragSpring.a(SpringMode.SETTLING);
                    dragSpring.c(0);
                    dragSpring.b((location.x + (chatHead.getWidth() / divider)));

                    springX.a(SpringMode.SETTLING);
                    springX.c(0);
                    springX.b((location.y + (chatHead.getWidth() / divider)));
                } else {
                    dragSpring.a(SpringMode.SETTLING);
                    dragSpring.c(0);
                    dragSpring.b(-(chatHead.getWidth() / divider));

                    springX.a(SpringMode.SETTLING);
                    springX.c(0);
                    springX.b((location.y + (chatHead.getWidth() / divider)));
                }
            }
        }
    }

    /**
     * listener names the spring that changed, so only that axis is bounds-checked. The checks run
     * only while the head is not shown, dragSpring is not SETTLING and dragSpring.c() is false.
     * The vertical test adds the hero's width to y.
     */
    @Override
    public final void onChatHeadMoved(ChatHead chatHead, boolean shown, int hwidth, int hheight, Spring listener, Spring dragSpring,
                                Spring springX, int distanceFromHero) {

        if (listener == dragSpring && !shown) {
            double chatHeadX = dragSpring.d.a;
            if (chatHeadX + chatHead.getWidth() > hwidth && dragSpring.a != SpringMode.SETTLING && !dragSpring.c()) {
                restrainToBounds(chatHead, dragSpring, springX);
            }
            if (chatHeadX < 0 && dragSpring.a != SpringMode.SETTLING && !dragSpring.c()) {
                restrainToBounds(chatHead, dragSpring, springX);
            }
        } else if (listener == springX && !shown) {
            double chatHeadY = springX.d.a;
            if (chatHeadY + heroChatHead.getWidth() > hheight && dragSpring.a != SpringMode.SETTLING && !dragSpring.c()) {
                restrainToBounds(chatHead, dragSpring, springX);
            }
            if (chatHeadY < 0 && dragSpring.a != SpringMode.SETTLING && !dragSpring.c()) {
                restrainToBounds(chatHead, dragSpring, springX);
            }
        }

        // Dragging within dismissThreshold of the hero also goes through restrainToBounds, so the
        // head can either snap back or collapse the menu.
        if (!shown && distanceFromHero < dismissThreshold) {
            if (dragSpring.a == SpringMode.DRAGGING) {
                restrainToBounds(chatHead, dragSpring, springX);
            }
        }

        // The menu is refreshed on every hero move, so it reappears whenever the hero moves while
        // animating is true.
        if (chatHead == heroChatHead) {
            refreshMenu(chatHead);
        }

        if (!shown) {
            int[] coords = ChatHeadContainer.getChatHeadCoordsForCloseButton();
            int containerWidth = container.getWidth();
            int containerHeight = heroChatHead.getHeight();
            double maxSnappingDistance = Double.MAX_VALUE;

            if (maxSnappingDistance < chatHead.distance && dragSpring.a == SpringMode.DRAGGING && springX.a == SpringMode.DRAGGING && !chatHead.dragging) {
                dragSpring.a(SpringMode.SETTLING);
                springX.a(SpringMode.SETTLING);

                chatHead.setState(ChatHead.ChatHeadState.CAPTURED);
            }

            // The mode check makes this run once per capture rather than on every move. Both
            // springs switch to CAPTURING and aim at the close-button coordinates.
            if (chatHead.getState() == ChatHead.ChatHeadState.CAPTURED && dragSpring.a != SpringMode.CAPTURING) {
                dragSpring.e();
                springX.e();
                dragSpring.a(SpringMode.CAPTURING);
                springX.a(SpringMode.CAPTURING);

                dragSpring.b(coords[0]);
                springX.b(coords[1]);
            }
        }
    }

    /**
     * The reveal is centred on the bottom-right corner in right orientation and on the bottom-left
     * corner otherwise. Its radius is hypot(cx/5, cy/5) with integer division: 1080 x 1920 gives
     * hypot(216, 384) = 440 on the right, and hypot(0, 384) = 384 on the left. Opening below
     * Lollipop does nothing. Closing shrinks the radius to 0.
     */
    private void animateMenu(final View menu, boolean pOpen) {
        // can be open or closed
        if (pOpen) {
            if (CardConfig.getInstance().mode == ChatHead.ORIENTATION_RIGHT) {
                animating = true;
                int cx = containerWidth;
                int cy = containerHeight;
                int radius = (int) Math.hypot(cx / 5, cy / 5);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Basically, here we're creating the animator, giving it the view to apply to,
                    // the center of the circle, the start radius (zero in this case) and the end radius.
                    Animator anim =
                            ViewAnimationUtils.createCircularReveal(menu, cx, cy, 0, radius);
                    anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animator) {
                        super.onAnimationEnd(animator);
                    }
                });
                // Give the animation a sane length
                anim.setDuration(300);
                anim.start();
            }
            } else {
                int cx = 0;
                int cy = containerHeight;
                int radius = (int) Math.hypot(cx / 5, cy / 5);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    animating = true;
                    // Basically, here we're creating the animator, giving it the view to apply to,
                    // the center of the circle, the start radius (zero in this case) and the end radius.
                    Animator anim =
                            ViewAnimationUtils.createCircularReveal(menu, cx, cy, 0, radius);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator animator) {
                            super.onAnimationEnd(animator);
                        }
                    });
                    // Give the animation a sane length
                    anim.setDuration(300);
                    anim.start();
                }
            }
        } else {
            if (CardConfig.getInstance().mode == ChatHead.ORIENTATION_RIGHT) {
                int cx = containerWidth;
                int cy = containerHeight;
                int radius = (int) Math.hypot(cx / 5, cy / 5);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Animator anim =
                            ViewAnimationUtils.createCircularReveal(menu, cx, cy, radius, 0);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator animator) {
                            super.onAnimationEnd(animator);
                            // Handing control to RadialMenuAction before hiding passes it the
                            // current hero index from buildState.
                            animating = false;
                            container.setController(RadialMenuAction.class, buildState(), true);
                            hideMenu();
                        }
                    });
                    // Give the animation a sane length
                    anim.setDuration(300);
                    anim.start();
                } else {
                    // Below Lollipop there is no reveal, so the hand-off happens at once.
                    animating = false;
                    container.setController(RadialMenuAction.class, buildState(), true);
                    hideMenu();
                }
            } else {
                int cx = 0;
                int cy = containerHeight;
                int radius = (int) Math.hypot(cx / 5, cy / 5);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Animator anim =
                            ViewAnimationUtils.createCircularReveal(menu, cx, cy, radius, 0);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator animator) {
                            super.onAnimationEnd(animator);
                            animating = false;
                            container.setController(RadialMenuAction.class, buildState(), true);
                            hideMenu();
                        }
                    });
                    // Give the animation a sane length
                    anim.setDuration(300);
                    anim.start();
                } else {
                    animating = false;
                    container.setController(RadialMenuAction.class, buildState(), true);
                    hideMenu();
                }
            }
        }
    }


    /**
     * Only shows the menu, and only when the head has a slot and animating is true; it never hides
     * it.
     */
    private void refreshMenu(ChatHead chatHead) {
        Point location = positions.get(chatHead);
        if (location == null) {
            return;
        }
        if (CardConfig.getInstance().mode == ChatHead.ORIENTATION_RIGHT) {
            if (animating) {
                showMenu();
                return;
            }
        } else {
            if (animating) {
                showMenu();
                return;
            }
        }
    }

    /**
     * The view is looked up by Res.Id.ArrowLayout and cached once found; a failed lookup is tried
     * again on the next call.
     */
    private SemiCircularRadialMenu getMenu() {
        if (menu == null) {
            menu = (SemiCircularRadialMenu) container.findViewById(Res.Id.ArrowLayout);
        }
        return menu;
    }

    public final void hideMenu() {
        SemiCircularRadialMenu menu = getMenu();
        menu.setVisibility(View.GONE);
    }

    private void showMenu() {
        SemiCircularRadialMenu menu = getMenu();
        // The orientation is set before the menu is made visible, so it is not first shown with
        // the old side.
        menu.setOrientation(CardConfig.getInstance().mode);
        menu.setVisibility(View.VISIBLE);
    }

    /**
     * The only saved state is the hero's index, under the key that attach reads back.
     */
    private Bundle buildState() {
        Bundle outState = new Bundle();
        outState.putInt("hero_index", getHeroIndex());
        return outState;
    }

    private void collapseMenu() {
        // Repeated requests from moves and taps collapse the menu once until attach clears the
        // flag.
        if (hideRequested) {
            return;
        }
        hideRequested = true;
        SemiCircularRadialMenu menu = getMenu();
        animateMenu(menu, false);
    }

    /**
     * Linear scan by identity. It returns 0 when there is no hero or it is not in the list, which
     * attach cannot tell apart from a real index 0.
     */
    private Integer getHeroIndex() {
        int heroIndex = 0;
        int index = 0;
        for (ChatHead<T> chatHead : container.getChatHeads()) {
            if (heroChatHead == chatHead) {
                heroIndex = index;
            }
            index++;
        }
        return heroIndex;
    }
}
