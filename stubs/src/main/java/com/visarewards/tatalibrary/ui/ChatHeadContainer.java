package com.visarewards.tatalibrary.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdedex.internal.ChatHeadController;
import com.evdedex.internal.MenuItemListener;
import com.evdedex.internal.Res;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the private tata library's floating chat head with its menu (not served). A head
 * button in the bottom corner opens a column of menu items; picking one reports its tag to the
 * listener. Only the members the app calls.
 */
public class ChatHeadContainer<T> extends FrameLayout {

    private ImageView head;
    private LinearLayout menu;
    private Drawable headIcon;
    private Drawable closeIcon;
    private MenuItemListener listener;

    /** Close button centre (bottom centre of the container last sized), read by the controllers. */
    private static final int[] closeButtonCoords = new int[2];
    private final List<ChatHead<T>> chatHeads = new ArrayList<>();
    /** Arranges the chat heads; set by setController, told of head moves and taps by ChatHead. */
    ChatHeadController controller;
    private T selectedKey;
    /** Whether the head (with its menu) can be dragged around; see setDraggable. */
    private boolean draggable;

    public ChatHeadContainer(Context context) {
        super(context);
    }

    public ChatHeadContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the head icon, the icon shown while the menu is open, and three items, each a tag with
     * its active and inactive icon.
     */
    public void setupMenuItems(Activity activity, Drawable headIcon, Drawable closeIcon,
                               String tag1, Drawable icon1, Drawable inactiveIcon1,
                               String tag2, Drawable icon2, Drawable inactiveIcon2,
                               String tag3, Drawable icon3, Drawable inactiveIcon3) {
        this.headIcon = headIcon;
        this.closeIcon = closeIcon;
        removeAllViews();
        int size = (int) (56 * getResources().getDisplayMetrics().density);

        menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setVisibility(View.GONE);
        addItem(activity, tag1, icon1, size);
        addItem(activity, tag2, icon2, size);
        addItem(activity, tag3, icon3, size);
        LayoutParams menuParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        menuParams.bottomMargin = size;
        addView(menu, menuParams);

        head = new ImageView(activity);
        head.setImageDrawable(headIcon);
        head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menu.getVisibility() == View.VISIBLE) {
                    closeMenu();
                } else {
                    menu.setVisibility(View.VISIBLE);
                    head.setImageDrawable(ChatHeadContainer.this.closeIcon);
                }
            }
        });
        addView(head, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END));
        head.setOnTouchListener(new DragListener());
    }

    private void addItem(Context context, final String tag, Drawable icon, int size) {
        ImageView item = new ImageView(context);
        item.setImageDrawable(icon);
        item.setTag(tag);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuItemSelected(tag);
                }
            }
        });
        menu.addView(item, new LinearLayout.LayoutParams(size, size));
    }

    /**
     * Same as setupMenuItems (the payment screens call it under these names).
     */
    public void a(Activity activity, Drawable headIcon, Drawable closeIcon,
                  String tag1, Drawable icon1, Drawable inactiveIcon1,
                  String tag2, Drawable icon2, Drawable inactiveIcon2,
                  String tag3, Drawable icon3, Drawable inactiveIcon3) {
        setupMenuItems(activity, headIcon, closeIcon, tag1, icon1, inactiveIcon1, tag2, icon2, inactiveIcon2,
                tag3, icon3, inactiveIcon3);
    }

    public void setupMenu(Activity activity, Drawable headIcon, Drawable closeIcon,
                          String tag1, Drawable icon1, Drawable inactiveIcon1,
                          String tag2, Drawable icon2, Drawable inactiveIcon2,
                          String tag3, Drawable icon3, Drawable inactiveIcon3) {
        setupMenuItems(activity, headIcon, closeIcon, tag1, icon1, inactiveIcon1, tag2, icon2, inactiveIcon2,
                tag3, icon3, inactiveIcon3);
    }

    /**
     * Hides the menu items and shows the head icon again.
     */
    public void closeMenu() {
        if (menu != null) {
            menu.setVisibility(View.GONE);
        }
        if (head != null) {
            head.setImageDrawable(headIcon);
        }
    }

    public void setListeneronMenuItem(MenuItemListener listener) {
        this.listener = listener;
    }

    public DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public List<ChatHead<T>> getChatHeads() {
        return chatHeads;
    }

    /**
     * The selected head is shown with the head icon given to setupMenuItems, or a 56dp circle
     * before that.
     */
    public ChatHeadViewAdapter getViewAdapter() {
        return new ChatHeadViewAdapter() {
            @Override
            public Drawable getSelectedDrawable() {
                if (headIcon != null) {
                    return headIcon;
                }
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                int size = DisplayUtils.dpToPx(getDisplayMetrics(), 56);
                circle.setSize(size, size);
                return circle;
            }
        };
    }

    public void selectChatHead(T key) {
        selectedKey = key;
        ChatHead<T> selected = getSelectedChatHead();
        if (selected != null) {
            selected.bringToFront();
        }
    }

    ChatHead<T> getSelectedChatHead() {
        for (ChatHead<T> chatHead : chatHeads) {
            if (chatHead.getKey() == null ? selectedKey == null : chatHead.getKey().equals(selectedKey)) {
                return chatHead;
            }
        }
        return null;
    }

    /**
     * Whether the container handles a head tap itself. This stand-in has no head-click listener,
     * so the controller always decides.
     */
    public boolean onChatHeadClicked(ChatHead<T> chatHead) {
        return false;
    }

    /**
     * Replaces the controller with a new one of the given class (it needs a ChatHeadContainer
     * constructor) and attaches it with the given state. The springs always glide, so animated
     * changes nothing here.
     */
    public void setController(Class<? extends ChatHeadController> type, Bundle state, boolean animated) {
        ChatHeadController next;
        try {
            next = type.getConstructor(ChatHeadContainer.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create controller " + type.getName(), e);
        }
        if (controller != null) {
            controller.onDestroy();
        }
        controller = next;
        if (findViewById(Res.Id.ArrowLayout) == null) {
            SemiCircularRadialMenu radialMenu = new SemiCircularRadialMenu(getContext());
            radialMenu.setId(Res.Id.ArrowLayout);
            radialMenu.setVisibility(View.GONE);
            addView(radialMenu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        next.attach(this, state, getWidth(), getHeight());
    }

    public static int[] getChatHeadCoordsForCloseButton() {
        return closeButtonCoords;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        closeButtonCoords[0] = w / 2;
        closeButtonCoords[1] = h - DisplayUtils.dpToPx(getDisplayMetrics(), 56);
    }

    /**
     * Lets the user drag the head (the menu moves with it) away from its corner. A touch that
     * moves less than the touch slop stays a tap.
     */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    private class DragListener implements OnTouchListener {
        private float downX;
        private float downY;
        private float startX;
        private float startY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = v.getTranslationX();
                    startY = v.getTranslationY();
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (draggable && (dragging || Math.hypot(dx, dy) > slop)) {
                        dragging = true;
                        v.setPressed(false);
                        v.setTranslationX(startX + dx);
                        v.setTranslationY(startY + dy);
                        menu.setTranslationX(startX + dx);
                        menu.setTranslationY(startY + dy);
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        dragging = false;
                        v.setPressed(false);
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }
    }
}
