/*
 * Runs one travel search screen for flights, hotels or transfers. The static factories pack the
 * user's choices into the fragment arguments, onCreate turns them into a passenger object for the
 * chosen type, and onResume either sends the search at once or first opens an age dialog. Both
 * paths end in a send method that builds a nested map request and passes it to the request sender.
 * The sender's callbacks reopen the dialog, close the screen or launch the returned URL. The
 * searchPending flag, set by the dialog callbacks and onResume, keeps onResume from resending the
 * search or reopening the dialog once a search has started.
 */
package com.evdedex.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Collects the ages of the children travelling (when there are any) and then sends the
 * flight, hotel or transfer search request.
 */
public class TravelBookingFragment extends TrackedFragment {
    /**
     * Created in onCreate; the hotel and flight payload builders also use it to log a booking
     * event each time they run.
     */
    private AnalyticsTracker eventTracker;
    /**
     * Created in onCreateView, so the send methods can only run after the view exists, which
     * onResume guarantees.
     */
    private PromoLoader requestSender;

    public Context context;
    /**
     * Built in onCreateView for the current travelType; onResume and the sender's onBack callback
     * call show() on it.
     */
    PassengerAgeDialog passengerPicker;

    /**
     * True when onCreate finds no children (and, for flights, no infants), so the age dialog is
     * never shown and onResume sends the search directly.
     */
    boolean skipAgeSelection = false;

    // 2 = flights, 3 = hotels, 8 = transfers
    int travelType = -1;
    public static String TAG = "com.evdedex.internal.qr";
    ResizableList hotelParams;
    FlightPassengers flightParams;
    /**
     * Set to true just before a search is sent, and back to false only when the sender reports
     * onBack while ages are still being collected.
     */
    boolean searchPending = false;
    TransfersPassengers transferParams;

    /**
     * Generic search factory. It stores no room, infant or cabin keys, and Bundle.getInt reads
     * absent keys as 0, so a hotel type built here gets 0 rooms.
     */
    public static TravelBookingFragment newSearchInstance(
            int travelType,       // Travel type
            String arrivalCode,   // Destination city abbreviation
            String departureCode, // Departure city abbreviation
            String arrivalLabel,  // Destination city name
            String departureLabel,// Departure city name
            int numAdults,        // # of adult passengers
            int numChildren,      // # of children passengers
            String departureDate, // Start Date
            String arrivalDate,   // End Date
            boolean isRoundTrip   // Two-way trip
    ) {
        TravelBookingFragment f = new TravelBookingFragment();

        // Pass args to be used during this screen's and later screens lifecycles
        Bundle args = new Bundle();
        args.putInt("KEY_TRAVEL_TYPE", travelType);
        args.putString("KEY_ARRIVAL_CODE", arrivalCode);
        args.putString("KEY_DEPARTURE_CODE", departureCode);
        args.putString("KEY_ARRIVAL_LABEL", arrivalLabel);
        args.putString("KEY_DEPARTURE_LABEL", departureLabel);
        args.putInt("KEY_NUM_ADULTS", numAdults);
        args.putInt("KEY_CHILDREN", numChildren);
        args.putString("KEY_DEPARTURE_DATE", departureDate);
        args.putString("KEY_ARRIVAL_DATE", arrivalDate);
        args.putBoolean("KEY_IS_ROUND_TRIP", isRoundTrip);
        f.setArguments(args);

        return f;

    }

    /**
     * Hotel factory. It stores no departure code, departure label or round-trip flag, so the
     * transfer and flight builders would read null and false from these arguments.
     */
    public static TravelBookingFragment newHotelInstance(
            int travelType,       // Travel type
            String arrivalCode,   // Destination city abbreviation
            String arrivalLabel,  // Destination city name
            int numAdults,        // # of adult passengers
            int numChildren,      // # of children passengers
            int numRooms,         // # of rooms
            String departureDate, // Start Date
            String arrivalDate    // End Date
    ) {
        TravelBookingFragment f = new TravelBookingFragment();

        // Pass args to be used during this screen's and later screens lifecycles
        Bundle args = new Bundle();
        args.putInt("KEY_TRAVEL_TYPE", travelType);
        args.putString("KEY_ARRIVAL_CODE", arrivalCode);
        args.putString("KEY_ARRIVAL_LABEL", arrivalLabel);
        args.putInt("KEY_NUM_ADULTS", numAdults);
        args.putInt("KEY_CHILDREN", numChildren);
        args.putInt("KEY_ROOMS", numRooms);
        args.putString("KEY_DEPARTURE_DATE", departureDate);
        args.putString("KEY_ARRIVAL_DATE", arrivalDate);
        f.setArguments(args);

        return f;
    }

