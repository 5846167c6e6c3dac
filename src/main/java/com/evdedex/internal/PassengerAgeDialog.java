/*
 * Shows a dialog anchored to the bottom of the screen where the user sets an age for each child,
 * infant or person in a passenger list, then hands the updated list back through Callback2. A
 * constructor stores one list and calls initDialog, which builds the window and buttons;
 * buildAgeViews then adds one tappable age label per list entry, and each label opens a
 * NumberPickerDialog. Each pick that is handled writes into the list, tags the label and calls
 * confirmSelection. After delayMs, confirmSelection uses findUnusedView to open the picker for the
 * next untagged label, or, when none are left, reports the list and dismisses. The confirmed and
 * completed flags, read by the dismiss listener, decide whether closing sends onBack, onDismissed
 * or nothing further.
 */
package com.evdedex.internal;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.TextViewFont;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each instance builds its own Dialog, buttons and age labels in the constructor, so show can be
 * called straight after construction.
 */
public final class PassengerAgeDialog {
    public static String emptyText = "";
    /**
     * Set only on the detached view that findUnusedView returns once every label is tagged; the
     * confirm runnables compare against it to decide whether to finish.
     */
    private static String FINISHED_TAG = "FINISHED_SETTING";
    public Dialog dialog;
    AnalyticsTracker tracker;
    /**
     * Milliseconds between a pick and the check that either advances to the next label or
     * finishes; buildAgeViews lowers it to 100 when the list for the type has no entries.
     */
    int delayMs = 500;
    /**
     * A no-argument Handler posts to the looper of the constructing thread; the dismiss listener
     * clears its queue.
     */
    private final Handler confirmHandler = new Handler();
    /**
     * Set with confirmed when ages were delivered through a callback, so the dismiss listener
     * sends nothing more.
     */
    boolean completed = false;
    /**
     * By the pick handlers, leftCounts holds child ages (2 to 12) and rightCounts holds infant
     * ages (0 to 1).
     */
    FlightPassengers flightAges;
    ResizableList hotelAges;
    TransfersPassengers personAges;
    private RelativeLayout rootView;
    private RelativeLayout background;
    private Activity activity;
    /**
     * Replaced by a new picker on every label tap; only the latest one is kept.
     */
    private NumberPickerDialog numberPicker;

    /**
     * Labels in creation order; for flights all child labels come before infant labels, and
     * findUnusedView walks this order.
     */
    public ArrayList<TextViewFont> ageViews;
    private FlexboxLayout childrenFlexbox;
    private FlexboxLayout infantsFlexbox;

    Callback2 listener;
    /**
     * 2, 3 and 8 get age labels and callbacks; 5 and 6 show only the passenger icon; 7 shows only
     * the hotel icon.
     */
    int type;
    private ImageView icon;

    public ImageButton checkButton;
    public ImageButton backButton;

    /**
     * @param activity parent activity
     * @param listener notified when the ages are confirmed or the dialog is dismissed
     * @param type     dialog type, selects the icon and the age lists shown
     */

    public PassengerAgeDialog(Activity activity, Callback2 listener, int type, FlightPassengers ppl) {
        // Each constructor fills only its own list. The type must match it: 2 for
        // FlightPassengers, 3 for ResizableList, 8 for TransfersPassengers. buildAgeViews and the
        // click handlers read only the list for that type.
        this.flightAges = ppl;
        initDialog(activity, listener, type);
    }

    public PassengerAgeDialog(Activity activity, Callback2 listener, int type, ResizableList roomAges) {
        this.hotelAges = roomAges;
        initDialog(activity, listener, type);
    }

    public PassengerAgeDialog(Activity activity, Callback2 listener, int type, TransfersPassengers persons) {
        this.personAges = persons;
        initDialog(activity, listener, type);
    }

