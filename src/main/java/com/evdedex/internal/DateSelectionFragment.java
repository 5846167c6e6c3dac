/*
 * Runs the date step of a search flow and then a second step chosen by the travel type that
 * onCreate reads from the arguments. onCreateView builds the date form (SearchForm), a departure
 * and a return DatePicker, and one follow-up picker for the type. Confirming the dates copies the
 * form into fields, sets searchPending and opens the follow-up picker; that picker's back clears
 * searchPending and reopens the form, and onResume uses searchPending (and driverInfoSet for type
 * 6) to reopen whichever dialog was active. Flight, hotel and transfer pickers end by replacing
 * the dragView container with a TravelBookingFragment, while the car flow builds a nested request
 * map for PromoLoader and opens its result URL on the main thread. Screen tracking looks names up
 * in screenNames by type, with negative keys for date screens.
 */
package com.evdedex.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Drives the date step of a search and then the follow-up step for the travel type: 2 opens
 * FlightPassengerPicker, 3 opens HotelGuestPicker, 6 opens CarDriverPicker and then
 * PromoLoader, and 8 opens TransfersPassengerPicker. Any other type gets the date form
 * only.
 */
public class DateSelectionFragment extends TrackedFragment {
	/**
	 * Created in onCreateView, so onResume and every picker callback rely on onCreateView having
	 * run first.
	 */
	SearchForm searchForm;
	DatePicker departurePicker;
	DatePicker returnPicker;
	FlightPassengerPicker flightPassengerPicker;
	TransfersPassengerPicker transfersPassengerPicker;
	HotelGuestPicker hotelGuestPicker;
	/**
	 * This field and the picker fields above are built only for their own travel type and stay
	 * null for every other type.
	 */
	PromoLoader carRentalPicker;
	CarDriverPicker carDriverPicker;
	AnalyticsTracker tracker;

	private ImageView upArrow;
	/**
	 * Stays -1 until onCreate reads KEY_TRAVEL_TYPE, which must happen before onCreateView builds
	 * the form and pickers.
	 */
	int travelType = -1;
	/**
	 * Start values handed to the pickers the first time they open; each picker's result replaces
	 * the field, so a picker that is reopened shows the last choice.
	 */
	SearchConfig driverInfo = new SearchConfig(new CategoryItem());
	FlightPassengers flightPassengers = new FlightPassengers(1, 0, 0, 0);
	TransfersPassengers transfersPassengers = new TransfersPassengers(1, 0);
	ResizableList hotelGuests = new ResizableList(1, 0, 1);
	/**
	 * Dates are kept as the form's text, split on the first space when written back;
	 * buildCarSearchParams parses them with the dd/MM/yyyy pattern.
	 */
	String departureDateText = "";
	String returnDateText = "";
	/**
	 * Updated by onTripTypeChanged and again on confirm; buildCarSearchParams only fills a
	 * check-out date while it is true.
	 */
	boolean hasReturnDate = true;
	/**
	 * Set on submit and cleared when a picker's back returns to the form. onResume() reads it to decide
	 * whether to reopen the form or the picker.
	 */
	boolean searchPending = false;
	/**
	 * Set when the driver picker hands its data to PromoLoader and cleared by PromoLoader's back;
	 * onResume combines it with searchPending to pick the form, the driver picker or nothing.
	 */
	boolean driverInfoSet = false;
	private boolean pending = false;

	/**
	 * Key scheme: a positive travel type names its follow-up screen, the negated type names its
	 * date screen, and 5 names the car rental booking panel. Filled at the end of onCreateView,
	 * before any callback can look a name up.
	 */
	HashMap<Integer, String> screenNames = new HashMap<>();

	@Override
	public final void onCreate(Bundle b) {
		super.onCreate(b);
		// Built here, before onCreateView, because the form and picker callbacks created there
		// call it.
		this.tracker = new AnalyticsTracker(this.getContext());

		this.travelType = this.arguments.getInt("KEY_TRAVEL_TYPE");
	}

	/**
	 * Prefix for the back stack entry names given when a TravelBookingFragment replaces this one.
	 */
	public static String TAG = "com.evdedex.internal.rd";
	/**
	 * Static, so the name of the date last picked is shared by every instance of this fragment
	 * rather than held per instance.
	 */
	public static String screenName = "";

	@Override
	public final View onCreateView(LayoutInflater i, ViewGroup v, Bundle b) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View fragmentView = i.inflate(R.layout.fragment_date_picker, v, false);
		upArrow = (ImageView)fragmentView.findViewById(R.id.up_arrow);

