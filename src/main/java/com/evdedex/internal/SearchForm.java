/*
 * Shows a full-width dialog pinned to the bottom of the screen. There the user picks departure and
 * return dates and, for flights, round trip or one-way; the dates are checked before being
 * reported through DialogListener. The constructor inflates the layout, wires every click handler
 * and applies the initial trip type, and show() must then be called to display it. The handlers
 * share the cached date strings, the roundTrip flag and the closedByBack and applied flags. The
 * dismiss listener reads those flags to choose onBack, onCancel or no callback. submitDone logs a
 * "Done" event and replays the search click with suppressNext set, so "Next" is not logged as
 * well.
 */
package com.evdedex.internal;

import android.animation.ObjectAnimator;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;
import com.prilevan.visareward.Widgets.EditTextFont;
import com.prilevan.visareward.Widgets.TextViewFont;

import java.util.HashMap;

public final class SearchForm {

  Activity activity;

  public Dialog dialog;

  DialogListener listener;

  private RelativeLayout rootView;

  private ImageView dateIcon;
  private RelativeLayout dateBackground;
  private LinearLayout flightTypeLayout;

  private ButtonFont roundTripButton;
  private ButtonFont oneWayButton;
  public EditTextFont departureField;
  public TextViewFont departureLabel;
  public EditTextFont returnField;
  public TextViewFont returnLabel;

  private ImageButton backButton;
  private ImageButton searchButton;

  /**
   * Search type code: 2, 3 and 6 pick the analytics event and the field labels. Other values keep
   * the default layout and log nothing.
   */
  int tripType;
  /**
   * Cached date texts that the search button validates. They are refreshed by the field click
   * handlers and by setDepartureDate and setReturnDate.
   */
  String departureDate;

  String returnDate;

  public boolean roundTrip = true;

  /**
   * Set by submitDone so the replayed search click skips its "Next" analytics event. The search
   * handler and show both clear it.
   */
  boolean suppressNext = false;

  AnalyticsTracker analytics;

  /**
   * closedByBack is true for the back button and for a confirmed search. applied marks the
   * confirmed case, so dismissal then fires no listener callback.
   */
  boolean closedByBack;
  boolean applied;

  public enum SlideDirection {
    UP(100),
    DOWN(-100),
    OPEN(200),
    CLOSE(-200),
    OPENUP(200);

    private int offset;

    private SlideDirection(int offset) {
      this.offset = offset;
    }
  }

  public interface DialogListener {
    void onBack();
    void onCancel();
    void onDatesConfirmed();
    void onDepartureChanged(String text);
    void onReturnChanged(String text);
    void onTripTypeChanged(boolean roundTrip);
  }

