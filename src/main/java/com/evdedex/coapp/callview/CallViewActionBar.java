/*
 * Lays out the call screen's control buttons in two rows inflated from coapp_action_bar. The top
 * row is weighted, and its spacing depends on the button count and the orientation. The bottom row
 * is relative, with a centre slot and a right-aligned slot. Only addTopButton adds to the tracked
 * list that the spacing loop and setAllTopButtonsSize use, and in landscape setBottomCenterButton
 * also routes its button there. clearButtons empties both rows and the list together.
 */
package com.evdedex.coapp.callview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evdedex.coapp.views.CoAppButton;
import com.evdedex.internal.CoAppLog;
import com.evdedex.internal.CoAppResources;
import com.evdedex.internal.ColorResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom Action bar of Call View to support elements aligned
 * on the middle of the bottom information layer
 * also acts as a wrapper for add/remove used components.
 */
public class CallViewActionBar extends LinearLayout {
    private static final String TAG = CoAppLog.tagFor(CallViewActionBar.class);

    /**
     * Colour used by setVisibilityBG when the background is made visible.
     */
    private int backgroundLayerRes = CoAppResources.color.coapp_callview_bg_layer;

    /**
     * Built once in the constructor and reused for every bottom button added, so those buttons
     * share the same params object.
     */
    private RelativeLayout.LayoutParams bottomCenterParams, bottomRightParams;
    private LinearLayout topButtonsLayout;
    private RelativeLayout bottomButtonsLayout;

    /**
     * Top-row buttons in insertion order, including a landscape camera button; their count chooses
     * the spacing in addTopButton.
     */
    private List<CoAppButton> buttons = new ArrayList<>();

    /**
     * Instantiate a new instance of this class.
     *
     * @param context The current Context or Activity that this view is running in.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public CallViewActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout directly to the bar, so the row lookups
        // below search its children.
        View view = inflate(getContext(), CoAppResources.layout.coapp_action_bar, this);

        // Clipping is turned off here and on the bottom row, so buttons may draw beyond their
        // parent's bounds.
        setClipChildren(false);
        setClipToPadding(false);

        topButtonsLayout = (LinearLayout) view.findViewById(CoAppResources.id.linearLayoutActionButtonsTop);
        topButtonsLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        bottomButtonsLayout = (RelativeLayout) view.findViewById(CoAppResources.id.relativeLayoutActionButtonsBottom);
        bottomButtonsLayout.setClipChildren(false);

        bottomCenterParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        bottomCenterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        bottomRightParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        bottomRightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bottomRightParams.rightMargin = getResources().getDimensionPixelSize(CoAppResources.dimen.coapp_actionbar_spacing_bottom_right);

        // Setting a click listener makes the bar clickable, so taps on its empty areas are
        // consumed and logged instead of reaching views behind it.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoAppLog.logVerbose(TAG, "Clicked on ActionBar");
            }
        });

        requestLayout();
        invalidate();
    }

    /**
     * Adds a button to the content of the action bar
     *
     * @param button The button reference
     */
    public final void addTopButton(CoAppButton button) {
        // A view can have only one parent, so the button is detached from any earlier layout
        // before it is added.
        if (button.getParent() != null) {
            ((ViewGroup) button.getParent()).removeView(button);
        }

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each top button gets the same weight of 1, so the row is divided evenly between them.
        params.weight = 1;

        button.setupButton(null,
                -1,
                -1,
                -1,
                true,
                -1,
                false);

        // Added before the switch so the count includes the new button.
        buttons.add(button);
        topButtonsLayout.addView(button, params);

        int spaceBetweenButtons;

        // Example: adding a third button picks spacer_three. A fifth or later button falls through
        // default into case 4 and keeps the four-button spacing.
        switch (buttons.size()) {
            case 1: {
                spaceBetweenButtons = 0;
                break;
            }
            case 2: {
                spaceBetweenButtons = getResources().getDimensionPixelSize(CoAppResources.dimen.coapp_actionbar_spacer_two);
                break;
            }
            case 3: {
                spaceBetweenButtons = getResources().getDimensionPixelSize(CoAppResources.dimen.coapp_actionbar_spacer_three);
                break;
            }
            default:
            case 4: {
                spaceBetweenButtons = getResources().getDimensionPixelSize(CoAppResources.dimen.coapp_actionbar_spacer_four);
                break;
            }
        }

        {
            // In landscape use the two-button spacing.
            int orientation = getContext().getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                spaceBetweenButtons = getResources().getDimensionPixelSize(CoAppResources.dimen.coapp_actionbar_spacer_two);
            }
        }

        // Margins are reapplied to every tracked button, not just the new one, so earlier buttons
        // take the spacing for the new count. Each gets equal left and right margins, and its top
        // and bottom margins are kept.
        for (CoAppButton b : buttons) {
            if (b.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) b.getLayoutParams();
                marginParams.setMargins(
                        spaceBetweenButtons,
                        marginParams.topMargin,
                        spaceBetweenButtons,
                        marginParams.bottomMargin
                );
            }
        }

        topButtonsLayout.requestLayout();
        requestLayout();
    }

    public void setBottomCenterButton(CoAppButton cameraButton) {
        if (cameraButton.getParent() != null) {
            ((ViewGroup) cameraButton.getParent()).removeView(cameraButton);
        }

        int orientation = getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            // In landscape the camera button is locked and moved to the top row, where it counts
            // toward spacing and setAllTopButtonsSize. In portrait it sits centred in the bottom
            // row and is not tracked.
            cameraButton.locked = true;
            addTopButton(cameraButton);
        } else {
            bottomButtonsLayout.addView(cameraButton, bottomCenterParams);
        }
    }

    public void setBottomRightButton(CoAppButton alertButton) {
        if (alertButton.getParent() != null) {
            ((ViewGroup) alertButton.getParent()).removeView(alertButton);
        }
        bottomButtonsLayout.addView(alertButton, bottomRightParams);
    }

    public void setVisibilityBG(int visibility) {
        // INVISIBLE and GONE both give a transparent background; the bar's own visibility is not
        // changed.
        if (visibility == View.VISIBLE) {
            setBackgroundColor(ColorResources.getColor(getContext(), backgroundLayerRes));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public final void clearButtons() {
        // The list is cleared along with the top row, so the next addTopButton counts from one
        // again.
        topButtonsLayout.removeAllViews();
        buttons.clear();
        bottomButtonsLayout.removeAllViews();
    }

    public void setAllTopButtonsSize(int dimen) {
        // Only tracked top-row buttons are resized; the bottom-right button, and the bottom-centre
        // button in portrait, keep their size.
        for (CoAppButton button : buttons) {
            button.setSize(dimen);
        }
    }
}