		// Leaves the whole search flow; the host activity must be a SlidingMenuFragment, otherwise
		// the cast throws ClassCastException.
		upArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((SlidingMenuFragment) getActivity()).removeSearchFragment();
			}
		});

		// set the form
		this.searchForm = new SearchForm(
			this.getActivity(),
			new SearchForm.DialogListener() {
				@Override
				public void onDatesConfirmed() {
					// The form values are copied into fields here because onResume(), the tracking
					// events and buildCarSearchParams read these fields, not the form.
					DateSelectionFragment.this.hasReturnDate = DateSelectionFragment.this.searchForm.roundTrip;
					DateSelectionFragment.this.departureDateText = DateSelectionFragment.this.searchForm.departureField.getText().toString();
					DateSelectionFragment.this.returnDateText = DateSelectionFragment.this.searchForm.returnField.getText().toString();
					DateSelectionFragment.this.searchPending = true;
					// Each case tracks the follow-up screen under its positive key and opens the
					// picker with the stored values. Any other type leaves searchPending set with
					// no picker open, and onResume then finds no matching case either.
					switch(DateSelectionFragment.this.travelType) {
						case 2:
							DateSelectionFragment.this.tracker.trackScreen(DateSelectionFragment.this.getContext(), DateSelectionFragment.this.screenNames.get(Integer.valueOf(2)));
							DateSelectionFragment.this.flightPassengerPicker.show(DateSelectionFragment.this.flightPassengers);
							return;
						case 3:
							DateSelectionFragment.this.tracker.trackScreen(DateSelectionFragment.this.getContext(), DateSelectionFragment.this.screenNames.get(Integer.valueOf(3)));
							DateSelectionFragment.this.hotelGuestPicker.show(DateSelectionFragment.this.hotelGuests);
							return;
						case 6:
							DateSelectionFragment.this.tracker.trackScreen(DateSelectionFragment.this.getContext(), DateSelectionFragment.this.screenNames.get(Integer.valueOf(6)));
							DateSelectionFragment.this.carDriverPicker.show(DateSelectionFragment.this.driverInfo);
							return;
						case 8:
							DateSelectionFragment.this.tracker.trackScreen(DateSelectionFragment.this.getContext(), DateSelectionFragment.this.screenNames.get(Integer.valueOf(8)));
							DateSelectionFragment.this.transfersPassengerPicker.show(DateSelectionFragment.this.transfersPassengers);
							return;
					}
				}

				@Override
				public void onDepartureChanged(String date) {
					// The form's current text becomes the picker's starting date. The return field
					// only gets the inactive background's resource id as its tag, not a new
					// background.
					DateSelectionFragment.this.departurePicker.show(date);
					DateSelectionFragment.this.searchForm.returnField.setTag(Integer.valueOf(R.drawable.round_corner_gray_inactive));
				}

				@Override
				public void onReturnChanged(String date) {
					DateSelectionFragment.this.returnPicker.show(date);
				}

				@Override
				public void onTripTypeChanged(boolean hasReturnDate) {
					// Kept in step while the user toggles, so the value is already correct if the
					// form is closed without confirming.
					DateSelectionFragment.this.hasReturnDate = hasReturnDate;
				}

				@Override
				public void onBack() {
					// getActivity() is null once the fragment is detached, so the back request is
					// dropped instead of failing on the cast.
					if (DateSelectionFragment.this.getActivity() != null) {
						((SlidingMenuFragment) DateSelectionFragment.this.getActivity()).popBackStack();
					}
				}

				@Override
				public void onCancel() {
					if (DateSelectionFragment.this.getActivity() != null) {
						((SlidingMenuFragment) DateSelectionFragment.this.getActivity()).removeSearchFragment();
					}
				}
			},
			this.travelType,
			this.departureDateText,
			this.returnDateText,
			this.hasReturnDate
		);

		// set the pickers
		Date[] dates = new Date[]{ new Date(), new Date() };
		// Both dates are the current time at view creation. departureDate serves as today: it is
		// the first argument of every parseDate call and the base of the picker limits.
		final Date departureDate = dates[0];
		Date returnDate = dates[1];

		// This local copy shadows the field. When the view is rebuilt while the fragment keeps its
		// fields, a valid stored departure is written back to the form without the part after the
		// first space.
		final String departureDateText = DateSelectionFragment.this.departureDateText;
		if (DateUtils2.isValidDate(departureDateText)) {
			this.searchForm.setDepartureDate(departureDateText.split(" ")[0]);
		}

		// The last day the pickers offer: one day before the same date a year after today. It is
		// the fourth argument of the departure picker and the limit checked when a departure is
		// picked.
		final Date returnPrevious = DatePicker.offsetDate(DatePicker.normalizeDate(departureDate), -1);
		// Text forms of the limit and of today, passed to the departure picker as its last
		// selectable date and its starting date.
		String returnPreviousText = DateUtils2.formatDateTime(returnPrevious);
		String departureDateTextFormatted = DateUtils2.formatDateTime(departureDate);

		DatePicker.Listener departurePickerListener = new DatePicker.Listener() {

			@Override
			public void onDateSelected(String date) {
				// The previous departure must be read before setDepartureDate below overwrites the
				// field; otherwise the comparison would always see the new value.
				Date prevDepartureDate = DateUtils2.parseDate(departureDate, searchForm.departureField.getText().toString());
				Date newDepartureDate = DateUtils2.parseDate(departureDate, date);

				// compare by time
				boolean isLater = prevDepartureDate.getTime() > newDepartureDate.getTime();

				// Only the date part is kept; anything after the first space, such as a time, is
				// dropped.
				searchForm.setDepartureDate(date.split(" ")[0]);
				KeyboardUtils.styleActiveField(DateSelectionFragment.this.searchForm.departureField);

				// Null when the return field does not hold a valid date, for example on a one-way
				// trip with no return chosen.
				Date returnDate = !DateUtils2.isValidDate(DateSelectionFragment.this.searchForm.returnField.getText().toString()) ? null : DateUtils2.parseDate(departureDate, DateSelectionFragment.this.searchForm.returnField.getText().toString());

				// A departure at or after returnPrevious is moved back one day, and the form is
				// rewritten with that date.
				if (DateUtils2.toMillis(returnPrevious) <= DateUtils2.toMillis(newDepartureDate)) {
					newDepartureDate = DatePicker.offsetDate(newDepartureDate, -1);
					String newDate = DateUtils2.formatDateTime(newDepartureDate);
					searchForm.setDepartureDate(newDate.split(" ")[0]);
				}

				// When the new departure is at or after the current return (departure 12th, return
				// 10th), the stale return text is not passed on, so the return picker is rebuilt
				// without it.
				boolean isOld = DateUtils2.toMillis(newDepartureDate) >= DateUtils2.toMillis(returnDate);
				if (isOld) {
					setupReturnPicker(departureDate, newDepartureDate, "", isLater);
				} else {
					setupReturnPicker(departureDate, newDepartureDate, searchForm.returnField.getText().toString(), isLater);
				}

				// Types 2, 3 and 6 record a screen name and call submitDone right after a
				// departure is picked; type 8 and any other type do neither and leave the form
				// open.
				switch (travelType) {
					case 6: {
						DateSelectionFragment.screenName = "Pick_Up_Date";
						searchForm.submitDone();
						break;
					}
					case 2: {
						DateSelectionFragment.screenName = "Start_Date";
						searchForm.submitDone();
						break;
					}
					case 3: {
						DateSelectionFragment.screenName = "Check_In_Date";
						searchForm.submitDone();
						break;
					}
				}
			}

			@Override
			public void onDismissed() {
				// Dismissing and cancelling both slide the form back down, so the form's state is
				// the same after either.
				searchForm.slide(SearchForm.SlideDirection.DOWN);
			}

			@Override
			public void onCancelled() {
				searchForm.slide(SearchForm.SlideDirection.DOWN);
			}
		};

		// Arguments are the starting date text and the last selectable date text; the titles below
		// are set only after both init calls.
		this.departurePicker = new DatePicker(getContext(), departurePickerListener, departureDateTextFormatted, returnPreviousText);
		this.departurePicker.initDialog();
		this.departurePicker.initViews();
		DatePicker departurePicker = this.departurePicker;departurePicker.travelType = this.travelType;
		// Types without a case keep the picker's default title.
		switch(this.travelType) {
			case 6: {
				departurePicker.titleView.setText(getString(R.string.rental_arrival_date));
				break;
			}
			case 2: {
				departurePicker.titleView.setText(getString(R.string.departure_date));
				break;
			}
			case 3: {
				departurePicker.titleView.setText(getString(R.string.hotel_arrival_date));
				break;
			}
			case 8: {
				departurePicker.titleView.setText(getString(R.string.departure_date));
				break;
			}
		}

		// The first return picker uses the current time as its reference and the stored dates, so
		// a rebuilt view restores the return and moves one that is not after the departure.
		setupReturnPicker(returnDate, DateUtils2.parseDate(departureDate, this.departureDateText), this.returnDateText, false);


		// Only car rental and hotel relabel the two fields; flights and transfers keep the
		// layout's labels.
		switch (this.travelType) {
			case 6: {
				this.searchForm.departureLabel.setText(getString(R.string.rental_arrival_date));
				this.searchForm.returnLabel.setText(getString(R.string.rental_leave_date));
				break;
			}
			case 3: {
				this.searchForm.departureLabel.setText(getString(R.string.hotel_arrival_date));
				this.searchForm.returnLabel.setText(getString(R.string.hotel_leave_date));
				break;
			}
		}

		// Only the picker for this type is created; the others stay null, which is why
		// onDatesConfirmed and onResume switch on the same types.
		switch(this.travelType) {
			case 6: {
				this.carDriverPicker = new CarDriverPicker(this.getContext(), new CarDriverPicker.Listener() {
					@Override
					public void onNext(SearchConfig driverInfo2) {
						DateSelectionFragment.this.driverInfo = driverInfo2;
						DateSelectionFragment.this.driverInfoSet = true;
						PromoLoader carRentalSearchPanel = DateSelectionFragment.this.carRentalPicker;
						HashMap searchParams = DateSelectionFragment.this.buildCarSearchParams(DateSelectionFragment.this.driverInfo);
						carRentalSearchPanel.load(searchParams);
						DateSelectionFragment.this.tracker.trackScreen(DateSelectionFragment.this.getContext(), DateSelectionFragment.this.screenNames.get(Integer.valueOf(5)));
					}

					@Override
					public void onBack() {
						// Clearing searchPending makes a later onResume reopen the form rather
						// than this picker.
						DateSelectionFragment.this.searchPending = false;
						DateSelectionFragment.this.tracker.trackScreen(DateSelectionFragment.this.getContext(), DateSelectionFragment.this.screenNames.get(Integer.valueOf(6)));
						DateSelectionFragment.this.searchForm.show();
						DateSelectionFragment.this.adjustActiveFields();
					}

					@Override
					public void onDismiss2() {
						if (DateSelectionFragment.this.getActivity() != null) {
							((SlidingMenuFragment) DateSelectionFragment.this.getActivity()).removeSearchFragment();
						}
					}
				});
				// Looping is turned off on the country and age wheels.
				this.carDriverPicker.countryPicker.setIsLoop(false);
				this.carDriverPicker.agePicker.setIsLoop(false);
				this.carRentalPicker = new PromoLoader(this.getActivity(), new PromoLoader.PromoLoaderCallback() {
					@Override
					public void onResult(final String url) {
						// Posted to the main looper so launchScreen runs on the UI thread
						// whichever thread delivers the result; the activity is checked again when
						// the post runs.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (DateSelectionFragment.this.getActivity() != null) {
									((SlidingMenuFragment) DateSelectionFragment.this.getActivity()).launchScreen(url);
								}
							}
						});
					}

					@Override
					public void onBack() {
						if (DateSelectionFragment.this.travelType == 6) {
							// Clearing this makes onResume() reopen the driver picker instead of leaving
							// the rental panel in charge.
							DateSelectionFragment.this.driverInfoSet = false;
							DateSelectionFragment.this.tracker.trackScreen(DateSelectionFragment.this.getContext(), DateSelectionFragment.this.screenNames.get(Integer.valueOf(6)));
							DateSelectionFragment.this.carDriverPicker.show(DateSelectionFragment.this.driverInfo);
						}
					}

					@Override
					public void onClose() {
						if (DateSelectionFragment.this.getActivity() != null) {
							((SlidingMenuFragment) DateSelectionFragment.this.getActivity()).removeSearchFragment();
						}
					}
				}, DateUtils2.loadingIconFor(this.travelType), this.travelType);
				break;
			}
			case 2: {
				this.flightPassengerPicker = new FlightPassengerPicker(this.getContext(), new FlightPassengerPicker.Listener() {
					@Override
					public void onBack() {
						DateSelectionFragment.this.searchPending = false;
						DateSelectionFragment.this.tracker.trackScreen(DateSelectionFragment.this.getContext(), DateSelectionFragment.this.screenNames.get(Integer.valueOf(2)));
						DateSelectionFragment.this.searchForm.show();
						DateSelectionFragment.this.adjustActiveFields();
					}

					@Override
					public void onNext(FlightPassengers flightPassengers) {
						// Stored so a later onResume or reopen shows these counts.
						DateSelectionFragment.this.flightPassengers = flightPassengers;

						FragmentTransaction navigator = DateSelectionFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
						// The counts sent are baseCount, the sizes of leftCounts and rightCounts,
						// and offset, followed by the stored date texts and the trip flag.
						TravelBookingFragment trackingEvent = TravelBookingFragment.newFlightInstance(DateSelectionFragment.this.travelType,
							DateSelectionFragment.this.arguments.getString("KEY_ARRIVAL_CODE"), DateSelectionFragment.this.arguments.getString("KEY_DEPARTURE_CODE"),
							DateSelectionFragment.this.arguments.getString("KEY_ARRIVAL_LABEL"), DateSelectionFragment.this.arguments.getString("KEY_DEPARTURE_LABEL"),
							flightPassengers.baseCount, flightPassengers.leftCounts.size(), flightPassengers.rightCounts.size(), flightPassengers.offset,
							DateSelectionFragment.this.departureDateText, DateSelectionFragment.this.returnDateText, DateSelectionFragment.this.hasReturnDate);
						// The string passed here is TAG + "KEY_DEPARTURE_CODE" + the type digit,
						// for example "com.evdedex.internal.rdKEY_DEPARTURE_CODE2", so each
						// type gets its own value.
						navigator.replace(R.id.dragView, trackingEvent).addToBackStack(DateSelectionFragment.TAG + "KEY_DEPARTURE_CODE" + "2").commit();
					}

					@Override
					public void onDismiss3() {
						if (DateSelectionFragment.this.getActivity() != null) {
							((SlidingMenuFragment) DateSelectionFragment.this.getActivity()).removeSearchFragment();
						}
					}
				}, this.flightPassengers);

				// Looping is turned off only while the picker reports active; otherwise the wheels
				// keep their default.
				if (flightPassengerPicker.active) {
					flightPassengerPicker.infantPicker.setIsLoop(false);
					flightPassengerPicker.childPicker.setIsLoop(false);
					flightPassengerPicker.adultPicker.setIsLoop(false);
				}
				break;
			}
			case 3: {
				this.hotelGuestPicker = new HotelGuestPicker(this.getContext(), new HotelGuestPicker.GuestPickerListener() {
					@Override
					public void onConfirm(ResizableList guests) {
						// Stored so a reopened picker shows the same guests and rooms.
						DateSelectionFragment.this.hotelGuests = guests;

						FragmentTransaction navigator = DateSelectionFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
						// The hotel booking gets only the arrival code and label, plus the list's
						// dimension, value count and capacity, and no trip flag.
						TravelBookingFragment trackingEvent = TravelBookingFragment.newHotelInstance(DateSelectionFragment.this.travelType,
							DateSelectionFragment.this.arguments.getString("KEY_ARRIVAL_CODE"), DateSelectionFragment.this.arguments.getString("KEY_ARRIVAL_LABEL"),
							guests.dimension, guests.values.size(), guests.capacity,
							DateSelectionFragment.this.departureDateText, DateSelectionFragment.this.returnDateText);
						// Same naming scheme as for flights, ending in 3 for hotels.
						navigator.replace(R.id.dragView, trackingEvent).addToBackStack(DateSelectionFragment.TAG + "KEY_DEPARTURE_CODE" + "3").commit();
					}

					@Override
					public void onBack() {
						DateSelectionFragment.this.searchPending = false;
						DateSelectionFragment.this.tracker.trackScreen(DateSelectionFragment.this.getContext(), DateSelectionFragment.this.screenNames.get(Integer.valueOf(3)));
						DateSelectionFragment.this.searchForm.show();
						DateSelectionFragment.this.adjustActiveFields();
					}

					@Override
					public void onCancel() {
						if (DateSelectionFragment.this.getActivity() != null) {
							((SlidingMenuFragment) DateSelectionFragment.this.getActivity()).removeSearchFragment();
						}
					}
				}, this.hotelGuests);

				if (hotelGuestPicker.enabled) {
					hotelGuestPicker.infantPicker.setIsLoop(false);
					hotelGuestPicker.childPicker.setIsLoop(false);
					hotelGuestPicker.adultPicker.setIsLoop(false);
				}
				break;
			}
			case 8: {
				this.transfersPassengerPicker = new TransfersPassengerPicker(this.getContext(), new TransfersPassengerPicker.PickerListener() {
					@Override
					public void onSearchClicked(TransfersPassengers transfersPassengers) {
						// Stored so onResume can reopen the picker with this choice.
						DateSelectionFragment.this.transfersPassengers = transfersPassengers;

						FragmentTransaction navigator = DateSelectionFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
						// Transfers send offset and the size of values as their counts, along with
						// both codes, both labels and the trip flag.
						TravelBookingFragment trackingEvent = TravelBookingFragment.newSearchInstance(DateSelectionFragment.this.travelType,
							DateSelectionFragment.this.arguments.getString("KEY_ARRIVAL_CODE"), DateSelectionFragment.this.arguments.getString("KEY_DEPARTURE_CODE"),
							DateSelectionFragment.this.arguments.getString("KEY_ARRIVAL_LABEL"), DateSelectionFragment.this.arguments.getString("KEY_DEPARTURE_LABEL"),
							transfersPassengers.offset, transfersPassengers.values.size(),
							DateSelectionFragment.this.departureDateText, DateSelectionFragment.this.returnDateText, DateSelectionFragment.this.hasReturnDate);
						// The entry name ends in 8 for transfers.
						navigator.replace(R.id.dragView, trackingEvent).addToBackStack(DateSelectionFragment.TAG + "KEY_DEPARTURE_CODE" + "8").commit();
					}

					@Override
					public void onBackClicked() {
						// Clearing searchPending returns onResume to the form instead of this
						// picker.
						DateSelectionFragment.this.searchPending = false;
						DateSelectionFragment.this.tracker.trackScreen(DateSelectionFragment.this.getContext(), DateSelectionFragment.this.screenNames.get(Integer.valueOf(2)));
						DateSelectionFragment.this.searchForm.show();
						DateSelectionFragment.this.adjustActiveFields();
					}

					@Override
					public void onDismissed() {
						if (DateSelectionFragment.this.getActivity() != null) {
							((SlidingMenuFragment) DateSelectionFragment.this.getActivity()).removeSearchFragment();
						}
					}
				}, this.transfersPassengers);

				if (transfersPassengerPicker.enabled) {
					transfersPassengerPicker.childPicker.setIsLoop(false);
					transfersPassengerPicker.adultPicker.setIsLoop(false);
				}

				break;
			}
		}

		// These keys must cover every key the tracking calls use; a missing key makes get return
		// null.
		this.screenNames.put(2, "Cabin_and_Passenger_Class_Selection");
		this.screenNames.put(-2, "Select_Flight_Date");
		this.screenNames.put(3, "Select_Guests_And_Rooms");
		this.screenNames.put(-3, "Select_Hotel_Date");
		this.screenNames.put(8, "TRANSFERS_SEARCH_PASSENGERS");
		this.screenNames.put(-8, "TRANSFERS_SEARCH_DATE");
		this.screenNames.put(6, "Car_Rental_Driver_Information");
		this.screenNames.put(-6, "Select_Car_Rental_Origin_Date");
		this.screenNames.put(5, "Booking_Car_Rental");
		return fragmentView;
	}

	// Reopens the step of the search flow that was last active.
	@Override
	public final void onResume() {
		super.onResume();
		// Type 6 has three states: nothing submitted (form), dates submitted but no driver (driver
		// picker), or both done (nothing reopened, since PromoLoader is in charge).
		if (this.travelType == 6) {
			if (!this.searchPending && !this.driverInfoSet) {
				// The isShowing checks stop a second show of a dialog that survived the pause.
				if (!this.searchForm.dialog.isShowing()) {
					this.trackSelection();
					this.searchForm.show();
				}
			} else if (this.searchPending && !this.driverInfoSet) {
				this.tracker.trackScreen(this.getContext(), this.screenNames.get(6));
				if (!this.carDriverPicker.dialog.isShowing()) {
					this.carDriverPicker.show(this.driverInfo);
				}
			} else if (this.searchPending && this.driverInfoSet) {
			}
		} else if (!this.searchPending) {
			// Other types only need searchPending: the form while it is clear, otherwise the
			// follow-up picker for the type.
			if (!this.searchForm.dialog.isShowing()) {
				this.searchForm.show();
			}
		} else {
			switch (this.travelType) {
				case 2: {
					this.tracker.trackScreen(this.getContext(), this.screenNames.get(2));
					if (!this.flightPassengerPicker.dialog.isShowing()) {
						this.flightPassengerPicker.show(this.flightPassengers);
					}
					break;
				}
				case 3: {
					this.tracker.trackScreen(this.getContext(), this.screenNames.get(3));
					if (!this.hotelGuestPicker.dialog.isShowing()) {
						this.hotelGuestPicker.show(this.hotelGuests);
					}
					break;
				}
				case 8: {
					this.tracker.trackScreen(this.getContext(), this.screenNames.get(8));
					if (!this.transfersPassengerPicker.dialog.isShowing()) {
						this.transfersPassengerPicker.show(this.transfersPassengers);
					}
					break;
				}
			}
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void trackSelection() {
		switch (this.travelType) {
			case 6: {
				this.tracker.trackScreen(this.getContext(), this.screenNames.get(-6));
				break;
			}
			case 2: {
				this.tracker.trackScreen(this.getContext(), this.screenNames.get(-2));
				break;
			}
			case 3: {
				this.tracker.trackScreen(this.getContext(), this.screenNames.get(Integer.valueOf(-3)));
				break;
			}
			case 8: {
				this.tracker.trackScreen(this.getContext(), this.screenNames.get(Integer.valueOf(-8)));
				break;
			}
		}
	}

	/**
	 * Used after a picker's back reopens the form: if either field holds a valid date, both fields
	 * get the active text color and background so restored dates look filled in.
	 */
	private void adjustActiveFields() {
		if (DateUtils2.isValidDate(this.searchForm.returnField.getText().toString())
			|| DateUtils2.isValidDate(this.searchForm.departureField.getText().toString())) {
			this.searchForm.returnField.setTextColor(DateSelectionFragment.this.getContext().getResources().getColor(R.color.text_color_active));
			this.searchForm.returnField.setBackground(DateSelectionFragment.this.getContext().getResources().getDrawable(R.drawable.round_corner_gray_active));
			this.searchForm.departureField.setTextColor(DateSelectionFragment.this.getContext().getResources().getColor(R.color.text_color_active));
			this.searchForm.departureField.setBackground(DateSelectionFragment.this.getContext().getResources().getDrawable(R.drawable.round_corner_gray_active));
		}
	}

	/**
	 * A new return picker is built on every call and replaces the previous one. The last day it
	 * offers is one day before the same date a year after referenceDate. The initial date is
	 * departureDate plus one day.
	 */
	final void setupReturnPicker(Date referenceDate, Date departureDate, String newReturnDateText, boolean isLater) {
		// The picker's last date is derived from referenceDate, not from the departure, so moving
		// the departure does not move the limit.
		Date referencePrevious = DatePicker.offsetDate(DatePicker.normalizeDate(referenceDate), -1);
		String referencePreviousText = DateUtils2.formatDateTime(referencePrevious);
		// Starting date of the return picker: departure plus one day, so a departure on the 10th
		// opens the picker on the 11th.
		Date returnNext = DatePicker.offsetDate(departureDate, 1);
		// The return field is only rewritten when the given text is a valid date; otherwise it
		// keeps whatever it shows.
		if(DateUtils2.isValidDate(newReturnDateText)) {
			// A return at or before the departure is moved to the day after it, unless isLater is
			// set. For departure D and return D, the field becomes D plus one day.
			boolean isLate = !isLater
				&& DateUtils2.parseDate(referenceDate, newReturnDateText).getTime() <= departureDate.getTime();
			this.searchForm.setReturnDate(isLate ? DateUtils2.formatDateTime(returnNext).split(" ")[0] : newReturnDateText);
		}

		// Each call replaces the previous picker and its listener, so returnPicker always reflects
		// the latest departure.
		this.returnPicker = new DatePicker(this.getContext(), new DatePicker.Listener() {
			@Override
			public void onDateSelected(String date) {
				// The date part before the first space is what goes into the return field.
				String returnDateTextFormatted = date.split(" ")[0];
				DateSelectionFragment.this.searchForm.setReturnDate(returnDateTextFormatted);
				KeyboardUtils.styleActiveField(DateSelectionFragment.this.searchForm.returnField);

				// Like the departure listener, only types 2, 3 and 6 name the screen and submit;
				// type 8 leaves the form open.
				switch (travelType) {
					case 6: {
						DateSelectionFragment.screenName = "Drop_Off_Date";
						searchForm.submitDone();
						break;
					}
					case 2: {
						DateSelectionFragment.screenName = "End_Date";
						searchForm.submitDone();
						break;
					}
					case 3: {
						DateSelectionFragment.screenName = "Check_Out_Date";
						searchForm.submitDone();
						break;
					}
				}
			}

			@Override
			public void onDismissed() {
				searchForm.slide(SearchForm.SlideDirection.DOWN);
			}

			@Override
			public void onCancelled() {
				searchForm.slide(SearchForm.SlideDirection.DOWN);
			}
		}, DateUtils2.formatDateTime(returnNext), referencePreviousText);

		this.returnPicker.initDialog();
		this.returnPicker.initViews();
		DatePicker returnPicker = this.returnPicker;returnPicker.travelType = this.travelType;
		switch(this.travelType) {
			case 6: {
				returnPicker.titleView.setText(this.getString(R.string.rental_leave_date));
				break;
			}
			case 2: {
				returnPicker.titleView.setText(this.getString(R.string.return_date));
				break;
			}
			case 3: {
				returnPicker.titleView.setText(this.getString(R.string.hotel_leave_date));
				break;
			}
			case 8: {
				returnPicker.titleView.setText(this.getString(R.string.return_date));
			}
		}

	}

	/**
	 * Returns a map of the shape sendFormDataProxy → {authentication, formParams}, with the
	 * rentacar search nested under formParams; as a side effect it also sends a car rental
	 * tracking event.
	 */
	private HashMap buildCarSearchParams(SearchConfig driver) {
		String arrivalCode = this.arguments.getString("KEY_ARRIVAL_CODE");
		String departureCode = this.arguments.getString("KEY_DEPARTURE_CODE");
		String departureLabel = this.arguments.getString("KEY_DEPARTURE_LABEL");
		String arrivalLabel = this.arguments.getString("KEY_ARRIVAL_LABEL");
		// Only a default language of "es" gives "es"; every other language is sent as "en".
		String cultureCode = Locale.getDefault().getLanguage().equals("es") ? "es" : "en";
		// A fixed US locale keeps parsing and formatting independent of the device locale;
		// dd/MM/yyyy text comes out as yyyy-MM-dd.
		SimpleDateFormat from = new SimpleDateFormat("dd/MM/yyyy", DateUtils2.usLocale());
		SimpleDateFormat to = new SimpleDateFormat("yyyy-MM-dd", DateUtils2.usLocale());
		String checkInDateText = "";
		// A parse failure leaves the check-in empty; parse also ignores text after the date, such
		// as a time.
		try { checkInDateText = to.format(from.parse(this.departureDateText)); } catch(ParseException err) {}
		String checkOutDateText = "";
		HashMap token = new HashMap();
		HashMap authenticationInformation = new HashMap();
		HashMap jsonSearchParams = new HashMap();
		HashMap rentacarParams = new HashMap();
		HashMap utility = new HashMap();
		HashMap contactSensitiveParams = new HashMap();

		// These three values form the header map that is nested under authentication.
		jsonSearchParams.put("token", AppBase.eventState.getToken());
		jsonSearchParams.put("applicationId", AppBase.eventState.getApplicationId());
		jsonSearchParams.put("channelId", AppBase.eventState.getChannelId());

		// Staging, QA and development send an empty userToken, production sends the SDK auth
		// token, and any other environment adds no userToken key.
		if (AppState.buildEnvironment != ViewType.Environment.STAGING
			&& AppState.buildEnvironment != ViewType.Environment.QA
			&& AppState.buildEnvironment != ViewType.Environment.DEVELOPMENT) {
			if (AppState.buildEnvironment == ViewType.Environment.PRODUCTION) {
				authenticationInformation.put("userToken", AppBase.sdkState.authToken);
			}
		} else {
			authenticationInformation.put("userToken", "");
		}

		authenticationInformation.put("isoLanguage", cultureCode);
		authenticationInformation.put("portalId", AppBase.sdkState.portalId);
		authenticationInformation.put("userEmail", AppBase.sdkState.email);
		authenticationInformation.put("header", jsonSearchParams);
		authenticationInformation.put("programId", "1");

		// The check-in date is always set. The check-out date is always set and
		// stays empty for one-way searches or unparseable text.
		if (this.hasReturnDate) {
			try { checkOutDateText = to.format(from.parse(this.returnDateText)); } catch(ParseException err) {}
		}
		rentacarParams.put("checkInDate", checkInDateText);

		rentacarParams.put("originId", departureCode);
		rentacarParams.put("destinationId", arrivalCode);
		rentacarParams.put("checkOutDate", checkOutDateText);
		// Nationality comes from the model's code and age from the config's limit, as chosen in
		// the driver picker.
		rentacarParams.put("driverNationality", driver.model.code);
		rentacarParams.put("driverAge", driver.limit);

		// formParams holds the payment method, the rentacar section with its action and params,
		// and an empty nonce.
		utility.put("PaymentMethod", "OnePocket");
		contactSensitiveParams.put("section", "rentacar");
		contactSensitiveParams.put("provider", "juniper");
		contactSensitiveParams.put("params", rentacarParams);
		contactSensitiveParams.put("action", "searchcars");
		utility.put("rentacar", contactSensitiveParams);

		utility.put("nonce", "");
		token.put("authentication", authenticationInformation);
		token.put("formParams", utility);
		HashMap request = new HashMap();
		request.put("sendFormDataProxy", token);

		// The tracking map uses the display labels and the nationality name rather than the codes
		// sent in the request.
		HashMap<String, String> searchParams = new HashMap();
		searchParams.put("origin", departureLabel);
		searchParams.put("destination", arrivalLabel);
		searchParams.put("start_date", checkInDateText);
		searchParams.put("end_date", checkOutDateText);
		searchParams.put("Driver_Nationality", driver.model.name);
		searchParams.put("Driver_Age", String.valueOf(driver.limit));
		// Sent each time the driver picker's onNext builds a request, before PromoLoader loads it.
		this.tracker.trackEvent("MRA_MyRewards_Car_Rental", searchParams);

		return request;
	}
}
