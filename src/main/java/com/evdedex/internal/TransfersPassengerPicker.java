/*
 * Picks adult and child passenger counts for transfers in a bottom dialog built from two
 * DatePickerView wheels. The constructor builds the dialog and sets enabled only when the starting
 * selection passes isValidSelection. show() then resets the range from minSelection and
 * maxSelection, fills and wires the wheels, and applies the caller's selection before displaying.
 * Choosing adults rebuilds the child choices so the total never exceeds six. The backClicked and
 * searchClicked flags tell the dismiss listener which callback to fire.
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

import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.Travel.DatePickerView;

import java.util.ArrayList;

/**
 * Bottom dialog for picking the number of adult and child passengers.
 */
public final class TransfersPassengerPicker {

  /**
   * Set to true only by the constructor. Once show turns it off for an invalid selection, nothing
   * turns it back on.
   */
  public boolean enabled = false;

  private Context context;

  PickerListener listener;
  public DatePickerView adultPicker;
  public DatePickerView childPicker;

  private ImageButton backButton;
  private ImageButton searchButton;

  /**
   * Selection edited by the wheel listeners: offset is read as the adult count and values.size()
   * as the child count. After show it is the object passed to show.
   */
  TransfersPassengers selection;
  private TransfersPassengers minSelection;
  private TransfersPassengers maxSelection;

  private int adultMin;
  private int childMin;
  private int adultMax;
  private int childMax;

  private boolean adultsChanged;
  private boolean childrenChanged;

  private ArrayList<String> adultOptions;
  ArrayList<String> childOptions;

  boolean backClicked;
  boolean searchClicked;

  public Dialog dialog;


  public TransfersPassengerPicker(Context context, PickerListener listener, TransfersPassengers currentSelection) {

    // For an invalid selection nothing is built and enabled stays false, so later calls to show do
    // nothing.
    if (isValidSelection(currentSelection)) {

      enabled = true;
      this.context = context;
      this.listener = listener;
      selection = currentSelection;

      minSelection = new TransfersPassengers(1, 0);
      maxSelection = new TransfersPassengers(6, 6);

      if (dialog == null) {

        dialog = new Dialog(this.context, R.style.TravelDialog);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

          @Override
          public void onDismiss(DialogInterface dialog) {

            // Back alone reports onBackClicked. Search sets both flags after onSearchClicked
            // already ran, so they are just reset. Any other dismissal, such as a cancel, reports
            // onDismissed.
            if (backClicked && !searchClicked) {
              listener.onBackClicked();
              backClicked = false;
            } else if (searchClicked) {
              searchClicked = false;
              backClicked = false;
            } else {
              listener.onDismissed();
            }
          }
        });

        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.transfer_passenger_picker);
        window.setGravity(Gravity.BOTTOM);

