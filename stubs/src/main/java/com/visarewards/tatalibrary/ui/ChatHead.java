/*
 * Draws a single head as a fixed-colour 56dp circle. Each spring update moves the view by
 * translation and recomputes its distance to the shared close-button point and to the selected
 * head. It then reports the move to the container's controller, if one is set, and a tap reaches
 * that controller as a release.
 */
package com.visarewards.tatalibrary.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.evdedex.internal.ChatHeadController;

/**
 * Stand-in for the private tata chat-head library (not served): one floating head of a
 * ChatHeadContainer, drawn as a filled circle. Its horizontal and vertical Springs hold its left
 * and top inside the container; every spring move is passed to the container's controller, and a
 * tap is passed on as a release.
 */
public class ChatHead<T> extends View {

    public static final int ORIENTATION_RIGHT = 1;

    public enum ChatHeadState {
        FREE,
        CAPTURED
    }

    public boolean dragging;
    /** Distance from the head's centre to the container's close button. */
    public double distance;

    private final ChatHeadContainer<T> container;
    private final T key;
    private final Spring horizontalSpring = new Spring();
    private final Spring verticalSpring = new Spring();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ChatHeadState state = ChatHeadState.FREE;

    public ChatHead(ChatHeadContainer<T> container, T key) {
        super(container.getContext());
        this.container = container;
        this.key = key;
        paint.setColor(0xFF1A4A8C);
        Spring.Listener mover = new Spring.Listener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                onMoved(spring);
            }
        };
        horizontalSpring.setListener(mover);
        verticalSpring.setListener(mover);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatHeadController controller = ChatHead.this.container.controller;
                if (controller != null) {
                    controller.onTouchReleased(ChatHead.this, 0, 0, horizontalSpring, verticalSpring, false);
                }
            }
        });
    }

    public T getKey() {
        return key;
    }

    public Spring getHorizontalSpring() {
        return horizontalSpring;
    }

    public Spring getVerticalSpring() {
        return verticalSpring;
    }

    public ChatHeadState getState() {
        return state;
    }

    public void setState(ChatHeadState state) {
        this.state = state;
    }

    private void onMoved(Spring spring) {
        setTranslationX((float) horizontalSpring.d.a);
        setTranslationY((float) verticalSpring.d.a);
        int[] close = ChatHeadContainer.getChatHeadCoordsForCloseButton();
        distance = Math.hypot(horizontalSpring.d.a + getWidth() / 2.0 - close[0],
                verticalSpring.d.a + getHeight() / 2.0 - close[1]);
        ChatHeadController controller = container.controller;
        if (controller != null) {
            ChatHead<T> hero = container.getSelectedChatHead();
            int distanceFromHero = hero == null ? 0 : (int) Math.hypot(
                    hero.horizontalSpring.d.a - horizontalSpring.d.a,
                    hero.verticalSpring.d.a - verticalSpring.d.a);
            controller.onChatHeadMoved(this, false, container.getWidth(), container.getHeight(), spring,
                    horizontalSpring, verticalSpring, distanceFromHero);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = DisplayUtils.dpToPx(getContext(), 56);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