    /**
     * Flight factory. It is the only factory that sets KEY_INFANTS and KEY_CABIN_TYPE, which the
     * travelType 2 branch of onCreate reads.
     */
    public static TravelBookingFragment newFlightInstance(
            int travelType,       // Travel type
            String arrivalCode,   // Destination city abbreviation
            String departureCode, // Departure city abbreviation
            String arrivalLabel,  // Destination city name
            String departureLabel,// Departure city name
            int numAdults,        // # of adult passengers
            int numChildren,      // # of children passengers
            int numInfants,       // # of babies
            int flightClass,      // Seat class
            String departureDate, // Start Date
            String arrivalDate,   // End Date
            boolean isRoundTrip   // Two-way flight ticket
    ) {
        TravelBookingFragment f = new TravelBookingFragment();

        // Pass args to be used during this screen's and later screens lifecycles
        Bundle args = new Bundle();
        args.putInt("KEY_TRAVEL_TYPE", travelType);
        args.putString("KEY_ARRIVAL_CODE", arrivalCode);
        args.putString("KEY_DEPARTURE_CODE", departureCode);
        args.putString("KEY_ARRIVAL_LABEL", arrivalLabel);
        args.putString("KEY_DEPARTURE_LABEL", departureLabel);
        args.putInt("KEY_NUM_ADULTS", numAdults);
        args.putInt("KEY_CHILDREN", numChildren);
        args.putInt("KEY_INFANTS", numInfants);
        args.putInt("KEY_CABIN_TYPE", flightClass);
        args.putString("KEY_DEPARTURE_DATE", departureDate);
        args.putString("KEY_ARRIVAL_DATE", arrivalDate);
        args.putBoolean("KEY_IS_ROUND_TRIP", isRoundTrip);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because the payload builders and analytics calls need a Context long
        // after onCreate returns.
        context = getContext();

        // Retrieve the search constraints
        travelType = getArguments().getInt("KEY_TRAVEL_TYPE");

        eventTracker = new AnalyticsTracker(context);

        // Only codes 2, 3 and 8 match a case. Any other value creates no passenger object, and
        // onCreateView then leaves passengerPicker unset.
        switch (travelType) {
            case 3:
                int hotelAdults = getArguments().getInt("KEY_NUM_ADULTS");
                // The array only fixes how many children there are. Its slots start at 0 and
                // become real ages only through the dialog callback.
                int[] hotelChildren = new int[getArguments().getInt("KEY_CHILDREN")];
                int hotelRooms = getArguments().getInt("KEY_ROOMS");

                // The arguments are passed as adults, rooms and the zeroed child array, which
                // buildHotelPayload later reads back as dimension, capacity and values.
                hotelParams = new ResizableList(hotelAdults, hotelRooms, hotelChildren);

                // With no children there is nothing to ask, so the dialog is skipped and no
                // age-selection screen is tracked.
                if (hotelChildren.length == 0) {
                    skipAgeSelection = true;
                } else {
                    eventTracker.trackScreen(context, "Hotels_Selection_Child_Age");
                }
                break;

            case 2:
                int flightAdults = getArguments().getInt("KEY_NUM_ADULTS");
                int[] flightChildren = new int[getArguments().getInt("KEY_CHILDREN")];
                int[] babies = new int[getArguments().getInt("KEY_INFANTS")];
                int flightClass = getArguments().getInt("KEY_CABIN_TYPE");

                // FlightPassengers receives only the counts and the cabin class, not the arrays.
                flightParams = new FlightPassengers(flightAdults, flightChildren.length, babies.length, flightClass);

                // Age entry is needed if there is at least one child or one infant; only when both
                // counts are 0 is the search sent without the dialog.
                if (flightChildren.length == 0 && babies.length == 0) {
                    skipAgeSelection = true;
                } else {
                    eventTracker.trackScreen(context, "Flights_Selection_Child_Age");
                }
                break;
            case 8:
                int transferAdults = getArguments().getInt("KEY_NUM_ADULTS");
                int[] transferChildren = new int[getArguments().getInt("KEY_CHILDREN")];

                // Transfers use adults plus the zeroed child array; buildTransferPayload later
                // reads them as offset and values.
                transferParams = new TransfersPassengers(transferAdults, transferChildren);

                if (transferChildren.length == 0) {
                    skipAgeSelection = true;
                } else {
                    eventTracker.trackScreen(context, "TRANSFERS_SEARCH_AGE_CHILD");
                }

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only to serve as the fragment's root. The rest of the UI runs through the
        // dialog and the request sender built below.
        View v = inflater.inflate(R.layout.fragment_person_detail, container, false);

        // Each ages-selected callback stores the edited object, marks the search pending and sends
        // it, so the next onResume neither reopens the dialog nor sends again.
        PassengerAgeDialog.Callback2 callback = new PassengerAgeDialog.Callback2() {

            @Override
            public void onHotelAgesSelected(ResizableList hotelParams) {
                TravelBookingFragment.this.hotelParams = hotelParams;
                searchPending = true;

                sendHotelBooking(hotelParams);
            }

            @Override
            public void onFlightAgesSelected(FlightPassengers flightParams) {
                TravelBookingFragment.this.flightParams = flightParams;
                searchPending = true;

                sendFlightBooking(flightParams);
            }

            @Override
            public void onPersonAgesSelected(TransfersPassengers transferParams) {
                TravelBookingFragment.this.transferParams = transferParams;
                searchPending = true;

                sendTransferSelection(transferParams);
            }

            // Leaving the dialog pops the back stack and then calls selectClass with the stored
            // cabin class. Only values 0, 1 and 2 are applied again.
            @Override
            public void onBack() {
                if (getActivity() != null) {
                    ((SlidingMenuFragment) getActivity()).popBackStack();

                    // Re-apply the currently selected class
                    if (FlightPassengerPicker.selectedClass == 0) {
                        FlightPassengerPicker.selectClass(0);
                    } else if (FlightPassengerPicker.selectedClass == 1) {
                        FlightPassengerPicker.selectClass(1);
                    } else if (FlightPassengerPicker.selectedClass == 2) {
                        FlightPassengerPicker.selectClass(2);
                    }
                }
            }

            // Dismissing the dialog removes the whole search fragment instead of just going back
            // one step.
            @Override
            public void onDismissed() {
                if (getActivity() != null) {
                    ((SlidingMenuFragment) getActivity()).removeSearchFragment();
                }
            }
        };


        // The dialog gets whichever passenger object onCreate built for this travelType, so the
        // same travelType must reach both methods.
        switch (travelType) {
            case 3:
                passengerPicker =
                        new PassengerAgeDialog(getActivity(), callback, this.travelType, hotelParams);
                break;
            case 2:

                passengerPicker =
                        new PassengerAgeDialog(getActivity(), callback, this.travelType, flightParams);
                break;

            case 8:
                passengerPicker =
                        new PassengerAgeDialog(getActivity(), callback, this.travelType, transferParams);
                break;
        }

        // The last two constructor arguments, the loading icon chosen for the travel type and the
        // type itself, configure the sender for this search kind.
        requestSender = new PromoLoader(getActivity(), new PromoLoader.PromoLoaderCallback() {
            @Override
            public void onBack() {
                // When no ages were collected there is no dialog to return to, so back leaves the
                // screen. Otherwise the pending flag is cleared so the user can change ages and
                // send again.
                if (skipAgeSelection) {
                    if (getActivity() != null) ((SlidingMenuFragment) getActivity()).popBackStack();
                } else {
                    searchPending = false;
                    passengerPicker.show();
                }
            }

            @Override
            public void onClose() {
                if (getActivity() != null) {

                    ((SlidingMenuFragment) getActivity()).removeSearchFragment();
                }
            }

            @Override
            public void onResult(String URL) {
                // The result is posted to the main looper so launchScreen always runs on the UI
                // thread, whichever thread delivers the URL. getActivity is checked when the
                // Runnable runs, because the fragment may be detached by then.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            ((SlidingMenuFragment) getActivity()).launchScreen(URL);
                        }
                    }
                });


            }
        }, DateUtils2.loadingIconFor(travelType)
                , travelType);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Because searchPending is set before sending, a second resume (for example after
        // returning from a launched screen) does not resend the request.
        if (skipAgeSelection) {
            // No ages to collect, so the search is sent right away (only once)
            if (!searchPending) {
                searchPending = true;

                switch (travelType) {
                    case 3:
                        sendHotelBooking(hotelParams);
                        break;
                    case 2:
                        sendFlightBooking(flightParams);
                        break;
                    case 8:
                        sendTransferSelection(transferParams);
                }
            }
        } else {
            // The dialog opens only if no search is in progress and it is not already visible.
            // confirmSelection is called right after show, on the same dialog.
            if (!searchPending && !passengerPicker.dialog.isShowing()) {
                passengerPicker.show();
                passengerPicker.confirmSelection();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Each send method builds its payload first, because the flight and hotel builders log their
     * own booking event, then tracks a screen and hands the map to the request sender.
     */
    private void sendFlightBooking(FlightPassengers flightParams) {
        HashMap payload = buildFlightPayload(flightParams);

        eventTracker.trackScreen(context, "Booking_Flight");
        requestSender.load(payload);
    }

    private void sendTransferSelection(TransfersPassengers transferParams) {
        HashMap payload = buildTransferPayload(transferParams);

        eventTracker.trackScreen(context, "TRANSFERS_SELECTION");
        requestSender.load(payload);
    }

    private void sendHotelBooking(ResizableList hotelParams) {
        HashMap payload = buildHotelPayload(hotelParams);

        eventTracker.trackScreen(context, "Booking_Hotel_Room");
        requestSender.load(payload);
    }

    /**
     * Produces sendFormDataProxy → {authentication, formParams}, with the transfer search placed
     * under formParams "move". Unlike the flight and hotel builders, it logs no booking event.
     */
    private HashMap buildTransferPayload(TransfersPassengers intList) {
        String arrivalCity = getArguments().getString("KEY_ARRIVAL_CODE");
        String arrivalCityName = getArguments().getString("KEY_ARRIVAL_LABEL");
        String departureCity = getArguments().getString("KEY_DEPARTURE_CODE");
        String departureCityName = getArguments().getString("KEY_DEPARTURE_LABEL");
        String departureDate = "";
        String language = DateUtils2.currentLanguage();

        // The dates are converted from day/month/year to year-month-day using a US locale, so the
        // digits do not depend on the device language.
        SimpleDateFormat formatter_in = new SimpleDateFormat("dd/MM/yyyy", DateUtils2.usLocale());
        SimpleDateFormat formatter_out = new SimpleDateFormat("yyyy-MM-dd", DateUtils2.usLocale());
        try {
            // If parsing fails, the exception is swallowed and checkInDate is sent as the empty
            // string set above.
            departureDate = formatter_out.format(formatter_in.parse(getArguments().getString("KEY_DEPARTURE_DATE")));
        } catch (ParseException exc) {
        }

        boolean is_round_trip = getArguments().getBoolean("KEY_IS_ROUND_TRIP");

        HashMap params = new HashMap();
        HashMap<String, String> data = new HashMap<>();
        HashMap authentication = new HashMap();
        HashMap header = new HashMap();
        HashMap move_to_pay = new HashMap();
        HashMap sendFormDataProxy = new HashMap();
        HashMap proxy_request = new HashMap();
        HashMap formParams = new HashMap();

        header.put("token", AppBase.eventState.getToken());
        header.put("applicationId", AppBase.eventState.getApplicationId());
        header.put("channelId", AppBase.eventState.getChannelId());

        // A user token is sent only in PRODUCTION; the other three environments send an empty
        // string. If buildEnvironment matches none of the four, the userToken key is left out
        // entirely.
        if (AppState.buildEnvironment == ViewType.Environment.STAGING) {
            authentication.put("userToken", "");
        } else if (AppState.buildEnvironment == ViewType.Environment.PRODUCTION) {
            authentication.put("userToken", AppBase.sdkState.authToken);
        } else if (AppState.buildEnvironment == ViewType.Environment.DEVELOPMENT) {
            authentication.put("userToken", "");
        } else if (AppState.buildEnvironment == ViewType.Environment.LOCAL) {
            authentication.put("userToken", "");
        }
        authentication.put("isoLanguage", language);
        authentication.put("portalId", AppBase.sdkState.portalId);
        authentication.put("userEmail", AppBase.sdkState.email);
        authentication.put("header", header);
        authentication.put("programId","1");

        params.put("originId", departureCity);
        params.put("destinationId", arrivalCity);
        // Transfers send the round-trip flag as the text "true" or "false", whereas flights use
        // "roundtrip" or "oneway".
        params.put("roundTrip", String.valueOf(is_round_trip));
        params.put("checkInDate", departureDate);
        // Adults come from the object's offset field and children from the size of its age list.
        // Both are placed in the map as numbers, not strings.
        params.put("totalAdultPassenger", intList.offset);
        params.put("totalChildPassenger", intList.values.size());

        // Every age is zero-padded to two digits and the results are joined with no separator;
        // ages 5 and 11 give "0511", and no children give "".
        String age = "";
        for (int i = 0; i < intList.values.size(); i++) {
            age = age + String.format("%02d", intList.values.get(i));

        }
        params.put("childrenAgeListTransfer", age);

        String arrivalDate = "";
        // checkOutDate is added only for round trips. A failed parse there sends an empty string.
        if (is_round_trip) {
            try {
                arrivalDate = formatter_out.format(formatter_in.parse(getArguments().getString("KEY_ARRIVAL_DATE")));
            } catch (ParseException exc) {

            }

            params.put("checkOutDate", arrivalDate);
        }

        formParams.put("PaymentMethod", "OnePocket");
        move_to_pay.put("section", "transfers");
        move_to_pay.put("provider", "juniper");
        move_to_pay.put("params", params);
        move_to_pay.put("action", "searchtransfers");
        formParams.put("move", move_to_pay);
        formParams.put("nonce", "");
        sendFormDataProxy.put("authentication", authentication);
        sendFormDataProxy.put("formParams", formParams);
        // The single top-level key wraps the whole request; requestSender.load receives this outer
        // map.
        proxy_request.put("sendFormDataProxy", sendFormDataProxy);

        return proxy_request;
    }

    /**
     * Builds the flight request in the same shape as the transfer one, but under formParams
     * "flights". It also logs a flight booking analytics event, so each call records one event.
     */
    private HashMap buildFlightPayload(FlightPassengers flightParams) {
        String origin = getArguments().getString("KEY_DEPARTURE_LABEL");
        String destination = getArguments().getString("KEY_ARRIVAL_LABEL");

        String departureDate = "";
        String departureCity = getArguments().getString("KEY_DEPARTURE_CODE");
        String arrivalCity = getArguments().getString("KEY_ARRIVAL_CODE");
        String flightclass = "Economy";
        // The object's offset holds the cabin code set from KEY_CABIN_TYPE: 1 maps to Business and
        // 2 to First, while 0 and any other value stay Economy.
        switch (flightParams.offset) {
            case 0:
                flightclass = "Economy";
                break;
            case 1:
                flightclass = "Business";
                break;
            case 2:
                flightclass = "First";
                break;
        }


        SimpleDateFormat formatter_in = new SimpleDateFormat("dd/MM/yyyy", DateUtils2.usLocale());
        SimpleDateFormat formatter_out = new SimpleDateFormat("yyyy-MM-dd", DateUtils2.usLocale());
        try {
            departureDate = formatter_out.format(formatter_in.parse(getArguments().getString("KEY_DEPARTURE_DATE")));
        } catch (ParseException exc) {

        }
        String language = DateUtils2.currentLanguage();
        boolean is_round_trip = getArguments().getBoolean("KEY_IS_ROUND_TRIP");

        HashMap header = new HashMap();
        HashMap authentication = new HashMap();
        HashMap params = new HashMap();
        HashMap move_to_pay = new HashMap();
        HashMap sendFormDataProxy = new HashMap();
        HashMap proxy_request = new HashMap();
        HashMap formParams = new HashMap();

        header.put("token", AppBase.eventState.getToken());
        header.put("applicationId", AppBase.eventState.getApplicationId());
        header.put("channelId", AppBase.eventState.getChannelId());

        if (AppState.buildEnvironment == ViewType.Environment.STAGING) {
            authentication.put("userToken", "");
        } else if (AppState.buildEnvironment == ViewType.Environment.PRODUCTION) {
            authentication.put("userToken", AppBase.sdkState.authToken);
        } else if (AppState.buildEnvironment == ViewType.Environment.DEVELOPMENT) {
            authentication.put("userToken", "");
        } else if (AppState.buildEnvironment == ViewType.Environment.LOCAL) {
            authentication.put("userToken", "");
        }
        authentication.put("isoLanguage", language);
        authentication.put("portalId", AppBase.sdkState.portalId);
        authentication.put("userEmail", AppBase.sdkState.email);
        authentication.put("header", header);
        authentication.put("programId","1");

        params.put("checkInDate", departureDate);

        if (is_round_trip) {
            params.put("roundTrip", "roundtrip");
        } else {
            params.put("roundTrip", "oneway");
        }

        params.put("airfairClass", flightclass);

        // Child ages (leftCounts) come first, then infant ages (rightCounts), each as two digits.
        // One child aged 7 and one infant aged 1 give "0701".
        String age = "";
        for (int i = 0; i < flightParams.leftCounts.size(); i++) {
            age = age + String.format("%02d", flightParams.leftCounts.get(i));

        }
        for (int i = 0; i < flightParams.rightCounts.size(); i++) {
            age = age + String.format("%02d", flightParams.rightCounts.get(i));

        }
        params.put("childrenAgeListFlight", age);
        params.put("destinationId", arrivalCity);
        params.put("totalAdultPassenger", flightParams.baseCount);

        params.put("originId", departureCity);
        // Children and infants are counted together as child passengers. The analytics below
        // splits them into Kids and Infants.
        params.put("totalChildPassenger", flightParams.leftCounts.size() + flightParams.rightCounts.size());
        String arrivalDate = "";
        // Only round trips parse the return date; for one-way flights arrivalDate stays "" and is
        // sent as the end_date property.
        if (is_round_trip) {
            try {
                arrivalDate = formatter_out.format(formatter_in.parse(getArguments().getString("KEY_ARRIVAL_DATE")));
            } catch (ParseException exc) {

            }


            params.put("checkOutDate", arrivalDate);
        }
        move_to_pay.put("section", "flights");
        move_to_pay.put("provider", "juniper");
        move_to_pay.put("params", params);
        move_to_pay.put("action", "searchflights");
        formParams.put("nonce", "");
        formParams.put("PaymentMethod", "OnePocket");
        formParams.put("flights", move_to_pay);
        sendFormDataProxy.put("authentication", authentication);
        sendFormDataProxy.put("formParams", formParams);
        proxy_request.put("sendFormDataProxy", sendFormDataProxy);
        // The total is adults plus both age lists. For example, 2 adults, 1 child and 1 infant
        // give "4".
        String numberOfPassegners = String.valueOf(flightParams.baseCount + flightParams.leftCounts.size() + flightParams.rightCounts.size());

        // These analytics properties use the city labels rather than the codes sent in the
        // request.
        HashMap<String, String> properties = new HashMap<>();

        properties.put("origin", origin);
        properties.put("destination", destination);
        if (is_round_trip) {
            properties.put("TypeFlight", "roundtrip");

        } else {
            properties.put("TypeFlight", "oneway");

        }
        properties.put("start_date", departureDate);
        properties.put("end_date", arrivalDate);
        properties.put("number_of_passengers", numberOfPassegners);
        properties.put("travel_class", flightclass);
        properties.put("Adults", String.valueOf(flightParams.baseCount));

        properties.put("Kids", String.valueOf(flightParams.leftCounts.size()));

        properties.put("Infants", String.valueOf(flightParams.rightCounts.size()));
        eventTracker.trackEvent("MRA_MyRewards_Flight_Booking", properties);
        return proxy_request;
    }

    /**
     * Builds the hotel request under formParams "hotels" and logs a hotel booking event. Unlike
     * flights and transfers, checkOutDate is always sent, because both dates are parsed for every
     * hotel search.
     */
    private HashMap buildHotelPayload(ResizableList hotelParams) {
        String destination = getArguments().getString("KEY_ARRIVAL_CODE");
        String destinationName = getArguments().getString("KEY_ARRIVAL_LABEL");
        String departureDate = "";
        String arrivalDate = "";
        SimpleDateFormat formatter_in = new SimpleDateFormat("dd/MM/yyyy", DateUtils2.usLocale());
        SimpleDateFormat formatter_out = new SimpleDateFormat("yyyy-MM-dd", DateUtils2.usLocale());
        // The parsed Date objects are kept so the night count can be worked out later. Each stays
        // null if its parse fails.
        Date date3 = null;
        Date date4 = null;
        try {
            date3 = formatter_in.parse(getArguments().getString("KEY_DEPARTURE_DATE"));
            departureDate = formatter_out.format(date3);
        } catch (ParseException exc) {

        }
        try {
            date4 = formatter_in.parse(getArguments().getString("KEY_ARRIVAL_DATE"));
            arrivalDate = formatter_out.format(date4);
        } catch (ParseException exc) {

        }
        String internal_currentLanguage = DateUtils2.currentLanguage();

        HashMap params = new HashMap();
        HashMap<String, String> token = new HashMap<>();
        HashMap authentication = new HashMap();
        HashMap header = new HashMap();
        HashMap move_to_pay = new HashMap();
        HashMap sendFormDataProxy = new HashMap();
        HashMap proxy_request = new HashMap();
        HashMap formParams = new HashMap();
        header.put("token", AppBase.eventState.getToken());
        header.put("applicationId", AppBase.eventState.getApplicationId());
        header.put("channelId", AppBase.eventState.getChannelId());

        if (AppState.buildEnvironment == ViewType.Environment.STAGING) {
            authentication.put("userToken", "");
        } else if (AppState.buildEnvironment == ViewType.Environment.PRODUCTION) {
            authentication.put("userToken", AppBase.sdkState.authToken);
        } else if (AppState.buildEnvironment == ViewType.Environment.DEVELOPMENT) {
            authentication.put("userToken", "");
        } else if (AppState.buildEnvironment == ViewType.Environment.LOCAL) {
            authentication.put("userToken", "");
        }
        authentication.put("isoLanguage", internal_currentLanguage);
        authentication.put("portalId", AppBase.sdkState.portalId);
        authentication.put("userEmail", AppBase.sdkState.email);
        authentication.put("header", header);
        authentication.put("programId","1");

        // Child ages are padded and joined in the same way as for transfers, taken from the list
        // that the dialog callback filled in.
        String age = "";
        for (int i = 0; i < hotelParams.values.size(); i++) {
            age = age + String.format("%02d", hotelParams.values.get(i));

        }

        params.put("childrenAgeListHotel", age);
        params.put("checkOutDate", arrivalDate);
        // capacity holds the room count from KEY_ROOMS, sent as a string.
        params.put("totalRooms", String.valueOf(hotelParams.capacity));
        params.put("destinationId", destination);
        // Adult and child totals are both passed through DateUtils2.splitEvenly with the room count
        // (capacity), not sent raw.
        params.put("totalAdultPassenger", DateUtils2.splitEvenly(hotelParams.dimension, hotelParams.capacity));
        params.put("totalChildPassenger", DateUtils2.splitEvenly(hotelParams.values.size(), hotelParams.capacity));
        params.put("checkInDate", departureDate);

        formParams.put("PaymentMethod", "OnePocket");
        move_to_pay.put("section", "hotels");
        move_to_pay.put("provider", "juniper");
        move_to_pay.put("params", params);
        move_to_pay.put("action", "searchhotels");
        // The search map goes under "hotels", where the transfer builder uses "move" and the
        // flight builder uses "flights".
        formParams.put("hotels", move_to_pay);
        formParams.put("nonce", "");

        sendFormDataProxy.put("authentication", authentication);
        sendFormDataProxy.put("formParams", formParams);
        proxy_request.put("sendFormDataProxy", sendFormDataProxy);
        String days = "";
        // The number of nights is computed only when both dates parsed; otherwise number_of_nights
        // is sent as "".
        if (date3 != null && date4 != null) {
            // Each timestamp is cut down to whole days since the epoch before subtracting. Day
            // 19000 to day 19003 gives "3"; integer division drops partial days.
            days = String.valueOf((date4.getTime() / 1000 / 60 / 60 / 24) - (date3.getTime() / 1000 / 60 / 60 / 24));
        }
        // Passengers are the adults (dimension) plus one per child age, so 2 adults and 2 children
        // give "4".
        String numberOfPassengers = String.valueOf(hotelParams.dimension + hotelParams.values.size());
        HashMap<String, String> properties = new HashMap<>();

        properties.put("destination", destinationName);
        properties.put("start_date", departureDate);
        properties.put("end_date", arrivalDate);
        properties.put("number_of_nights", String.valueOf(days));
        properties.put("number_of_rooms", String.valueOf(hotelParams.capacity));
        properties.put("number_of_passengers", numberOfPassengers);
        properties.put("Adults", String.valueOf(hotelParams.dimension));
        properties.put("Kids", String.valueOf(hotelParams.values.size()));

        // Logged as the payload is built, before the request is sent, so the event records the
        // attempt whatever the result.
        eventTracker.trackEvent("MRA_MyRewards_Hotel_Booking", properties);
        return proxy_request;

    }

}