        WindowManager m = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog is 20 pixels narrower than the display width.
        params.width = metrics.widthPixels - 20;
        window.setAttributes(params);
      }

      adultPicker = (DatePickerView) dialog.findViewById(R.id.adult_pv);
      childPicker = (DatePickerView) dialog.findViewById(R.id.child_pv);

      backButton = (ImageButton) dialog.findViewById(R.id.back_search);
      searchButton = (ImageButton) dialog.findViewById(R.id.check_search);

      backButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

          backClicked = true;
          dialog.dismiss();

        }
      });

      searchButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

          // The listener receives the selection before the flags are set and the dialog closes.
          listener.onSearchClicked(selection);

          searchClicked = true;
          backClicked = true;
          dialog.dismiss();
        }
      });
    }
  }

  private void resetRange() {

    adultMin = minSelection.offset;
    childMin = minSelection.values.size();

    adultMax = maxSelection.offset;
    childMax = maxSelection.values.size();

    // At most one flag can be true: children count as changed only when the adult bounds are
    // equal. If neither bound differs, populatePickers leaves both wheels empty.
    adultsChanged = minSelection.offset != maxSelection.offset;
    childrenChanged = !adultsChanged && minSelection.values.size() != maxSelection.values.size();

    // Points selection at the shared minimum object until applySelection replaces it.
    selection = minSelection;
  }

  private void populatePickers() {

    if (adultOptions == null) {
      adultOptions = new ArrayList<String>();
    }

    if (childOptions == null) {
      childOptions = new ArrayList<String>();
    }

    adultOptions.clear();
    childOptions.clear();

    if (adultsChanged) {

      for (int i = adultMin; i <= adultMax; i++) {
        adultOptions.add(String.valueOf(i));
      }

      for (int i = childMin; i <= childMax; i++) {
        childOptions.add(String.valueOf(i));
      }

    } else if (childrenChanged){

      adultOptions.add(String.valueOf(adultMin));

      for (int i = childMin; i <= childMax; i++) {
        childOptions.add(String.valueOf(i));
      }
    }

    adultPicker.setData(adultOptions);
    childPicker.setData(childOptions);

    adultPicker.setSelected(0);
    childPicker.setSelected(0);

    updateScrollState();
  }

  private void bindPickerListeners() {

    adultPicker.setOnSelectListener(new DatePickerView.DateSelectListener() {
      @Override
      public void onSelect(String text) {

        // Adult wheel options are the number strings built in populatePickers, so parseInt gives
        // the count directly.
        selection.offset = Integer.parseInt(text);

        // Example: 4 adults leaves child options "0", "1" and "2".
        childOptions.clear();

        // children may fill the remaining seats of the six
        for (int i = 0; i <= 6 - selection.offset; i++) {
          childOptions.add(String.valueOf(i));
        }

        selection.resize(0);

        childPicker.setData(childOptions);
        // The wheel restarts on its first option, "0", matching resize(0).
        childPicker.setSelected(0);

        pulse(childPicker);

      }
    });

    childPicker.setOnSelectListener(new DatePickerView.DateSelectListener() {
      @Override
      public void onSelect(String text) {
        selection.resize(Integer.parseInt(text));
      }
    });
  }

  static void pulse(View view) {

    // Fades out and back in while growing to 1.3 times its size and back, all within 200 ms.
    PropertyValuesHolder animAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 1f);
    PropertyValuesHolder animSX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f, 1f);
    PropertyValuesHolder animSY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f, 1f);

    ObjectAnimator pulseAnim = ObjectAnimator.ofPropertyValuesHolder(view, animAlpha, animSX, animSY);
    pulseAnim.setDuration(200);
    pulseAnim.start();
  }

  private void updateScrollState() {

    // A wheel with one option or none cannot scroll.
    childPicker.setCanScroll(childOptions.size() > 1);
    adultPicker.setCanScroll(adultOptions.size() > 1);
  }

  public final void show(TransfersPassengers selection) {

    if (enabled) {

      if (isValidSelection(selection)) {

        if (minSelection.size() <= maxSelection.size()) {

          enabled = true;
          resetRange();

          // Order matters: the range is reset before the wheels are filled. applySelection runs
          // last so its indices override the setSelected(0) from populatePickers.
          populatePickers();
          bindPickerListeners();
          applySelection(selection);

          dialog.show();
        }

      } else {

        enabled = false;
      }
    }
  }

  private void applySelection(TransfersPassengers selection) {

    if (enabled) {

      this.selection = selection;

      // Adult options start at "1", so the count minus one is the index; 2 adults selects index 1.
      // Child options start at "0", so the child count is its own index.
      adultPicker.setSelected(this.selection.offset - 1);

      childOptions.clear();

      for (int i = 0; i <= 6 - this.selection.offset; i++) {
        childOptions.add(String.valueOf(i));
      }

      childPicker.setData(childOptions);
      childPicker.setSelected(this.selection.values.size());

      pulse(childPicker);

      updateScrollState();

    }
  }

  /**
   * Valid means 1 to 6 adults and at most 6 passengers in all. For example, 4 adults with 3
   * children is rejected.
   */
  private static boolean isValidSelection(TransfersPassengers selection) {

    if (selection == null) { return false; }
    if (selection.offset <= 0 || selection.offset > 6) { return false; }
    if (selection.offset + selection.values.size() > 6) { return false; }

    return true;
  }

  public interface PickerListener {
    void onSearchClicked(TransfersPassengers selection);
    void onBackClicked();
    void onDismissed();
  }

}
