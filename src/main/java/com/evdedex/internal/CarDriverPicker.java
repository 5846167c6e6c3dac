/*
 * Presents a bottom-anchored dialog with two wheels: one lists the names from AppBase.pendingItems
 * and the other lists ages 21 to 78. It reports the outcome through Listener. The constructor
 * builds the window and wires the back and check buttons, and show() must then be called to
 * validate the incoming SearchConfig, fill both wheels, attach the selection listeners and restore
 * the saved selection before displaying. The wheel listeners change the driver field in place, and
 * the check button passes that same object to onNext. Two flags, dismissedByButton and confirmed,
 * let one dismiss listener tell a back press, a confirmation and a cancel apart.
 */
package com.evdedex.internal;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.Travel.DatePickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bottom dialog for choosing the driver's country and age for a car rental.
 */


public final class CarDriverPicker
{
    public Dialog dialog;
    private ImageButton backButton;
    private ImageButton checkButton;
    public DatePickerView countryPicker;
    public DatePickerView agePicker;

    /**
     * Created at the end of the constructor; the button handlers read it only when clicked, by
     * which time it is assigned.
     */
    AnalyticsTracker tracker;

    private Context context;
    Listener listener;
    /**
     * The shared list from AppBase.pendingItems is used as is; createDriver reads element 0, so an
     * empty list makes both the constructor and show() throw IndexOutOfBoundsException.
     */
    final List<CategoryItem> countries;

    /**
     * Holds the current selection; after show() it is the configuration passed in when that was
     * valid, so the wheel listeners modify the caller's object directly.
     */
    SearchConfig driver;

    private boolean initialized = false;
    private ArrayList<String> countryValues;
    private ArrayList<String> ageValues;

    /**
     * Set by the check button so the dismiss listener skips both callbacks; cleared again inside
     * that listener.
     */
    boolean confirmed;
    /**
     * Set by either button before dismiss(); if it is still false at dismissal, the dialog was
     * cancelled some other way, which setCancelable(true) permits.
     */
    boolean dismissedByButton;


    public CarDriverPicker(Context context, Listener listener)
    {
        this.context = context;
        this.listener = listener;
        this.countries = AppBase.pendingItems;
        this.driver = createDriver();

        if(dialog == null)
        {
            this.dialog = new Dialog(this.context, R.style.TravelDialog);
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public final void onDismiss(DialogInterface dialogInterface)
                {
                    // Back path: pressed but not confirmed, so onBack is reported and the flag is
                    // cleared for the next showing.
                    if(dismissedByButton && !confirmed)
                    {
                        CarDriverPicker.this.listener.onBack();
                        dismissedByButton = false;
                        return;
                    }

                    else if(confirmed)
                    {
                        // Confirm path: onNext already ran in the click handler, so only the flags
                        // are reset here.
                        confirmed = false;
                        dismissedByButton = false;
                        return;
                    }

                    // Neither button was used, so the dismissal came from cancelling the dialog.
                    CarDriverPicker.this.listener.onDismiss2();
                }

            });

            this.dialog.setCancelable(true);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window window = this.dialog.getWindow();
            // A transparent window background means only the layout's own drawing is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            this.dialog.setContentView(R.layout.custom_driver_picker);
            window.setGravity(Gravity.BOTTOM);

            WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();

            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Screen width in pixels less 20 pixels, with BOTTOM gravity placing the sheet against
            // the lower edge.
            layoutParams.width = displayMetrics.widthPixels - 20;
            window.setAttributes(layoutParams);
        }

        this.countryPicker = (DatePickerView) dialog.findViewById(R.id.country_pv);
        this.agePicker = (DatePickerView) dialog.findViewById(R.id.age_pv);

        this.backButton = (ImageButton) dialog.findViewById(R.id.back_search);
        this.checkButton = (ImageButton) dialog.findViewById(R.id.check_search);

        this.backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HashMap<String, String> properties = new HashMap<>();
                properties.put("Driver_Information", "Back");
                tracker.trackEvent("MRA_MyRewards_Car_Rental", properties);

                // The flag must be set before dismiss() so the dismiss listener takes the onBack
                // branch.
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
                properties.put("Driver_Information", "Next");
                tracker.trackEvent("MRA_MyRewards_Car_Rental", properties);

                // The listener receives the live driver object; both flags are then set so the
                // following dismissal fires no further callback.
                CarDriverPicker.this.listener.onNext(driver);
                dismissedByButton = true;
                confirmed = true;
                dialog.dismiss();
            }

        });

        this.tracker = new AnalyticsTracker(context);
    }

    /**
     * Creates a driver set to the first country in the list.
     */

    private SearchConfig createDriver()
    {
        // Name and code are copied into a fresh CategoryItem rather than reusing the list element.
        CategoryItem model = new CategoryItem();
        model.name = countries.get(0).name;
        model.code = countries.get(0).code;
        return new SearchConfig(model);
    }

    private void resetDriver()
    {
        driver = createDriver();
    }

    private void populateLists()
    {
        // The lists are created once and cleared on every call, so repeated show() calls rebuild
        // them instead of appending.
        if(ageValues == null) ageValues = new ArrayList<>();
        if(countryValues == null) countryValues = new ArrayList<>();

        ageValues.clear();
        countryValues.clear();

        // The inclusive range gives 58 entries, "21" to "78", the same bounds isValidDriver
        // enforces.
        for(int age = 21; age <= 78; age++)
            ageValues.add(String.valueOf(age));

        final int length = countries.size();
        for(int a = 0; a < length; a++)
            countryValues.add(countries.get(a).name);

        countryPicker.setData(countryValues);
        agePicker.setData(ageValues);

        // Both wheels start at index 0 here; restoreSelection moves them to the saved values
        // afterwards.
        countryPicker.setSelected(0);
        agePicker.setSelected(0);

        updateScrollState();
    }

    private void setListeners()
    {
        countryPicker.setOnSelectListener(new DatePickerView.DateSelectListener()
        {
            @Override
            public final void onSelect(String text)
            {
                // Linear case-insensitive scan; the last match wins, and unmatched text leaves
                // index 0, the first country.
                int selectionIndex = 0;
                for(int i = 0; i < countries.size(); i++)
                {
                    if(text.equalsIgnoreCase(countries.get(i).name))
                        selectionIndex = i;
                }

                CategoryItem model = new CategoryItem();
                model.name = countries.get(selectionIndex).name;
                model.code = countries.get(selectionIndex).code;
                driver.model = model;
            }

        });

        agePicker.setOnSelectListener(new DatePickerView.DateSelectListener()
        {
            @Override
            public final void onSelect(String text)
            {
                // The wheel holds only strings from ageValues, so parseInt sees "21" to "78".
                driver.limit = Integer.parseInt(text);
            }

        });
    }

    private static void animatePulse(View pulseView)
    {
        // Alpha dips from 1 to 0 and back while both scales swell to 1.3 and back, all within 200
        // ms.
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f, 1.0f);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.3f, 1.0f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.3f, 1.0f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(pulseView, alphaHolder, scaleXHolder, scaleYHolder);
        animator.setDuration(200);
        animator.start();
    }

    private void updateScrollState()
    {
        // A wheel with a single entry is locked against scrolling.
        agePicker.setCanScroll(ageValues.size() > 1);
        countryPicker.setCanScroll(countryValues.size() > 1);
    }

    /**
     * Shows the picker with the given driver selected, or with a default
     * driver when the given one is not valid.
     */

    public final void show(SearchConfig configuration)
    {
        SearchConfig activeConfig = configuration;

        if(!isValidDriver(activeConfig))
        {
            activeConfig = createDriver();
        }

        // Order matters: the lists must be filled before restoreSelection looks up indices in
        // countryValues.
        initialized = true;
        resetDriver();

        populateLists();
        setListeners();
        restoreSelection(activeConfig);

        dialog.show();
    }

    private void restoreSelection(SearchConfig configuration)
    {
        if(initialized)
        {
            // From here the listeners edit this object, which is the caller's own instance unless
            // show() substituted a default.
            driver = configuration;

            // The subtracted term is the position of the first element, which is 0, so the index
            // equals the name's position; the third country yields 2, and an absent name yields
            // -1.
            int countryIndex = countryValues.indexOf(driver.model.name) - countryValues.indexOf(countryValues.get(0));
            countryPicker.setSelected(countryIndex);

            animatePulse(countryPicker);

            // Age is selected by its string value rather than by index.
            agePicker.setSelected(String.valueOf(driver.limit));
            animatePulse(agePicker);
        }

        updateScrollState();
    }

    private static boolean isValidDriver(SearchConfig driverRef)
    {
        // These bounds match the age wheel's 21 to 78, so every valid age has an entry to select.
        if(driverRef.limit < 21)      return false;
        if(driverRef.limit > 78)      return false;
        if(driverRef.model == null)   return false;
        if(driverRef.model.code == null) return false;
        if(driverRef.model.name == null) return false;

        return true;
    }

    public interface Listener
    {
        /**
         * Called when the dialog is dismissed without either button.
         */
        void onDismiss2();
        void onBack();
        void onNext(SearchConfig driver);
    }

}
