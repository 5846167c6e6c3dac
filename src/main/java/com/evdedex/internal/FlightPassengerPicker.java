/*
 * Presents a bottom-anchored dialog with three class buttons and wheels for adults, children and
 * infants. The selection lives in the static passengerConfig: baseCount holds adults, the size of
 * leftCounts holds children, the size of rightCounts holds infants, and offset holds the class
 * index. The constructor builds the dialog only for a valid configuration. show() then validates
 * again, derives bounds in captureConfig, fills the wheels, attaches listeners and restores the
 * given configuration. Changing adults rebuilds the child and infant wheels, and changing children
 * rebuilds the infant wheel, so the wheels offer no total above six and no more infants than
 * adults.
 */
package com.evdedex.internal;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;
import com.prilevan.visareward.Widgets.Travel.DatePickerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bottom dialog for choosing the flight class and the number of adults,
 * children and infants.
 */

public final class FlightPassengerPicker
{
    /**
     * Stays false when the constructor rejects its configuration, leaving no dialog; show() also
     * clears it on invalid input, after which every later show() returns immediately.
     */
    public boolean active = false;

    public Dialog dialog;
    private ImageButton backButton;
    private ImageButton checkButton;
    public DatePickerView adultPicker;
    public DatePickerView childPicker;
    public DatePickerView infantPicker;

    /**
     * Static: each construction replaces these with the newest dialog's buttons, and the static
     * selectClass restyles whichever set was assigned last.
     */
    private static ButtonFont economyButton;
    private static ButtonFont businessButton;
    private static ButtonFont firstButton;

    AnalyticsTracker tracker;

    private static Context appContext;
    Listener listener;

    /**
     * captureConfig reads minimum bounds from initialConfig and maximum bounds from maxConfig.
     */
    private FlightPassengers initialConfig;
    private FlightPassengers maxConfig;
    /**
     * Static and shared across instances; captureConfig points it at initialConfig, then
     * restoreSelection at the caller's configuration, which the listeners modify in place.
     */
    static FlightPassengers passengerConfig;

    private int minAdults, minChildren, minInfants;
    private int maxAdults, maxChildren, maxInfants;

    private ArrayList<String> adultValues;
    ArrayList<String> childValues;
    ArrayList<String> infantValues;

    /**
     * populateValues checks these in order and uses the first true one; childrenChanged is forced
     * false when adultsChanged is true, and infantsChanged when childrenChanged is true.
     */
    private boolean adultsChanged, childrenChanged, infantsChanged;

    boolean confirmed;
    boolean dismissedByButton;

    /**
     * The last class index applied by selectClass, matching the handlers: 0 economy, 1 business, 2
     * first.
     */
    public static int selectedClass;

    /**
     * Sets up the dialog only when the given configuration is valid.
     */

    public FlightPassengerPicker(Context context, Listener listener, FlightPassengers configuration)
    {
        // An early return leaves active false and dialog null, so this instance can never be
        // shown.
        if(isValidConfig(configuration) == false)
        {
            return;
        }

        active = true;
        appContext = context;
        this.listener = listener;
        passengerConfig = configuration;

        this.initialConfig = new FlightPassengers(1, 0, 0, 0);
        this.maxConfig = new FlightPassengers(6, 6, 6, 0);

        if(dialog == null)
        {
            this.dialog = new Dialog(appContext, R.style.TravelDialog);
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public final void onDismiss(DialogInterface dialogInterface)
                {
                    // Back press: report onBack once and clear the flag.
                    if(dismissedByButton && !confirmed)
                    {
                        FlightPassengerPicker.this.listener.onBack();
                        dismissedByButton = false;
                        return;
                    }

                    else if(confirmed)
                    {
                        // The confirmation was already reported through onNext in the click
                        // handler; only the flags are reset.
                        confirmed = false;
                        dismissedByButton = false;
                        return;
                    }

                    // Reached when the dialog was cancelled rather than closed by a button.
                    FlightPassengerPicker.this.listener.onDismiss3();
                }

            });

            this.dialog.setCancelable(true);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window window = this.dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            this.dialog.setContentView(R.layout.flight_passenger_picker);
            window.setGravity(Gravity.BOTTOM);

            WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();

            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Screen width less 20 pixels, anchored to the bottom edge.
            layoutParams.width = displayMetrics.widthPixels - 20;
            window.setAttributes(layoutParams);
        }

        economyButton = (ButtonFont) this.dialog.findViewById(R.id.btn_economy);
        businessButton = (ButtonFont) this.dialog.findViewById(R.id.btn_business);
        firstButton = (ButtonFont) this.dialog.findViewById(R.id.btn_first);

        this.adultPicker = (DatePickerView) this.dialog.findViewById(R.id.adult_pv);
        this.childPicker = (DatePickerView) this.dialog.findViewById(R.id.child_pv);
        this.infantPicker = (DatePickerView) this.dialog.findViewById(R.id.infant_pv);

        this.backButton = (ImageButton) this.dialog.findViewById(R.id.back_search);
        this.checkButton = (ImageButton) this.dialog.findViewById(R.id.check_search);

        this.backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HashMap<String, String> properties = new HashMap<>();
                properties.put("Select_Class", "Back");
                tracker.trackEvent("MRA_MyRewards_Flight", properties);

                dismissedByButton = true;
                dialog.dismiss();
            }

        });

        this.checkButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HashMap<String, String> properties = new HashMap<>();
                properties.put("Select_Class", "Next");
                tracker.trackEvent("MRA_MyRewards_Flight", properties);

                // The static configuration object is passed as is; the flags are set before
                // dismiss() so the dismiss listener fires no second callback.
                FlightPassengerPicker.this.listener.onNext(passengerConfig);
                confirmed = true;
                dismissedByButton = true;
                dialog.dismiss();
            }

        });

        economyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectClass(0);
            }

        });

        // Economy is drawn as selected from the start; restoreSelection later restyles all three
        // from the configuration's offset.
        economyButton.setBackground(createClassBackground(true));
        economyButton.setTextColor(appContext.getResources().getColor(R.color.white));

        businessButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectClass(1);
            }

        });

        firstButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectClass(2);
            }

        });

        this.tracker = new AnalyticsTracker(context);
    }

    public static void selectClass(int index)
    {
        // The offset is written for any index, but only 0, 1 and 2 restyle the buttons and update
        // selectedClass. This needs an earlier successful construction, because the buttons and
        // appContext are static and otherwise null.
        passengerConfig.offset = index;

        switch(index)
        {
            case 0:
                selectedClass = 0;

                // The selected button gets the filled blue_title shape with white text; the others
                // get a transparent shape with blue_title text.
                economyButton.setBackground(createClassBackground(true));
                economyButton.setTextColor(appContext.getResources().getColor(R.color.white));
                businessButton.setBackground(createClassBackground(false));
                businessButton.setTextColor(appContext.getResources().getColor(R.color.blue_title));
                firstButton.setBackground(createClassBackground(false));
                firstButton.setTextColor(appContext.getResources().getColor(R.color.blue_title));

                break;
            case 1:
                selectedClass = 1;

                economyButton.setBackground(createClassBackground(false));
                economyButton.setTextColor(appContext.getResources().getColor(R.color.blue_title));
                businessButton.setBackground(createClassBackground(true));
                businessButton.setTextColor(appContext.getResources().getColor(R.color.white));
                firstButton.setBackground(createClassBackground(false));
                firstButton.setTextColor(appContext.getResources().getColor(R.color.blue_title));

                break;
            case 2:
                selectedClass = 2;

                economyButton.setBackground(createClassBackground(false));
                economyButton.setTextColor(appContext.getResources().getColor(R.color.blue_title));
                businessButton.setBackground(createClassBackground(false));
                businessButton.setTextColor(appContext.getResources().getColor(R.color.blue_title));
                firstButton.setBackground(createClassBackground(true));
                firstButton.setTextColor(appContext.getResources().getColor(R.color.white));

                break;
        }
    }

    private void captureConfig()
    {
        // Adults come from baseCount, while children and infants are the sizes of the left and
        // right lists.
        this.minAdults = initialConfig.baseCount;
        this.minChildren = initialConfig.leftCounts.size();
        this.minInfants = initialConfig.rightCounts.size();
        this.maxAdults = maxConfig.baseCount;
        this.maxChildren = maxConfig.leftCounts.size();
        this.maxInfants = maxConfig.rightCounts.size();

        this.adultsChanged = initialConfig.baseCount != maxConfig.baseCount;
        this.childrenChanged = !adultsChanged && (initialConfig.leftCounts.size() != maxConfig.leftCounts.size());
        this.infantsChanged = !childrenChanged && (initialConfig.rightCounts.size() != maxConfig.rightCounts.size());

        // This is replaced by the caller's configuration in restoreSelection before the dialog
        // shows.
        passengerConfig = initialConfig;
    }

    private void populateValues()
    {
        if(adultValues == null) adultValues = new ArrayList<>();
        if(childValues == null) childValues = new ArrayList<>();
        if(infantValues == null) infantValues = new ArrayList<>();

        adultValues.clear();
        childValues.clear();
        infantValues.clear();

        // Adult bounds differ, so adults and children span their full min-to-max ranges. Infants
        // stop at the lower of minimum adults and maximum infants; with minimum adults 1, the list
        // ends at "1".
        if(adultsChanged)
        {
            for(int a = this.minAdults; a <= this.maxAdults; a++)
            {
                adultValues.add(String.valueOf(a));
            }

            for(int b = this.minChildren; b <= this.maxChildren; b++)
            {
                childValues.add(String.valueOf(b));
            }

            for(int c = this.minInfants; c <= Math.min(this.minAdults, this.maxInfants); c++)
            {
                infantValues.add(String.valueOf(c));
            }
        }

        else if(childrenChanged)
        {
            // Adults are fixed at the minimum, and the infant loop runs once, giving only the
            // minimum infant count.
            adultValues.add(String.valueOf(this.minAdults));

            for(int b = this.minChildren; b <= this.maxChildren; b++)
            {
                childValues.add(String.valueOf(b));
            }

            for(int c = this.minInfants; c <= this.minInfants; c++)
            {
                infantValues.add(String.valueOf(c));
            }
        }

        else if(infantsChanged)
        {
            // Only the infant wheel gets a range; adults and children are single fixed entries.
            adultValues.add(String.valueOf(this.minAdults));
            childValues.add(String.valueOf(this.minChildren));

            for(int c = this.minInfants; c <= this.maxInfants; c++)
            {
                infantValues.add(String.valueOf(c));
            }
        }

        // Selections start at index 0; when no flag was set all three lists are empty here, and
        // restoreSelection rebuilds the child and infant lists afterwards.
        adultPicker.setData(adultValues);
        childPicker.setData(childValues);
        infantPicker.setData(infantValues);
        adultPicker.setSelected(0);
        childPicker.setSelected(0);
        infantPicker.setSelected(0);

        updateScrollState();
    }

    private void setListeners()
    {
        adultPicker.setOnSelectListener(new DatePickerView.DateSelectListener()
        {
            @Override
            public final void onSelect(String text)
            {
                // The text is one of the adult strings, so parseInt yields the new adult count.
                passengerConfig.baseCount = Integer.parseInt(text);
                final FlightPassengerPicker picker = FlightPassengerPicker.this;
                picker.childValues.clear();
                final int adultQty = passengerConfig.baseCount;

                // At most six passengers in total
                for(int a = 0; a <= 6 - adultQty; a++)
                {
                    // Example: 4 adults give children "0" to "2", and 6 adults leave only "0".
                    picker.childValues.add(String.valueOf(a));
                }

                // Children are reset to zero so the count matches the selected index 0, and the
                // infant rebuild below starts from zero children.
                passengerConfig.resizeLeft(0);
                picker.childPicker.setData(picker.childValues);
                picker.childPicker.setSelected(0);

                animatePulse(picker.childPicker);

                // The infant wheel is rebuilt 100 ms later through the child picker's message
                // queue, reading the counts as they stand at that moment.
                picker.childPicker.postDelayed(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        picker.infantValues.clear();
                        final int adultQty = passengerConfig.baseCount;
                        final int childQty = passengerConfig.leftCounts.size();
                        // No more infants than adults, and at most six passengers in total
                        final int limit = Math.min(adultQty, 6 - (adultQty + childQty));

                        // Example: 3 adults and 0 children give min(3, 3) = 3, so infants "0" to
                        // "3"; 5 adults give min(5, 1) = 1.
                        for(int a = 0; a <= limit; a++)
                        {
                            picker.infantValues.add(String.valueOf(a));
                        }

                        // Infants are reset to zero to match selection index 0 in the rebuilt
                        // list.
                        passengerConfig.resizeRight(0);
                        picker.infantPicker.setData(picker.infantValues);
                        picker.infantPicker.setCanScroll(picker.infantValues.size() > 1);
                        picker.infantPicker.setSelected(0);

                        animatePulse(picker.infantPicker);
                    }

                }, 100);
            }

        });

        childPicker.setOnSelectListener(new DatePickerView.DateSelectListener()
        {
            @Override
            public final void onSelect(String text)
            {
                // The child list is resized to the chosen count, and any infant choice is
                // discarded below.
                passengerConfig.resizeLeft(Integer.parseInt(text));
                final FlightPassengerPicker picker = FlightPassengerPicker.this;
                picker.infantValues.clear();
                final int adultQty = passengerConfig.baseCount;
                final int childQty = passengerConfig.leftCounts.size();
                // Example: 2 adults and 3 children give min(2, 6 - 5) = 1, so infants "0" and "1";
                // 4 adults and 2 children give 0, one entry and a locked wheel.
                final int limit = Math.min(adultQty, 6 - (adultQty + childQty));

                for(int a = 0; a <= limit; a++)
                {
                    picker.infantValues.add(String.valueOf(a));
                }

                passengerConfig.resizeRight(0);
                picker.infantPicker.setData(picker.infantValues);
                picker.infantPicker.setCanScroll(picker.infantValues.size() > 1);
                picker.infantPicker.setSelected(0);

                animatePulse(picker.infantPicker);
            }

        });

        infantPicker.setOnSelectListener(new DatePickerView.DateSelectListener()
        {
            @Override
            public final void onSelect(String text)
            {
                // Only the infant count changes; the other wheels stay as they are.
                passengerConfig.resizeRight(Integer.parseInt(text));
            }

        });
    }

    static void animatePulse(View pulseView)
    {
        // The same 200 ms pulse is used after a dependent wheel is rebuilt: fade out and grow to
        // 1.3, then return.
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f, 1.0f);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.3f, 1.0f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.3f, 1.0f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(pulseView, alphaHolder, scaleXHolder, scaleYHolder);
        animator.setDuration(200);
        animator.start();
    }

    private void updateScrollState()
    {
        // Wheels with a single entry cannot scroll.
        infantPicker.setCanScroll(infantValues.size() > 1);
        childPicker.setCanScroll(childValues.size() > 1);
        adultPicker.setCanScroll(adultValues.size() > 1);
    }

    /**
     * Shows the picker for the given configuration; an invalid configuration
     * deactivates the picker.
     */

    public final void show(FlightPassengers configuration)
    {
        // Once deactivated, by the constructor or an earlier invalid call, the picker never shows
        // again.
        if(active == false) return;

        if(isValidConfig(configuration) == false)
        {
            active = false;
            return;
        }

        // Returns without showing when initialConfig's totalCount() exceeds maxConfig's.
        if(this.initialConfig.totalCount() > this.maxConfig.totalCount())
        {
            return;
        }

        active = true;
        // Order matters: captureConfig sets the bounds populateValues needs, and restoreSelection
        // indexes into the lists populateValues built.
        captureConfig();

        populateValues();
        setListeners();
        restoreSelection(configuration);

        dialog.show();
    }

    private void restoreSelection(FlightPassengers configuration)
    {
        if(active == false) return;

        // From here the listeners change the caller's configuration object directly.
        passengerConfig = configuration;
        selectClass(passengerConfig.offset);

        // The index is the count minus one, matching an adult list that starts at "1"; 3 adults
        // selects the third entry.
        adultPicker.setSelected(passengerConfig.baseCount - 1);
        childValues.clear();
        int adultQty = passengerConfig.baseCount;

        // The child list is recomputed from the restored adults and starts at "0", so the child
        // count is also the index passed below.
        for(int a = 0; a <= 6 - adultQty; a++)
        {
            childValues.add(String.valueOf(a));
        }

        childPicker.setData(childValues);
        childPicker.setSelected(passengerConfig.leftCounts.size());

        animatePulse(childPicker);

        infantValues.clear();
        final int childQty = passengerConfig.leftCounts.size();
        // This uses the same limit as the listeners: 2 adults and 1 child give min(2, 3) = 2, so
        // infants "0" to "2".
        final int infantQty = Math.min(adultQty, 6 - (adultQty + childQty));

        for(int i = 0; i <= infantQty; i++)
        {
            infantValues.add(String.valueOf(i));
        }

        infantPicker.setData(infantValues);
        // The infant list starts at "0", so the count doubles as the index.
        infantPicker.setSelected(passengerConfig.rightCounts.size());

        animatePulse(infantPicker);

        updateScrollState();
    }

    private static GradientDrawable createClassBackground(boolean active)
    {
        GradientDrawable shape = new GradientDrawable();
        // Shape 0 is GradientDrawable.RECTANGLE, and the corners use the radius from
        // KeyboardUtils.dpToPx.
        shape.setShape(0);
        shape.setColor(appContext.getResources().getColor(active ? R.color.blue_title : R.color.transparent));
        shape.setCornerRadius(KeyboardUtils.dpToPx(appContext));

        return shape;
    }

    /**
     * A configuration is valid with one to six adults, at most six passengers
     * in total and a class index between 0 and 2.
     */

    private static boolean isValidConfig(FlightPassengers configuration)
    {
        // Null is rejected before any field is read.
        if(configuration == null)                return false;

        if(configuration.baseCount <= 0)         return false;
        if(configuration.baseCount > 6)          return false;

        // Example: 3 adults, 2 children and 2 infants sum to 7 and are rejected.
        int matrixSum = configuration.baseCount + configuration.leftCounts.size() + configuration.rightCounts.size();
        if(matrixSum > 6)               return false;

        // The offset must name one of the three class buttons handled by selectClass.
        if(configuration.offset < 0)             return false;
        if(configuration.offset > 2)             return false;

        return true;
    }

    public interface Listener
    {
        /**
         * Called when the dialog closes without either button being pressed.
         */
        void onDismiss3();
        void onBack();
        void onNext(FlightPassengers flightPassengersInfo);
    }

}
