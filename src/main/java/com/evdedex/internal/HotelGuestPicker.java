/*
 * Collects adult, child and infant counts for a hotel search in a bottom dialog of three wheels,
 * and reports them through GuestPickerListener. The constructor builds the dialog and its back and
 * check buttons once. Each show call then validates the given list, loads min and max counts,
 * fills the wheels, attaches wheel listeners and selects the given counts before displaying. Wheel
 * listeners write straight into the shared guests list, and choosing an adult count rebuilds the
 * child and infant wheels from it. The navigated and confirmed flags set by the buttons let the
 * dismiss handler choose between onBack, a quiet close after onConfirm, and onCancel.
 */
package com.evdedex.internal;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.Travel.DatePickerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bottom-anchored dialog with three wheels. The code uses ResizableList.dimension as the adult
 * count, values.size() as the child count and capacity as the infant count. Each wheel's selected
 * index must line up with the first value in its list.
 */
public final class HotelGuestPicker {

    GuestPickerListener listener;
    AnalyticsTracker tracker;
    public Dialog dialog;
    public DatePickerView adultPicker;
    public DatePickerView childPicker;
    public DatePickerView infantPicker;
    /**
     * Set by the back and check buttons before dismissing, so the dismiss handler can tell a
     * button close from a cancel; confirmed also marks that onConfirm already ran.
     */
    boolean navigated;
    boolean confirmed;
    /**
     * Counts being edited; the wheel listeners write into whichever list this field holds when
     * they fire, which after show is the list passed to show.
     */
    ResizableList guests;
    int maxChildren;
    ArrayList<String> childItems;
    ArrayList<String> infantItems;
    private ArrayList<String> adultItems;
    private int minInfants;
    private int minChildren;
    private int minAdults;
    private int maxInfants;
    private int maxAdults;
    /**
     * Stays false when the constructor's list fails isValid, and show sets it false for good once
     * given an invalid list, after which show does nothing.
     */
    public boolean enabled = false;
    private ImageButton backButton;
    private ImageButton checkButton;
    private Context context;
    private ResizableList defaultSelection;
    private ResizableList limits;

