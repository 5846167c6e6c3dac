/*
 * Runs a bottom-anchored search dialog in which the user types a place or activity, picks one
 * suggestion, and the result goes back through SearchDialogCallback as a choice, a back press or a
 * plain dismissal. The mode given at construction picks the prompt, hint, icon, analytics labels
 * and search section. open or openWithOrigin shows the dialog, fills the field and list from a
 * starting value and binds the text listeners once. Typing three or more non-blank characters
 * either replays a cached list or starts a request, and fetchSuggestions caches the answer and
 * passes it to the SuggestionAdapter. Row clicks and the check button both end in selectItem.
 */
package com.evdedex.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.EditTextFont;
import com.prilevan.visareward.Widgets.TextViewFont;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Receives row clicks from its own SuggestionAdapter through onItemClicked.
 */
public final class SearchDialog implements SuggestionAdapter.ItemClickListener {
    // 1/2: flight origin/destination, 3: hotel city, 4: activity,
    // 5/6: car rental pick-up/drop-off, 7/8: concierge origin/destination
    int mode;
    public Dialog dialog;
    public Activity activity;
    /**
     * Gets at most one of onBackSelected or onDismissed per dismissal, and none when the dismissal
     * is suppressed.
     */
    public SearchDialogCallback listener;
    private TextViewFont descriptionView;
    EditTextFont searchField;
    /**
     * Last value passed to open, openWithOrigin or selectItem. The check button accepts it only if
     * its name is cached and the field text equals its value.
     */
    NameValue selectedItem;
    /**
     * Set only by openWithOrigin. selectItem refuses a pick whose name equals this one's, except
     * in mode 6, and open leaves it unchanged.
     */
    private NameValue originItem;
    private SuggestionAdapter adapter;
    /**
     * Replaced with a fresh request for every uncached query, and fetchSuggestions sends whichever
     * request is stored here.
     */
    RequestTemplate searchTask;
    public boolean backPressed;
    private RecyclerView suggestionList;
    private ImageButton backButton;
    private ImageButton checkButton;
    /**
     * Guards bindSearchListeners so that reopening the dialog does not add a second TextWatcher,
     * since addTextChangedListener adds listeners rather than replacing them.
     */
    private boolean searchListenersBound;
    /**
     * The query whose results may be shown, and updateResults drops answers for any other query.
     * Holds the untrimmed field text or the opening item's value.
     */
    String currentQuery = "";
    /**
     * Its intrinsic width sets how far from the right edge a tap clears the field.
     */
    Drawable clearIcon;
    // UI States:
    public boolean dismissSuppressed;
    /**
     * Maps the raw field text to the suggestions for it. Entries are added and overwritten but
     * never removed here, so a repeated query skips the network, and containsItem scans every
     * entry.
     */
    LinkedHashMap<String, List<? extends NameValue>> resultsCache = new LinkedHashMap<String, List<? extends NameValue>>();
    /**
     * Overwritten with the step label before each back or next event.
     */
    String analyticsKey = "";
    AnalyticsTracker tracker;

    /**
     * Implemented by the opener to learn how the dialog ended.
     */
    public interface SearchDialogCallback {
        void onBackSelected();

        void onDismissed();

        void onItemChosen(NameValue item);

        void onKeyboardToggled(boolean open);
    }