    private void initDialog(Activity activity, Callback2 listener, int type) {
        this.activity = activity;
        this.listener = listener;
        this.type = type;
        // The dismiss listener is attached before any way to close exists, so every close path
        // goes through it.
        dialog = new Dialog(this.activity, R.style.TravelDialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Drops queued confirm runnables so none can call the listener or reopen a picker
                // after the dialog is gone.
                confirmHandler.removeCallbacksAndMessages(null);
                // confirmed without completed means the back button closed it, so the caller gets
                // onBack and the flag is reset for the next close.
                if (confirmed && !completed) {
                    PassengerAgeDialog.this.listener.onBack();
                    confirmed = false;
                } else if (confirmed && completed) {
                    confirmed = false;
                    completed = false;
                } else {
                    // Reached on a tap outside the panel, on the system back key (the dialog is
                    // cancelable) or any other dismissal that set neither flag.
                    PassengerAgeDialog.this.listener.onDismissed();
                }
            }
        });
        dialog.setCancelable(true);
        //hide to default title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature was requested before setContentView, as Android requires;
        // requesting it after content is added throws.
        Window window = dialog.getWindow();
        // A transparent window background lets the layout's own shapes show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //set to custom view
        dialog.setContentView(R.layout.custom_person_detail_view);
        window.setGravity(Gravity.BOTTOM);

        WindowManager windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams wlmp = window.getAttributes();
        // The dialog spans the full display width in pixels and sits at the bottom.
        wlmp.width = dm.widthPixels;

        window.setAttributes(wlmp);

        ageViews = new ArrayList<>();

        rootView = dialog.findViewById(R.id.root_view);
        // The root view surrounds the panel; tapping it clears confirmed so closing reports
        // onDismissed.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmed = false;
                dialog.dismiss();
            }
        });

        background = dialog.findViewById(R.id.person_detail_background);
        icon = dialog.findViewById(R.id.person_detail_icon);
        int iconRes;
        // Picks the header icon for the type; for example type 8 shows the hotel icon, type 5 the
        // passenger icon.
        switch (this.type) {
            case 2:
            case 3:
            case 7:
            case 8:
                iconRes = R.drawable.icon_room_hotels;
                break;
            case 5:
            case 6:
                iconRes = R.drawable.passenger_icon;
                break;
            default:
                iconRes = 0;
                break;
        }
        icon.setImageDrawable(this.activity.getDrawable(iconRes));

        checkButton = dialog.findViewById(R.id.check_search);
        // Confirms with whatever the list holds now, even if some labels were never set.
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animatePanel(SlideDirection.DOWN);
                confirmed = true;
                // Both flags are set before dismiss so the dismiss listener only resets them
                // rather than also sending onBack or onDismissed.
                completed = true;
                HashMap<String, String> product_add_to_cart = new HashMap<String, String>();
                // Type 8 reports its list without logging an analytics event.
                switch (type) {
                    case 2:
                        product_add_to_cart.put("Enter_Ages", "Next");
                        // tracker is read at click time; initDialog assigns it at its end, before
                        // any click can arrive.
                        tracker.trackEvent("MRA_MyRewards_Flight", product_add_to_cart);
                        listener.onFlightAgesSelected(flightAges);
                        break;
                    case 3:
                        product_add_to_cart.put("Enter_Ages", "Next");
                        tracker.trackEvent("MRA_MyRewards_Hotel_Room", product_add_to_cart);
                        listener.onHotelAgesSelected(hotelAges);
                        break;
                    case 8:
                        listener.onPersonAgesSelected(personAges);
                        break;
                }

                dialog.dismiss();
            }
        });

        backButton = dialog.findViewById(R.id.back_search);
        // Sets confirmed but not completed, so the dismiss listener reports onBack.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> product_add_to_cart = new HashMap<String, String>();
                product_add_to_cart.put("Enter_Ages", "Back");
                tracker.trackEvent("MRA_MyRewards_Flight", product_add_to_cart);
                // The flag must be set before dismiss, because the dismiss listener reads it
                // synchronously.
                confirmed = true;
                dialog.dismiss();
            }
        });
        // Runs after setContentView because it looks up the flexbox containers in the dialog's
        // content.
        buildAgeViews();

        tracker = new AnalyticsTracker(this.activity);
    }

    /**
     * Read together with completed by the dismiss listener; both are cleared after each close they
     * affect.
     */
    boolean confirmed;

    // Creates a styled age label for the flexbox grids.
    private static TextViewFont createAgeView(Context context) {
        TextViewFont edit = new TextViewFont(context);
        // setTextSize below uses scaled pixels, so the label size follows the user's font scale.
        edit.setBackground(context.getResources().getDrawable(R.drawable.round_corner_blue_age));
        edit.setGravity(Gravity.CENTER);
        edit.setTextColor(context.getResources().getColor(R.color.blue_title));
        edit.setTextSize(16);
        return edit;
    }

    /**
     * Types without a case here, such as 5, 6 or 7, add no labels and keep delayMs at 500.
     */
    private void buildAgeViews() {
        childrenFlexbox = dialog.findViewById(R.id.flexbox_age_children);
        infantsFlexbox = dialog.findViewById(R.id.flexbox_age_infants);
        // One age label per child (and per infant for flights); tapping a label opens
        // the number picker. Without any ages to set, the auto-confirm delay is shortened.
        switch (type) {
            case 5:
                return;
            case 6:
                return;
            case 8:
                // No entries means no labels; the age sections stay hidden.
                if (personAges.values.size() == 0) {
                    delayMs = 100;
                    return;
                }
                ((TextViewFont) dialog.findViewById(R.id.tv_children)).setVisibility(View.VISIBLE);
                ((LinearLayout) dialog.findViewById(R.id.content_flexbox_children)).setVisibility(View.VISIBLE);

                for (int i = 0; i < personAges.values.size(); i++) {
                    int finalI = i;
                    TextViewFont ageView = createAgeView(activity);
                    // Every label starts at "2" whatever the list holds; the picker, not the
                    // label, is preset to the stored value.
                    ageView.setText("2");
                    ageView.setTextColor(activity.getResources().getColor(R.color.blue_title));
                    FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins are in pixels, not dp, so spacing varies with screen density.
                    layoutParams.setMargins(25, 0, 25, 30);
                    ageView.setLayoutParams(layoutParams);
                    ageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The panel slides up while the picker is open and back down when it
                            // returns.
                            animatePanel(SlideDirection.UP);
                            numberPicker = new NumberPickerDialog(activity, new NumberPickerDialog.PickerListener() {
                                @Override
                                public void onAgeSelected(int value) {
                                    animatePanel(SlideDirection.DOWN);
                                    String newValue = String.valueOf(value);
                                    ageView.setText(newValue);
                                    // The TRUE tag marks the label as set for findUnusedView even
                                    // when the value is rejected below; picking 14 shows "14" but
                                    // leaves the list unchanged.
                                    ageView.setTag(true);
                                    // Only ages 2 to 12 are stored; finalI always comes from the
                                    // loop bound, so the index is within the list.
                                    if (finalI <= personAges.values.size() && value <= 12 && value >= 2)
                                        personAges.values.set(finalI, value);
                                    // Each handled pick schedules the advance-or-finish check.
                                    confirmSelection();
                                }

                                @Override
                                public void onCancelled() {
                                    animatePanel(SlideDirection.DOWN);
                                }

                                @Override
                                public void onClosed() {
                                    animatePanel(SlideDirection.DOWN);
                                }
                            }, personAges.values.get(finalI), 4);
                            numberPicker.show();
                            // The preset value is applied once the picker is showing.
                            numberPicker.selectValue(personAges.values.get(finalI));
                        }
                    });
                    ageViews.add(ageView);
                    childrenFlexbox.addView(ageView);
                }

                break;
            case 2:
                // Flights need neither section when both child and infant lists are empty; each
                // section below appears only for a non-empty list.
                if (flightAges.leftCounts.size() == 0 && flightAges.rightCounts.size() == 0) {
                    delayMs = 100;
                    return;
                }
                if (flightAges.leftCounts.size() != 0) {
                    ((TextViewFont) dialog.findViewById(R.id.tv_children)).setVisibility(View.VISIBLE);
                    ((LinearLayout) dialog.findViewById(R.id.content_flexbox_children)).setVisibility(View.VISIBLE);
                }
                if (flightAges.rightCounts.size() != 0) {
                    ((TextViewFont) dialog.findViewById(R.id.tv_infants)).setVisibility(View.VISIBLE);
                    ((LinearLayout) dialog.findViewById(R.id.content_flexbox_infants)).setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < flightAges.leftCounts.size(); i++) {
                    int finalI = i;
                    TextViewFont ageView = createAgeView(activity);
                    ageView.setText("2");
                    ageView.setTextColor(activity.getResources().getColor(R.color.blue_title));
                    FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(25, 0, 25, 30);
                    ageView.setLayoutParams(layoutParams);
                    ageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            animatePanel(SlideDirection.UP);
                            numberPicker = new NumberPickerDialog(activity, new NumberPickerDialog.PickerListener() {
                                @Override
                                public void onAgeSelected(int value) {
                                    animatePanel(SlideDirection.DOWN);
                                    String newValue = String.valueOf(value);
                                    ageView.setText(newValue);
                                    ageView.setTag(true);
                                    // Same 2 to 12 rule as the other child lists, applied to
                                    // leftCounts.
                                    if (finalI <= flightAges.leftCounts.size() && value <= 12 && value >= 2)
                                        flightAges.leftCounts.set(finalI, value);
                                    confirmSelection();
                                }

                                @Override
                                public void onCancelled() {
                                    animatePanel(SlideDirection.DOWN);
                                }

                                @Override
                                public void onClosed() {
                                    animatePanel(SlideDirection.DOWN);
                                }
                            }, flightAges.leftCounts.get(finalI), 0);
                            numberPicker.show();
                            numberPicker.selectValue(flightAges.leftCounts.get(finalI));
                        }
                    });
                    ageViews.add(ageView);
                    childrenFlexbox.addView(ageView);
                }
                for (int i = 0; i < flightAges.rightCounts.size(); i++) {
                    int finalI = i;
                    TextViewFont ageView = createAgeView(activity);
                    // Infant labels start at "0".
                    ageView.setText("0");
                    ageView.setTextColor(activity.getResources().getColor(R.color.blue_title));
                    FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(25, 0, 25, 30);
                    ageView.setLayoutParams(layoutParams);
                    ageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            animatePanel(SlideDirection.UP);
                            numberPicker = new NumberPickerDialog(activity, new NumberPickerDialog.PickerListener() {
                                @Override
                                public void onAgeSelected(int value) {
                                    animatePanel(SlideDirection.DOWN);
                                    String newValue = String.valueOf(value);
                                    ageView.setText(newValue);
                                    ageView.setTag(true);
                                    // Infant ages are stored only when 0 or 1; for example picking
                                    // 3 shows "3" and tags the label but keeps the old entry.
                                    if (finalI <= flightAges.rightCounts.size() && value <= 1 && value >= 0)
                                        flightAges.rightCounts.set(finalI, value);
                                    confirmSelection();
                                }

                                @Override
                                public void onCancelled() {
                                    animatePanel(SlideDirection.DOWN);
                                }

                                @Override
                                public void onClosed() {
                                    animatePanel(SlideDirection.DOWN);
                                }
                            }, flightAges.rightCounts.get(finalI), 1);
                            numberPicker.show();
                            numberPicker.selectValue(flightAges.rightCounts.get(finalI));
                        }
                    });
                    ageViews.add(ageView);
                    // Infant labels go into their own flexbox but are appended to ageViews after
                    // all children, so with two children and one infant the auto-advance order is
                    // child 0, child 1, infant 0.
                    infantsFlexbox.addView(ageView);
                }
                break;
            case 3:
                // Hotel ages follow the same children-only flow as type 8, using the hotel list.
                if (hotelAges.values.size() == 0) {
                    delayMs = 100;
                    return;
                }
                ((TextViewFont) dialog.findViewById(R.id.tv_children)).setVisibility(View.VISIBLE);
                ((LinearLayout) dialog.findViewById(R.id.content_flexbox_children)).setVisibility(View.VISIBLE);

                for (int i = 0; i < hotelAges.values.size(); i++) {
                    int finalI = i;
                    TextViewFont ageView = createAgeView(activity);
                    ageView.setText("2");
                    ageView.setTextColor(activity.getResources().getColor(R.color.blue_title));
                    FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(25, 0, 25, 30);
                    ageView.setLayoutParams(layoutParams);
                    ageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            animatePanel(SlideDirection.UP);
                            numberPicker = new NumberPickerDialog(activity, new NumberPickerDialog.PickerListener() {
                                @Override
                                public void onAgeSelected(int value) {
                                    animatePanel(SlideDirection.DOWN);
                                    String newValue = String.valueOf(value);
                                    ageView.setText(newValue);
                                    ageView.setTag(true);
                                    if (finalI <= hotelAges.values.size() && value <= 12 && value >= 2)
                                        hotelAges.values.set(finalI, value);
                                    confirmSelection();
                                }

                                @Override
                                public void onCancelled() {
                                    animatePanel(SlideDirection.DOWN);
                                }

                                @Override
                                public void onClosed() {
                                    animatePanel(SlideDirection.DOWN);
                                }
                            }, hotelAges.values.get(finalI), 2);
                            numberPicker.show();
                            numberPicker.selectValue(hotelAges.values.get(finalI));
                        }
                    });
                    ageViews.add(ageView);
                    childrenFlexbox.addView(ageView);
                }
                break;
        }
    }

    /**
     * Chooses where animatePanel moves the panel: OPEN and DOWN animate it to rest at 0, UP to the
     * offset from KeyboardUtils.
     */
    public enum SlideDirection {
        UP(100),
        DOWN(-100),
        OPEN(0);

        private int offset;

        SlideDirection(int offset) {
            this.offset = offset;
        }
    }

    /**
     * The dialog is shown first so the panel exists on screen before it is made visible and
     * animated.
     */
    public void show() {
        dialog.show();
        animatePanel(SlideDirection.OPEN);
    }

    public void animatePanel(final SlideDirection direction) {
        // This default is kept only for OPEN: it starts at once and animates from the current
        // position to 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(background, "translationY", 0);
        switch (direction) {
            case OPEN:
                background.setVisibility(View.VISIBLE);
                break;
            case DOWN:
                objectAnimator = ObjectAnimator.ofFloat(background, "translationY", 0);
                // DOWN and UP wait 200 ms, then run for 200 ms, so a slide finishes 400 ms after
                // the call.
                objectAnimator.setStartDelay(200);
                break;
            case UP:
                // ofFloat with one value animates from the current translation to that value, so
                // repeated UP calls do not stack.
                objectAnimator = ObjectAnimator.ofFloat(background, "translationY", KeyboardUtils.getSizeUpInfoValue());
                objectAnimator.setStartDelay(200);
                break;
        }
        objectAnimator.setDuration(200);
        objectAnimator.start();
    }

    /**
     * Any other type posts nothing, so picks there never advance or finish.
     */
    public void confirmSelection() {
        switch (type) {
            case 2:
                // Each call posts its own check, so several picks in quick succession each
                // schedule their own check.
                confirmHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // findUnusedView also clicks the first untagged label, opening its picker;
                        // only the detached finished view passes the tag check below.
                        TextView view = findUnusedView(ageViews);
                        if (FINISHED_TAG.equals(view.getTag())) {
                            // Reached only when every label is tagged; the list is reported, then
                            // both flags are set so the dismiss listener stays silent.
                            animatePanel(SlideDirection.UP);
                            listener.onFlightAgesSelected(flightAges);
                            confirmed = true;
                            completed = true;
                            dialog.dismiss();
                        }
                    }
                }, delayMs);
                break;
            case 3:
                confirmHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TextView view = findUnusedView(ageViews);
                        if (FINISHED_TAG.equals(view.getTag())) {
                            animatePanel(SlideDirection.UP);
                            listener.onHotelAgesSelected(hotelAges);
                            confirmed = true;
                            completed = true;
                            dialog.dismiss();
                        }
                    }
                }, delayMs);
                break;
            case 8:
                confirmHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TextView view = findUnusedView(ageViews);
                        if (FINISHED_TAG.equals(view.getTag())) {
                            animatePanel(SlideDirection.UP);
                            listener.onPersonAgesSelected(personAges);
                            confirmed = true;
                            completed = true;
                            dialog.dismiss();
                        }
                    }
                }, delayMs);
                break;
        }
    }

    /**
     * Walks views in order and stops at the first whose tag is not Boolean.TRUE, performing its
     * click so that label's picker opens; for tags [TRUE, null, TRUE] it clicks the second. An
     * empty list, or one with every tag TRUE, yields the finished view without any click.
     */
    public TextViewFont findUnusedView(ArrayList<TextViewFont> views) {
        for (int i = 0; i < views.size(); i++) {
            TextViewFont t = views.get(i);
            if (!Boolean.TRUE.equals(t.getTag())) {
                t.callOnClick();
                return t;
            }
        }
        // A fresh view that is never attached to a layout; it only carries the finished tag back
        // to the caller.
        TextViewFont finishedView = new TextViewFont(activity);
        finishedView.setTag(FINISHED_TAG);
        return finishedView;
    }

    /**
     * Exactly one of these methods runs per confirm or close path: an ages method on confirm,
     * onBack from the back button, otherwise onDismissed.
     */
    public interface Callback2 {
        /**
         * Notified when the flight passenger ages were confirmed.
         *
         * @param flightAges the passengers whose ages were set
         */
        void onFlightAgesSelected(FlightPassengers flightAges);

        /**
         * Receives the same hotel list passed to the constructor, changed in place by accepted
         * picks.
         */
        void onHotelAgesSelected(ResizableList hotelAges);

        /**
         * Receives the same transfers list passed to the constructor, with accepted ages written
         * into its values.
         */
        void onPersonAgesSelected(TransfersPassengers persons);

        /**
         * Called when the dialog closes without confirm or back, such as a tap outside the panel
         * or the system back key.
         */
        void onDismissed();

        /**
         * Called after the back button closes the dialog, once confirm runnables have been
         * cleared.
         */
        void onBack();
    }
}