    public HotelGuestPicker(Context context, final GuestPickerListener listener, ResizableList defaultSelection) {

        // Invalid input leaves the dialog, wheels and buttons unbuilt.
        if (isValid(defaultSelection)) {

            this.enabled = true;
            this.context = context;
            this.listener = listener;
            this.guests = defaultSelection;
            // The field, not the parameter, gets the fixed minimums of 1 adult, 0 children and 1
            // infant that loadLimits reads; the parameter only seeds guests.
            this.defaultSelection = new ResizableList(1, 0, 1);
            // Maximums read by loadLimits: 7 adults, 7 children, 4 infants.
            this.limits = new ResizableList(7, 7, 4);
            if (this.dialog == null) {
                this.dialog = new Dialog(this.context, R.style.TravelDialog);
                this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Back sets navigated without confirmed, so it reports onBack; check sets
                        // both and has already called onConfirm, so only the flags are reset; any
                        // other dismissal, such as cancelling the dialog, reports onCancel.
                        if (navigated && !confirmed) {
                            listener.onBack();
                            navigated = false;
                        } else if (confirmed) {
                            confirmed = false;
                            navigated = false;
                        } else {
                            listener.onCancel();
                        }
                    }
                });
                this.dialog.setCancelable(true);
                // Must come before setContentView, because Android rejects window features
                // requested after content is added.
                this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Window window = this.dialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                this.dialog.setContentView(R.layout.custom_guest_picker);
                window.setGravity(Gravity.BOTTOM);
                WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                WindowManager.LayoutParams lp = window.getAttributes();
                // Full screen width less 20 pixels, anchored to the bottom by the gravity set
                // above.
                lp.width = metrics.widthPixels - 20;
                window.setAttributes(lp);
            }

            this.adultPicker = dialog.findViewById(R.id.adult_pv);
            this.childPicker = dialog.findViewById(R.id.child_pv);
            this.infantPicker = dialog.findViewById(R.id.infant_pv);
            this.backButton = dialog.findViewById(R.id.back_search);
            this.checkButton = dialog.findViewById(R.id.check_search);
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> item = new HashMap<>();
                    item.put("Select_Guests_And_Rooms", "Back");
                    tracker.trackEvent("MRA_MyRewards_Hotel_Room", item);

                    navigated = true;
                    dialog.dismiss();
                }
            });
            this.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> item = new HashMap<>();
                    item.put("Select_Guests_And_Rooms", "Next");
                    tracker.trackEvent("MRA_MyRewards_Hotel_Room", item);

                    // onConfirm runs before dismiss and receives the same list object the wheels
                    // edited, so the listener sees the final counts.
                    listener.onConfirm(guests);
                    confirmed = true;
                    navigated = true;
                    dialog.dismiss();
                }
            });
            // The button listeners read tracker only when clicked, so assigning it after they are
            // attached still gives them a tracker.
            this.tracker = new AnalyticsTracker(context);
        }

    }

    private void loadLimits() {

        // Reads minimums from the fixed default list and maximums from limits, using the class's
        // field-to-count mapping; guests points at the default list until applySelection replaces
        // it.
        this.minAdults = defaultSelection.dimension;
        this.minChildren = defaultSelection.values.size();
        this.minInfants = defaultSelection.capacity;
        this.maxAdults = limits.dimension;
        this.maxChildren = limits.values.size();
        this.maxInfants = limits.capacity;
        this.guests = defaultSelection;

    }

    private void populateLists() {
        if (this.adultItems == null) {
            this.adultItems = new ArrayList<>();
        }
        if (this.childItems == null) {
            this.childItems = new ArrayList<>();
        }
        if (this.infantItems == null) {
            this.infantItems = new ArrayList<>();
        }
        this.adultItems.clear();
        this.childItems.clear();
        this.infantItems.clear();
        for (int i = this.minAdults; i <= this.maxAdults; i++) {
            this.adultItems.add(String.valueOf(i));
        }
        for (int i = this.minChildren; i <= this.maxChildren; i++) {
            this.childItems.add(String.valueOf(i));
        }
        // The first infant range runs from the minimum infants to the minimum adults capped at 4;
        // with the defaults that is just 1, so this wheel starts locked until applySelection
        // rebuilds it from the real adult count.
        for (int i = this.minInfants; i <= (Math.min(this.minAdults, 4)); i++) {
            this.infantItems.add(String.valueOf(i));
        }
        this.adultPicker.setData(this.adultItems);
        this.childPicker.setData(this.childItems);
        this.infantPicker.setData(this.infantItems);
        // Index 0 is each list's minimum.
        this.adultPicker.setSelected(0);
        this.childPicker.setSelected(0);
        this.infantPicker.setSelected(0);
        updateScrollability();
    }

    private void setListeners() {
        this.adultPicker.setOnSelectListener(new DatePickerView.DateSelectListener() {
            @Override
            public void onSelect(String text) {
                guests.dimension = Integer.parseInt(text);

                //update childPicker
                childItems.clear();
                int adultCount = guests.dimension;
                // Allows up to 7 children per adult, capped by maxChildren; with the cap at 7,
                // even 1 adult gives 0..7.
                for (int i = 0; i <= Math.min((adultCount * 7), maxChildren); i++) {
                    childItems.add(String.valueOf(i));
                }
                // The child count resets to 0 to match the wheel's new selection at index 0.
                guests.resize(0);
                childPicker.setData(childItems);
                childPicker.setSelected(0);
                bounce(childPicker);

                //update infantPicker
                infantItems.clear();
                int adults = guests.dimension;
                // At least one infant per 7 adults and at most one per adult, up to 4: 2 adults
                // give 1..2, 5 adults give 1..4.
                for (int i = (int) Math.ceil(adults / 7.0); i <= Math.min(adults, 4); i++) {
                    infantItems.add(String.valueOf(i));
                }
                // The stored infant count follows the first entry, which the wheel selects next.
                guests.capacity = Integer.parseInt(infantItems.get(0));
                infantPicker.setData(infantItems);
                infantPicker.setSelected(0);
                bounce(infantPicker);
                updateScrollability();

            }
        });
        this.childPicker.setOnSelectListener(new DatePickerView.DateSelectListener() {
            @Override
            public void onSelect(String i) {
                // The child count is held as the size of values, so the wheel's number is passed
                // to resize.
                guests.resize(Integer.parseInt(i));
            }
        });
        this.infantPicker.setOnSelectListener(new DatePickerView.DateSelectListener() {
            @Override
            public void onSelect(String i) {
                guests.capacity = Integer.parseInt(i);
            }
        });
    }

    static void bounce(View v) {
        // Grows to 130% and back while fading out and in over 200 ms, signalling that a wheel's
        // options changed.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f, 1f);
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 1f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder (v, pvhAlpha, pvhX, pvhY);
        animator.setDuration(200).start();
    }

    final void updateScrollability() {
        // A wheel with one option is locked, for example the infant wheel when 1 adult allows only
        // 1.
        infantPicker.setCanScroll(infantItems.size() > 1);
        childPicker.setCanScroll(childItems.size() > 1);
        adultPicker.setCanScroll(adultItems.size() > 1);
    }

    public final void show(ResizableList guests) {

        if (this.enabled) {

            // Failing validation here disables all later show calls, since nothing sets enabled
            // back to true.
            this.enabled = isValid(guests);

            if (this.enabled) {
                // Order matters: populateLists needs the limits, and applySelection indexes into
                // the lists populateLists filled.
                loadLimits();
                populateLists();
                setListeners();
                applySelection(guests);

                this.dialog.show();
            }
        }


    }

    private void applySelection(ResizableList guests) {

        if (this.enabled) {
            // After this, the wheel listeners edit the caller's list; the adult index is count - 1
            // because the adult list starts at 1.
            this.guests = guests;
            //update adultPicker
            this.adultPicker.setSelected(this.guests.dimension - 1);

            //update childPicker
            this.childItems.clear();
            int adultCount = this.guests.dimension;
            for (int i = 0; i <= Math.min((adultCount * 7), this.maxChildren); i++) {
                this.childItems.add(String.valueOf(i));
            }

            childPicker.setData(this.childItems);
            // The child list starts at 0, so the child count is its own index.
            childPicker.setSelected(this.guests.values.size());
            bounce(childPicker);

            //update infantPicker
            this.infantItems.clear();
            for (int i = (int) Math.ceil(adultCount / 7f); i <= Math.min(adultCount, 4); i++) {
                this.infantItems.add(String.valueOf(i));
            }
            infantPicker.setData(this.infantItems);
            // The infant list starts at 1 for 1..7 adults, so index = count - 1, capped at the
            // last entry, and the stored count follows the selected entry.
            int infantIndex = Math.min(this.guests.capacity - 1, this.infantItems.size() - 1);
            // With 2 adults and 3 infants stored, the list is 1..2 and the index is min(2, 1) = 1,
            // so the count drops to 2.
            this.guests.capacity = Integer.parseInt(this.infantItems.get(infantIndex));
            infantPicker.setSelected(infantIndex);
            bounce(infantPicker);
            updateScrollability();
        }


    }

    /**
     * Accepts 1..7 adults, 0..7 children and 1..4 infants, the same bounds as the limits, and
     * rejects null.
     */
    private static boolean isValid(ResizableList guests) {
        if (guests == null) {
            return false;
        }
        if (guests.dimension <= 0 || guests.dimension > 7) {
            return false;
        }
        if (guests.values.size() < 0 || guests.values.size() > 7) {
            return false;
        }
        if (guests.capacity <= 0 || guests.capacity > 4) {
            return false;
        }
        return true;
    }

    /**
     * onConfirm gets the edited list from the check button, onBack follows the back button, and
     * onCancel follows any other close.
     */
    public interface GuestPickerListener {
        void onBack();

        void onConfirm(ResizableList guests);

        void onCancel();
    }
}