    /**
     * Builds and styles the window, fills in the mode's texts and wires up the buttons and list.
     * Nothing shows until open or openWithOrigin is called.
     */
    public SearchDialog(Activity activity, SearchDialogCallback callback, int mode) {
        this.activity = activity;
        this.listener = callback;
        this.mode = mode;
        this.dialog = new Dialog(this.activity, R.style.TravelDialog);
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A back press counts only when no suppression is pending. The flag is reset so
                // that a later system-back or outside-touch dismissal reports onDismissed.
                if (backPressed && !dismissSuppressed) {
                    listener.onBackSelected();
                    backPressed = false;
                } else if (dismissSuppressed) {
                    dismissSuppressed = false;
                    backPressed = false;
                } else {
                    // Reached by plain dismissals, such as the system back key or a touch outside,
                    // which setCancelable(true) allows.
                    listener.onDismissed();
                }
            }
        });
        this.dialog.setCancelable(true);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.dialog.getWindow();
        // The transparent window background lets the layout's own shape show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.setContentView(R.layout.custom_search_view);
        window.setGravity(Gravity.BOTTOM);
        // Screen width in pixels comes from the default display's metrics.
        WindowManager wm = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        // Window width is the screen width minus the padding dimension:
        WindowManager.LayoutParams params = window.getAttributes();
        // The dimension is read as a raw float and truncated to pixels. For example, a 1080 px
        // wide screen and a value of 40.0 give a window 1040 px wide.
        TypedValue padding = new TypedValue();
        AppBase.getInstance().getResources().getValue(R.dimen.padding, padding, true);
        float paddingFactor = padding.getFloat();
        params.width = displaymetrics.widthPixels - (int) paddingFactor;
        window.setAttributes(params);
        this.descriptionView = (TextViewFont) dialog.findViewById(R.id.text_description);
        this.searchField = (EditTextFont) dialog.findViewById(R.id.et_search);
        ImageView searchViewIcon = (ImageView) dialog.findViewById(R.id.search_view_icon);
        // Modes outside 1 to 8 keep the layout's default text, hint and icon, and modes 5 to 8 all
        // use the concierge icon.
        switch (mode) {
            case 1:
                this.descriptionView.setText(this.activity.getResources().getText(R.string.flight_departure_question));
                this.searchField.setHint(this.activity.getString(R.string.flight_search_hint));
                searchViewIcon.setImageDrawable(this.activity.getDrawable(R.drawable.icon_round_trip_native));
                break;
            case 2:
                this.descriptionView.setText(this.activity.getResources().getText(R.string.flight_arrival_question));
                this.searchField.setHint(this.activity.getString(R.string.flight_search_hint));
                searchViewIcon.setImageDrawable(this.activity.getDrawable(R.drawable.icon_flights_back));
                break;
            case 3:
                this.descriptionView.setText(this.activity.getResources().getText(R.string.city_hotels));
                this.searchField.setHint(this.activity.getString(R.string.hotel_activity_search_hint));
                searchViewIcon.setImageDrawable(this.activity.getDrawable(R.drawable.icon_hotels_native));
                break;
            case 4:
                this.descriptionView.setText(this.activity.getResources().getText(R.string.city_concierge));
                this.searchField.setHint(this.activity.getString(R.string.hint_activity));
                searchViewIcon.setImageDrawable(this.activity.getDrawable(R.drawable.icon_concierge_native));
                break;
            case 5:
                this.descriptionView.setText(this.activity.getResources().getText(R.string.pick_location));
                this.searchField.setHint(this.activity.getString(R.string.hint_activity_rental));
                searchViewIcon.setImageDrawable(this.activity.getDrawable(R.drawable.icon_concierge_native));
                break;
            case 6:
                this.descriptionView.setText(this.activity.getResources().getText(R.string.drop_location));
                this.searchField.setHint(this.activity.getString(R.string.hint_transfer));
                searchViewIcon.setImageDrawable(this.activity.getDrawable(R.drawable.icon_concierge_native));
                break;
            case 7:
                this.descriptionView.setText(this.activity.getResources().getText(R.string.flight_departure_question));
                this.searchField.setHint(this.activity.getString(R.string.hint_activity));
                searchViewIcon.setImageDrawable(this.activity.getDrawable(R.drawable.icon_concierge_native));
                break;
            case 8:
                this.descriptionView.setText(this.activity.getResources().getText(R.string.flight_arrival_question));
                this.searchField.setHint(this.activity.getString(R.string.hint_activity));
                searchViewIcon.setImageDrawable(this.activity.getDrawable(R.drawable.icon_concierge_native));
                break;
        }
        this.backButton = (ImageButton) dialog.findViewById(R.id.back_search);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only modes 1 to 6 log a back event, each with the step label as key and Back as
                // value.
                switch (SearchDialog.this.mode) {
                    case 1:
                        analyticsKey = "Select_Your_Origin";
                        final HashMap<String, String> eventLabelSpo = new HashMap<String, String>();
                        eventLabelSpo.put(analyticsKey, "Back");

                        tracker.trackEvent("MRA_MyRewards_Flight", eventLabelSpo);
                        break;
                    case 2:
                        analyticsKey = "Select_Your_Destination";
                        final HashMap<String, String> eventLabelSpd = new HashMap<String, String>();
                        eventLabelSpd.put(analyticsKey, "Back");

                        tracker.trackEvent("MRA_MyRewards_Flight", eventLabelSpd);break;
                    case 3:

                        analyticsKey = "Select_City";
                        final HashMap<String, String> eventLabelSc = new HashMap<String, String>();
                        eventLabelSc.put(analyticsKey, "Back");

                        tracker.trackEvent("MRA_MyRewards_Hotel_Room", eventLabelSc);

                        break;
                    case 4:
                        analyticsKey = "Select_Activity";
                        final HashMap<String, String> eventLabelSa = new HashMap<String, String>();
                        eventLabelSa.put(analyticsKey, "Back");

                        tracker.trackEvent("MRA_MyRewards_Activity", eventLabelSa);
                        break;
                    case 5:
                        analyticsKey = "Select_Your_Pick_Up_Location";
                        final HashMap<String, String> eventLabelRentOri = new HashMap<String, String>();
                        eventLabelRentOri.put(analyticsKey, "Back");

                        tracker.trackEvent("MRA_MyRewards_Car_Rental", eventLabelRentOri);
                        break;
                    case 6:
                        analyticsKey = "Select_Your_Drop_Off_Location";
                        final HashMap<String, String> eventLabelRentDest = new HashMap<String, String>();
                        eventLabelRentDest.put(analyticsKey, "Back");

                        tracker.trackEvent("MRA_MyRewards_Car_Rental", eventLabelRentDest);
                        break;
                }
                // The keyboard is hidden before dismiss, while the dialog window's token is still
                // valid.
                setKeyboardVisible(false);
                // This is set before dismiss() so the dismiss listener sees it and reports
                // onBackSelected once.
                backPressed = true;
                dialog.dismiss();
            }
        });
        this.checkButton = (ImageButton) dialog.findViewById(R.id.check_search);
        this.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming needs a cached suggestion with the same name, compared without case,
                // and field text exactly equal to that item's value. For example, field Rome with
                // selected value Rome passes, while field Rom shows travel_error_no_model_found.
                if (containsItem(selectedItem)) {
                    if (searchField.getText().toString().equals(selectedItem.getValue())) {
                        selectItem(selectedItem);
                    } else {
                        showError(R.string.travel_error_no_model_found);
                    }
                } else {
                    // Reached when nothing is selected or when the selected name never came back
                    // from a search.
                    showError(R.string.travel_error_no_location_specified);
                }

            }
        });
        suggestionList = (RecyclerView) dialog.findViewById(R.id.rv_search_suggestion);
        // A vertical list that always reports it can scroll vertically.
        LinearLayoutManager lmLayoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        // Spacing follows the layout manager's orientation.
        suggestionList.addItemDecoration(new SpacingDecoration(this.suggestionList.getContext(), lmLayoutManager.getOrientation()));
        suggestionList.setLayoutManager(lmLayoutManager);
        // The tracker is created at the end of the constructor, before any click can run, so the
        // button handlers can use it.
        tracker = new AnalyticsTracker(this.activity);

    }

    /**
     * Shows the dialog, asks for the keyboard and fills field and list from initialValue, which
     * may be null for an empty start. An origin set by an earlier openWithOrigin stays in force.
     */
    public final void open(NameValue initialValue) {
        this.selectedItem = initialValue;
        this.dialog.show();
        setKeyboardVisible(true);
        pickerItemChanged(initialValue);
    }

    /**
     * Works like open but also stores the origin that selectItem compares picks against. For
     * example, an origin named Madrid blocks picking Madrid again.
     */
    public final void openWithOrigin(NameValue initialValue, NameValue originItem) {
        this.originItem = originItem;
        this.selectedItem = initialValue;
        this.dialog.show();
        setKeyboardVisible(true);
        pickerItemChanged(selectedItem);
    }

    // UI Updates:
    final void setKeyboardVisible(boolean visible) {
        // Showing only sets the dialog window's soft input mode, so the keyboard appears as the
        // window takes focus. Hiding acts at once through InputMethodManager using the decor
        // view's token.
        if (visible) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Fills cache, list and field from item. A null item becomes an empty placeholder, which adds
     * no cache entry and leaves the list empty.
     */
    private void pickerItemChanged(NameValue item) {
        if (item == null) {
            item = new SearchResultItem();
            item.setValue("");
            item.setName("");
        }
        this.currentQuery = item.getValue() == null ? "" : item.getValue();
        // For example, opening with value Paris and no cached entry stores [item] under Paris, so
        // the list shows that one row before any search.
        if (this.resultsCache.get(this.currentQuery) == null && !"".equals(currentQuery)) { // Hydrate immediately with initial value from parent View
            List list = new ArrayList();
            list.add(item);
            this.resultsCache.put(this.currentQuery, list);
        } else if (containsItem(item)) {
            List list = new ArrayList();
            list.add(item);
            this.resultsCache.put(item.getValue(), list);
        }
        // A fresh adapter for each opening. A null lookup gives it an empty list.
        this.adapter = new SuggestionAdapter(resultsCache.get(this.currentQuery), this);
        suggestionList.setAdapter(adapter);

        // On the first opening this setText runs before the watcher exists, so it starts no
        // search. On later openings the bound watcher sees it and, for three or more characters,
        // replays or fetches results.
        this.searchField.setText(item.getValue());

        this.bindSearchListeners();
    }

    private void bindSearchListeners() {
        if (this.searchListenersBound) {
            return;
        }
        this.searchListenersBound = true;
        this.searchField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable. Without one, the
                // touch is left alone.
                final int DRAWABLE_RIGHT = 2;

                if (searchField.getCompoundDrawables()[DRAWABLE_RIGHT] == null) {
                    return false;
                }

                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                // Only a finger lifted in the icon's strip at the right edge clears the text. For
                // example, width 600, right padding 20 and icon 48 mean x must be above 532.
                if (event.getX() > searchField.getWidth() - searchField.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                    searchField.setText("");
                }

                // Always returns false, so the EditText still handles the touch itself, moving the
                // cursor and taking focus.
                return false;
            }
        });

        // Any focus change, gained or lost, rebuilds the compound drawables without the right-hand
        // one and keeps left, top and bottom.
        this.searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                Drawable iconLeft, iconTop, iconBottom;
                int leftId = 0, topId = 1, bottomId = 3;
                Drawable[] drawables = searchField.getCompoundDrawables();
                iconLeft = drawables[leftId];
                iconTop = drawables[topId];
                iconBottom = drawables[bottomId];
                searchField.getText().toString().equals("");
                searchField.setCompoundDrawables(iconLeft, iconTop, null, iconBottom);
            }
        });


        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Background and text colour switch between the active and inactive styles
                // depending on whether the field holds any text.
                if (!searchField.getText().toString().isEmpty()) {
                    searchField.setBackground(activity.getResources().getDrawable(R.drawable.round_corner_gray_active));
                    searchField.setTextColor(activity.getResources().getColor(R.color.text_color_active));
                } else {
                    searchField.setBackground(activity.getResources().getDrawable(R.drawable.round_corner_gray_inactive));
                    searchField.setTextColor(activity.getResources().getColor(R.color.text_color_inactive));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed length gates the search: ' ab ' counts 2 and does nothing, while
                // 'lon' searches. The untrimmed text is still the query and cache key, so 'lon'
                // and 'lon ' are separate entries.
                boolean isAtLeastThreeChars = s != null && (s.toString().trim()).length() >= 3;
                if (isAtLeastThreeChars) {
                    // Recorded before any request, so updateResults can tell a late answer for an
                    // older query from the current one.
                    currentQuery = s.toString();
                    String query = s.toString();
                    if (KeyboardUtils.isNotEmpty(query)) {
                        // An uncached query starts a request whose section follows the mode:
                        // flights for 1, 2, 7 and 8, hotels for 3, services for 4, and rentacar
                        // for 5 and 6.
                        if (!resultsCache.containsKey(query)) {
                            switch (mode) {
                                case 1:
                                    searchTask = new SectionSearchRequest(activity, query, "flights");
                                    fetchSuggestions(query);
                                    break;
                                case 2:
                                    searchTask = new SectionSearchRequest(activity, query, "flights");
                                    fetchSuggestions(query);
                                    break;
                                case 3:
                                    searchTask = new SectionSearchRequest(activity, query, "hotels");
                                    fetchSuggestions(query);
                                    break;

                                case 4:
                                    searchTask = new SectionSearchRequest(activity, query, "services");
                                    fetchSuggestions(query);
                                    break;

                                case 5:
                                    searchTask = new SectionSearchRequest(activity, query, "rentacar");
                                    fetchSuggestions(query);
                                    break;
                                case 6:
                                    searchTask = new SectionSearchRequest(activity, query, "rentacar");
                                    fetchSuggestions(query);
                                    break;
                                case 7:
                                    searchTask = new SectionSearchRequest(activity, query, "flights");
                                    fetchSuggestions(query);
                                    break;
                                case 8:
                                    searchTask = new SectionSearchRequest(activity, query, "flights");
                                    fetchSuggestions(query);
                                    break;
                            }
                        } else {
                            // A cached query replays its stored list without a request.
                            if (resultsCache.get(query) != null) {
                                updateResults(query);
                            }

                        }

                    } else {
                        // Reached when KeyboardUtils.isNotEmpty returns false for the query.
                        showError(R.string.travel_error_no_location_specified);
                    }
                }
            }
        });
    }

    // SELECT ITEM TO GO BACK to the main screen
    final void selectItem(NameValue item) {
        // Modes 1 to 6 log a Next event with the step label as key, even when the pick is then
        // refused below.
        switch (mode) {
            case 1:
                analyticsKey = "Select_Your_Origin";
                final HashMap<String, String> eventLabelSpo = new HashMap<String, String>();
                eventLabelSpo.put(analyticsKey, "Next");

                tracker.trackEvent("MRA_MyRewards_Flight", eventLabelSpo);break;
            case 2:
                analyticsKey = "Select_Your_Destination";
                final HashMap<String, String> eventLabelSpd = new HashMap<String, String>();
                eventLabelSpd.put(analyticsKey, "Next");

                tracker.trackEvent("MRA_MyRewards_Flight", eventLabelSpd);break;
            case 3:
                analyticsKey = "Select_City";
                final HashMap<String, String> eventLabelSc = new HashMap<String, String>();
                eventLabelSc.put(analyticsKey, "Next");

                tracker.trackEvent("MRA_MyRewards_Hotel_Room", eventLabelSc);
                break;


            case 4:

                analyticsKey = "Select_Activity";
                final HashMap<String, String> eventLabelSA = new HashMap<String, String>();
                eventLabelSA.put(analyticsKey, "Next");

                tracker.trackEvent("MRA_MyRewards_Activity", eventLabelSA);break;
            case 5:
                analyticsKey = "Select_Your_Pick_Up_Location";
                final HashMap<String, String> eventLabelRomRO = new HashMap<String, String>();
                eventLabelRomRO.put(analyticsKey, "Next");

                tracker.trackEvent("MRA_MyRewards_Car_Rental", eventLabelRomRO);
                break;
            case 6:
                analyticsKey = "Select_Your_Drop_Off_Location";
                final HashMap<String, String> eventLabelCRDS = new HashMap<String, String>();
                eventLabelCRDS.put(analyticsKey, "Next");

                tracker.trackEvent("MRA_MyRewards_Car_Rental", eventLabelCRDS);
                break;


        }
        // The item is stored before the origin check, so a refused pick still becomes
        // selectedItem.
        this.selectedItem = item;
        // A null item falls back to the adapter's choice, meaning the last clicked row or else the
        // first row, and skips the origin check.
        if (this.selectedItem == null) {
            this.listener.onItemChosen(this.adapter.getSelectedItem());
            return;
        } else if (this.originItem != null) {
            // Names are compared exactly, case included. Mode 6 skips this check, so a drop-off
            // may equal the pick-up.
            if (mode != 6 && this.originItem.getName().equals(this.selectedItem.getName())) {
                showError(R.string.travel_error_same_location);
                return;
            }
        }
        this.listener.onItemChosen(item);
    }

    final void updateResults(String query) {
        // Null clears the shown list. Otherwise the cached list is shown only if query is still
        // currentQuery, so a response for 'lon' that arrives after the user typed 'lond' is cached
        // but not displayed.
        if (query == null) {
            this.adapter.setItems(null);
        } else {
            if (this.currentQuery.equals(query)) {
                this.adapter.setItems(resultsCache.get(query));
            }
        }
    }

    /**
     * Sends the stored searchTask and, on a usable answer, caches it under query before updating
     * the list. Any failure shows a message and empties the list without caching, so retyping the
     * same text retries.
     */
    final void fetchSuggestions(final String query) {
        try {
            this.searchTask.send(null, new ResponseCallback() {
                public void onSuccess(Object result) {
                    boolean parsedSuccessfully = false;
                    // Only the first element's type is checked. A non-list or empty answer shows
                    // travel_error_failed_fetch_data, and a list of another type shows
                    // travel_error_specified_not_found.
                    if (result != null && result instanceof List) {
                        List resultAsList = (List) result;
                        if (!resultAsList.isEmpty()) {
                            if (resultAsList.get(0) instanceof NameValuePair
                                    || resultAsList.get(0) instanceof NameValueItem
                                    || resultAsList.get(0) instanceof NameValueEntry
                                    || resultAsList.get(0) instanceof SearchResultItem) {
                                parsedSuccessfully = true;
                            } else {
                                showError(R.string.travel_error_specified_not_found);
                            }
                        } else {
                            showError(R.string.travel_error_failed_fetch_data);
                        }
                    } else {
                        showError(R.string.travel_error_failed_fetch_data);
                    }
                    if (parsedSuccessfully) {
                        List list;
                        // Modes 1 to 8 all store the answer the same way.
                        switch (mode) {
                            case 1:
                                list = AppUtils.castToList(result);
                                resultsCache.put(query, list);
                                break;
                            case 2:
                                list = AppUtils.castToList(result);
                                resultsCache.put(query, list);
                                break;
                            case 3:
                                list = AppUtils.castToList(result);
                                resultsCache.put(query, list);
                                break;
                            case 4:
                                list = AppUtils.castToList(result);
                                resultsCache.put(query, list);
                                break;
                            case 5:
                                list = AppUtils.castToList(result);
                                resultsCache.put(query, list);
                                break;
                            case 6:
                                list = AppUtils.castToList(result);
                                resultsCache.put(query, list);
                                break;
                            case 7:
                                list = AppUtils.castToList(result);
                                resultsCache.put(query, list);
                                break;
                            case 8:
                                list = AppUtils.castToList(result);
                                resultsCache.put(query, list);
                                break;

                        }
                        // The answer is shown only if query is still the current one.
                        updateResults(query);
                    } else {
                        // An unusable answer clears the shown list.
                        updateResults(null);
                    }

                }

                public void onError(TaskResult error) {
                    // A failed request shows a generic message and clears the list.
                    showError(R.string.travel_error_unknown);
                    updateResults(null);
                }
            });
        } catch (UnsupportedEncodingException exception) {

        }
    }

    /**
     * Returns true if any cached list holds an item whose name matches item's, with both
     * lower-cased in the default locale, so PARIS matches Paris. A null item or an empty cache
     * gives false.
     */
    public final boolean containsItem(NameValue item) {
        if (item == null) {
            return false;
        } else {
            if (this.resultsCache.size() != 0) {
                for (String key : this.resultsCache.keySet()) {
                    for (NameValue cached : this.resultsCache.get(key)) {
                        if (cached.getName().toLowerCase().equals(item.getName().toLowerCase())) {
                            return true;
                        }
                    }
                    activity.getString(R.string.travel_error_no_model_found);
                }
                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * Tells the user why a search or a choice did not go on.
     */
    final void showError(int messageId) {
        Toast.makeText(activity, activity.getString(messageId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onItemClicked(NameValue item) {
        // Row clicks go straight to selectItem and skip the check button's cache and text tests.
        selectItem(item);
    }
}