  public SearchForm(Activity activity, DialogListener listener, int tripType, String departure, String ret, boolean roundTrip) {

    this.activity = activity;
    this.listener = listener;
    this.tripType = tripType;
    this.departureDate = departure;
    this.returnDate = ret;
    this.roundTrip = roundTrip;

    dialog = new Dialog(this.activity, R.style.TravelDialog);

    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialog) {

        // Back button: closedByBack without applied reports onBack. Confirmed search: both flags
        // are set and reset silently, because onDatesConfirmed already ran. Anything else, such as
        // a tap on the root view or a system cancel, reports onCancel.
        if (closedByBack && !applied) {
          SearchForm.this.listener.onBack();
          closedByBack = false;
        } else if (closedByBack && applied) {
          closedByBack = false;
          applied = false;
        } else {
          SearchForm.this.listener.onCancel();
        }
      }
    });

    dialog.setCancelable(true);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = dialog.getWindow();
    // A transparent window background leaves only the layout's own shapes drawn.
    window.setBackgroundDrawable(new ColorDrawable(0));
    dialog.setContentView(R.layout.custom_date_view);

    window.setGravity(Gravity.BOTTOM);

    WindowManager m = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    m.getDefaultDisplay().getMetrics(metrics);
    WindowManager.LayoutParams params = window.getAttributes();
    // Stretches the dialog to the full display width.
    params.width = metrics.widthPixels;
    window.setAttributes(params);

    rootView = (RelativeLayout) dialog.findViewById(R.id.root_view);

    // A tap on the root view closes with closedByBack false, which the dismiss listener reports as
    // onCancel.
    rootView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        slide(SlideDirection.DOWN);

        closedByBack = false;
        dialog.dismiss();
      }
    });

    dateIcon = (ImageView) dialog.findViewById(R.id.date_picker_icon);
    dateIcon.setImageDrawable(SearchForm.this.activity.getResources().getDrawable(R.drawable.icon_calendar_native));
    dateBackground = (RelativeLayout) dialog.findViewById(R.id.travel_info_date_background);

    flightTypeLayout = (LinearLayout) dialog.findViewById(R.id.ll_flight_type);

    roundTripButton = (ButtonFont) dialog.findViewById(R.id.round_trip);

    // Initial button look from the constructor argument. setTripType at the end of the constructor
    // applies it again, together with the return field visibility.
    roundTripButton.setBackground(DateUtils2.createTripButtonBackground(this.activity, this.roundTrip));
    roundTripButton.setTextColor(this.activity.getResources().getColor(this.roundTrip ? R.color.white : R.color.blue_title));

    roundTripButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // setTripType(0, false) sets roundTrip to true before the listener reads it. The one-way
        // handler passes (1, true), which gives false.
        setTripType(0, false);
        listener.onTripTypeChanged(SearchForm.this.roundTrip);
      }
    });

    oneWayButton = (ButtonFont) dialog.findViewById(R.id.one_way);

    oneWayButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setTripType(1, true);
        listener.onTripTypeChanged(SearchForm.this.roundTrip);
      }
    });

    departureField = (EditTextFont) dialog.findViewById(R.id.departure_date);
    departureField.setTag(R.drawable.round_corner_gray_inactive);

    departureField.setText(departureDate);
    departureField.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        slide(SlideDirection.UP);
        // Caches the current text in departureDate, which the search button validates. The same
        // text then goes to the listener after the panel slides up.
        listener.onDepartureChanged(departureDate = departureField.getText().toString());
      }
    });

    departureLabel = (TextViewFont) dialog.findViewById(R.id.tv_departure_date);

    returnField = (EditTextFont) dialog.findViewById(R.id.return_date);
    returnField.setTag(R.drawable.round_corner_gray_inactive);
    returnField.setText(returnDate);
    returnField.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        slide(SlideDirection.UP);
        // The search button's performClick on this field also lands here, reopening it after a
        // failed check.
        listener.onReturnChanged(returnDate = returnField.getText().toString());
      }
    });

    returnLabel = (TextViewFont) dialog.findViewById(R.id.tv_return_date);

    backButton = (ImageButton) dialog.findViewById(R.id.back_search);

    backButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Only trip types 2, 3 and 6 log a "Back" event; others close without analytics.
        switch (SearchForm.this.tripType) {
          case 2: {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Type_of_Trip", "Back");
            analytics.trackEvent("MRA_MyRewards_Flight", map);
            break;
          }
          case 3: {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Date_Check_In_Out_Hotel", "Back");
            analytics.trackEvent("MRA_MyRewards_Hotel_Room", map);
            break;
          }
          case 6: {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Dates_of_Rental_Car", "Back");
            analytics.trackEvent("MRA_MyRewards_Car_Rental", map);
            break;
          }
        }

        slide(SlideDirection.DOWN);
        // Marks the close as a back action so the dismiss listener calls onBack.
        closedByBack = true;
        dialog.dismiss();
      }
    });

    searchButton = (ImageButton) dialog.findViewById(R.id.check_search);
    searchButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (!suppressNext) {
          switch (SearchForm.this.tripType) {
            case 2: {
              HashMap<String, String> map = new HashMap<String, String>();
              map.put("Type_of_Trip", "Next");
              analytics.trackEvent("MRA_MyRewards_Flight", map);
              break;
            }
            case 3: {
              HashMap<String, String> map = new HashMap<String, String>();
              map.put("Date_Check_In_Out_Hotel", "Next");
              analytics.trackEvent("MRA_MyRewards_Hotel_Room", map);
              break;
            }
            case 6: {
              HashMap<String, String> map = new HashMap<String, String>();
              map.put("Dates_of_Rental_Car", "Next");
              analytics.trackEvent("MRA_MyRewards_Car_Rental", map);
              break;
            }
          }
        }
        // Cleared after each click, so only the one click replayed by submitDone skips the event.
        suppressNext = false;

        slide(SlideDirection.DOWN);

        // Round trip needs both dates valid and departure strictly before return, compared as
        // day-start millis. Example: departure 10/05/2024 with return 08/05/2024, or the same day,
        // fails the order check. The return field then turns red and its click handler reopens it.
        if (SearchForm.this.roundTrip) {
          boolean depDateValid = DateUtils2.isValidDate(departureDate);
          boolean retDateValid = DateUtils2.isValidDate(returnDate);
          // parseDate gets null as fallback, but both strings already passed isValidDate here, so
          // the parse succeeds.
          if ((depDateValid && retDateValid) && (DateUtils2.toMillis(DateUtils2.parseDate(null, departureDate)) < DateUtils2.toMillis(DateUtils2.parseDate(null, returnDate)))) {
            returnField.setBackground(SearchForm.this.activity.getResources().getDrawable(R.drawable.round_corner_transparent));
            departureField.setBackground(SearchForm.this.activity.getResources().getDrawable(R.drawable.round_corner_transparent));
            closedByBack = true;
            // Both flags are set so the dismiss that follows fires no further callback after
            // onDatesConfirmed.
            applied = true;
            listener.onDatesConfirmed();
            dialog.dismiss();
          } else if ((DateUtils2.isValidDate(departureDate) && DateUtils2.isValidDate(returnDate)) && !(DateUtils2.toMillis(DateUtils2.parseDate(null, departureDate)) < DateUtils2.toMillis(DateUtils2
                  .parseDate(null, returnDate)))) {
            returnField.setBackground(SearchForm.this.activity.getResources().getDrawable(R.drawable.round_corner_red));
            returnField.performClick();
          } else if (!DateUtils2.isValidDate(departureDate) && DateUtils2.isValidDate(returnDate)) {
            departureField.setBackground(SearchForm.this.activity.getResources().getDrawable(R.drawable.round_corner_red));
            departureField.performClick();
          } else if (!DateUtils2.isValidDate(returnDate) && DateUtils2.isValidDate(departureDate)) {
            returnField.setBackground(SearchForm.this.activity.getResources().getDrawable(R.drawable.round_corner_red));
            returnField.performClick();
          } else if (!DateUtils2.isValidDate(departureDate) && !DateUtils2.isValidDate(returnDate)) {
            departureField.setBackground(SearchForm.this.activity.getResources().getDrawable(R.drawable.round_corner_red));
            returnField.setBackground(SearchForm.this.activity.getResources().getDrawable(R.drawable.round_corner_red));
          }
        } else {
          // One-way only checks the departure date; the return date is ignored.
          if (DateUtils2.isValidDate(departureDate)) {
            closedByBack = true;
            applied = true;
            listener.onDatesConfirmed();
            dialog.dismiss();
          } else {
            departureField.setBackground(SearchForm.this.activity.getResources().getDrawable(R.drawable.round_corner_red));
          }
        }
      }
    });

    // Types 3 and 6 hide the trip type row and relabel the two fields. Type 2 and any other value
    // keep the layout as inflated.
    switch (SearchForm.this.tripType) {
      case 2:
        break;
      case 6:
        flightTypeLayout.setVisibility(View.GONE);

        departureLabel.setText(this.activity.getString(R.string.rental_arrival_date));
        returnLabel.setText(this.activity.getString(R.string.rental_leave_date));
        break;
      case 3:
        flightTypeLayout.setVisibility(View.GONE);

        departureLabel.setText(this.activity.getString(R.string.hotel_arrival_date));
        returnLabel.setText(this.activity.getString(R.string.hotel_leave_date));
        break;

    }

    // Created after the handlers are wired. They only read it when clicked, after construction
    // returns.
    analytics = new AnalyticsTracker(this.activity);

    // Must run after returnField and returnLabel are found, since setTripType changes their
    // visibility.
    if (roundTrip)
      setTripType(0, false);
    else
      setTripType(1, true);

  }

  public final void show() {
    // OPEN only makes the panel visible; slide then animates translationY back to 0.
    slide(SlideDirection.OPEN);
    dialog.show();
    suppressNext = false;
  }

  public final void submitDone() {

    // Set before the replayed click, so its handler skips "Next" after "Done" is logged here.
    suppressNext = true;

    switch (tripType) {
      case 2: {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(DateSelectionFragment.screenName, "Done");
        analytics.trackEvent("MRA_MyRewards_Flight", map);
        break;
      }
      case 3: {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(DateSelectionFragment.screenName, "Done");
        analytics.trackEvent("MRA_MyRewards_Hotel_Room", map);
        break;
      }
      case 6: {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(DateSelectionFragment.screenName, "Done");
        analytics.trackEvent("MRA_MyRewards_Car_Rental", map);
        break;
      }
    }

    // Runs the same validation as a tap on the search button. That may dismiss the dialog or mark
    // fields red.
    searchButton.performClick();
  }

  /**
   * Keeps the cached string and the visible field in step; the search check reads the cached one.
   */
  public final void setDepartureDate(String date) {
    departureDate = date;
    departureField.setText(date);
  }

  public final void setReturnDate(String date) {
    returnDate = date;
    returnField.setText(date);
  }

  /**
   * roundTrip follows oneWay only. type selects the button highlight and the return field
   * visibility, and values other than 0 or 1 change nothing else. INVISIBLE keeps the hidden
   * return field's space in the layout.
   */
  final void setTripType(int type, boolean oneWay) {
    roundTrip = !oneWay;
    switch (type) {
      case 0:
        roundTripButton.setBackground(DateUtils2.createTripButtonBackground(activity, true));

        roundTripButton.setTextColor(activity.getResources().getColor(R.color.white));

        oneWayButton.setBackground(DateUtils2.createTripButtonBackground(activity, false));

        oneWayButton.setTextColor(activity.getResources().getColor(R.color.blue_title));

        returnField.setVisibility(View.VISIBLE);
        returnLabel.setVisibility(View.VISIBLE);
        break;
      case 1:
        roundTripButton.setBackground(DateUtils2.createTripButtonBackground(activity, false));

        roundTripButton.setTextColor(activity.getResources().getColor(R.color.blue_title));

        oneWayButton.setBackground(DateUtils2.createTripButtonBackground(activity, true));
        oneWayButton.setTextColor(activity.getResources().getColor(R.color.white));

        returnField.setVisibility(View.INVISIBLE);
        returnLabel.setVisibility(View.INVISIBLE);
        break;
    }
  }

  final public void slide(SlideDirection direction) {

    // The default target of 0 is what OPEN and DOWN animate to. UP and OPENUP move to
    // KeyboardUtils.getSizeUpInfoValue() after a 200 ms delay.
    ObjectAnimator slideAnim = ObjectAnimator.ofFloat(dateBackground, "translationY", 0);

    switch (direction) {
      case UP:
        slideAnim = ObjectAnimator.ofFloat(dateBackground, "translationY", KeyboardUtils.getSizeUpInfoValue());
        slideAnim.setStartDelay(200);
        break;
      case DOWN:
        slideAnim = ObjectAnimator.ofFloat(dateBackground, "translationY", 0);
        break;
      case OPEN:
        dateBackground.setVisibility(View.VISIBLE);
        break;
      case CLOSE:
        dateBackground.setVisibility(View.INVISIBLE);
        // Hidden first, then moved down by 1000 pixels plus the panel height.
        slideAnim = ObjectAnimator.ofFloat(dateBackground, "translationY", 1000 + dateBackground.getHeight());
        break;
      case OPENUP:
        slideAnim = ObjectAnimator.ofFloat(dateBackground, "translationY", KeyboardUtils.getSizeUpInfoValue());
        slideAnim.setStartDelay(200);
        dateBackground.setVisibility(View.VISIBLE);
        break;

    }
    // Every direction runs over 200 ms.
    slideAnim.setDuration(200);
    slideAnim.start();
  }

}
