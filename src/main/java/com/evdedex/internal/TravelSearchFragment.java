/*
 * Runs one step of a multi-step travel search, and the page type in the arguments decides what
 * happens after the user picks an item. Choosing an item the dialog contains stores it in
 * selectedRoute, dismisses the dialog and reports the keyboard as open, which leads to
 * continueSearch. continueSearch either pushes the next TravelSearchFragment or a
 * DateSelectionFragment with the choice added to the arguments, or, for type 4, builds a request
 * and starts the PromoLoader. The loader answers through onBack, onClose or onResult, which reopen
 * the dialog, close the search or launch a result screen.
 */
package com.evdedex.internal;

import android.content.Intent;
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

import java.util.HashMap;
import java.util.Locale;

public class TravelSearchFragment extends TrackedFragment {

    /**
     * Prefix for back stack entry names: continueSearch adds the page type, e.g.
     * "com.evdedex.internal.re1" for type 1.
     */
    public static String TAG = "com.evdedex.internal.re";

    SearchDialog travelDialog;
    /**
     * Built in onCreateView. Case 4 of continueSearch starts it through load, and onActivityResult
     * shows its dialog and starts its searchTask.
     */
    PromoLoader travelSearchTask;
    /**
     * True from the moment case 4 starts a load until onBack. While true, onResume leaves the
     * dialog closed.
     */
    boolean searching = false;
    /**
     * Holds the item last chosen in the dialog. continueSearch reads its value and name,
     * onKeyboardToggled(false) clears it, and resolveDeparture passes it back so a reopened dialog
     * starts from it.
     */
    NameValue selectedRoute;
    AnalyticsTracker analytics;
    private ImageView upArrow;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = new AnalyticsTracker(getContext());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_travel_search, container, false);

        upArrow = (ImageView) view.findViewById(R.id.up_arrow);
        // The host activity must be a SlidingMenuFragment, or this cast and the others like it
        // throw ClassCastException.
        upArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((SlidingMenuFragment) getActivity()).removeSearchFragment();
            }
        });

        // retrieve search page type from args
        if (getArguments() != null) {
            // pageType must be set before the dialog and loader below are built, because both
            // receive it as a constructor argument. With no arguments, it keeps whatever value it
            // already had.
            pageType = getArguments().getInt("KEY_TRAVEL_TYPE");
            trackSelection();
        }

        // initialize search dialog
        travelDialog = new SearchDialog(getActivity(), new SearchDialog.SearchDialogCallback() {
            @Override
            public void onItemChosen(NameValue item) {
                selectedRoute = item;

                // if the item is known, continue and close the dialog
                boolean found = travelDialog.containsItem(selectedRoute);
                // Only an item the dialog already contains moves the search forward.
                if (found) {
                    // In this callback, onKeyboardToggled(true) is what calls continueSearch. The
                    // two dialog flags are set before dismiss() so they are already in place when
                    // the dialog reacts to closing.
                    travelDialog.listener.onKeyboardToggled(true);
                    travelDialog.dismissSuppressed = true;
                    travelDialog.backPressed = true;
                    travelDialog.dialog.dismiss();
                } else {
                    // item not found: report it without continuing
                    travelDialog.listener.onKeyboardToggled(false);
                    // In this callback, onKeyboardToggled(false) has just cleared selectedRoute,
                    // so an unmatched choice is never carried into continueSearch.
                    travelDialog.showError(R.string.travel_error_no_model_found);
                }
            }

            @Override
            public void onKeyboardToggled(boolean isOpen) {
                if (isOpen) {
                    // Every page type that continueSearch handles dereferences selectedRoute, so
                    // this path needs a chosen item.
                    continueSearch();
                } else {
                    // clear selected item
                    selectedRoute = null;
                }
            }

            @Override
            public void onBackSelected() {
                // getActivity() returns null once the fragment is detached, so the callbacks check
                // it before casting.
                if (getActivity() != null) {
                    ((SlidingMenuFragment) getActivity()).popBackStack();
                }
            }

            @Override
            public void onDismissed() {
                if (getActivity() != null) {
                    ((SlidingMenuFragment) getActivity()).removeSearchFragment();
                }
            }
        }, pageType);

        // initialize loader
        travelSearchTask = new PromoLoader(getActivity(), new PromoLoader.PromoLoaderCallback() {
            @Override
            public void onBack() {
                // Clearing searching first lets onResume reopen the dialog again later.
                // resolveDeparture then reopens it at once with the last choice.
                searching = false;
                resolveDeparture();
            }

            @Override
            public void onClose() {
                if (getActivity() != null) {
                    ((SlidingMenuFragment) getActivity()).removeSearchFragment();
                }
            }

            @Override
            public void onResult(final String msg) {
                // Posted to the main looper so that launchScreen runs on the main thread,
                // whichever thread calls onResult.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable runs later on the main thread, and the fragment may have
                        // been detached in the meantime.
                        if (getActivity() != null) {
                            ((SlidingMenuFragment) getActivity()).launchScreen(msg);
                        }
                    }
                });
            }
        }, DateUtils2.loadingIconFor(pageType), pageType);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // reopen the search dialog unless a search is running or it is already shown
        if (!searching && !travelDialog.dialog.isShowing()) {
            resolveDeparture();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Reopens the dialog using the departure that a previous step stored in the arguments. Type 2
     * passes it as a separate origin next to the current choice, type 6 makes it the current
     * choice, and every other type reopens with selectedRoute alone. Types 2 and 6 need arguments
     * that hold KEY_DEPARTURE_LABEL and KEY_DEPARTURE_CODE, which cases 1 and 5 of continueSearch
     * put there.
     */
    final void resolveDeparture() {
        // pre-populate location from input
        if (pageType == 2) {
            SearchResultItem departureItem = new SearchResultItem();
            departureItem.value = getArguments().getString("KEY_DEPARTURE_LABEL");
            departureItem.id = getArguments().getString("KEY_DEPARTURE_CODE");
            travelDialog.openWithOrigin(selectedRoute, departureItem);
        }else {
            if (pageType == 6) {
                SearchResultItem departureItem = new SearchResultItem();
                departureItem.value = getArguments().getString("KEY_DEPARTURE_LABEL");
                departureItem.id = getArguments().getString("KEY_DEPARTURE_CODE");
                // For type 6, this replaces any choice made earlier in this fragment each time the
                // dialog reopens.
                selectedRoute = departureItem;
            }
            travelDialog.open(selectedRoute);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This runs for any request code and result code, including a cancelled result.
        super.onActivityResult(requestCode, resultCode, data);

        // show dialog and start loader
        travelSearchTask.dialog.show();
        travelSearchTask.start(travelSearchTask.searchTask);
    }

    // opens the next search step for the current page type, or runs the search
    private void continueSearch() {
        // The transaction is begun before the switch but committed only by the navigation cases.
        // getActivity() must not be null at this point.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        switch (pageType) {
            // Type 1 records the choice as the departure and opens a new type 2 search with a
            // fresh Bundle. The item's value becomes KEY_DEPARTURE_LABEL and its name becomes
            // KEY_DEPARTURE_CODE.
            case 1: {
                TravelSearchFragment fragment = new TravelSearchFragment();
                Bundle bundle = new Bundle();
                bundle.putString("KEY_DEPARTURE_LABEL", selectedRoute.getValue());
                bundle.putString("KEY_DEPARTURE_CODE", selectedRoute.getName());
                bundle.putInt("KEY_TRAVEL_TYPE", 2);
                fragment.setArguments(bundle);
                String tag = TAG + "1";
                // replace swaps the fragment in the dragView container, and addToBackStack lets
                // Back return to this step.
                ft.replace(R.id.dragView, fragment).addToBackStack(tag).commit();
                return;
            }
            // The date cases (types 2, 3, 6 and 8) hand this fragment's own arguments Bundle to
            // the DateSelectionFragment. The departure keys this fragment received therefore
            // travel on together with the new arrival keys.
            case 2: {
                DateSelectionFragment fragment = new DateSelectionFragment();
                Bundle args = getArguments();
                args.putString("KEY_ARRIVAL_LABEL", selectedRoute.getValue());
                args.putString("KEY_ARRIVAL_CODE", selectedRoute.getName());
                args.putInt("KEY_TRAVEL_TYPE", 2);
                fragment.setArguments(args);
                String tag = TAG + "2";
                ft.replace(R.id.dragView, fragment).addToBackStack(tag).commit();
                return;
            }
            // No case in this switch creates a type 3 fragment, so a type 3 search goes from its
            // single choice straight to date selection.
            case 3: {
                DateSelectionFragment fragment = new DateSelectionFragment();
                Bundle args = getArguments();
                args.putString("KEY_ARRIVAL_LABEL", selectedRoute.getValue());
                args.putString("KEY_ARRIVAL_CODE", selectedRoute.getName());
                args.putInt("KEY_TRAVEL_TYPE", 3);
                fragment.setArguments(args);
                String tag = TAG + "3";
                ft.replace(R.id.dragView, fragment).addToBackStack(tag).commit();
                return;
            }
            case 4: {
                // Type 4 stays in this fragment and runs the search. searching is set first so
                // that onResume does not reopen the dialog while the loader works.
                searching = true;

                // initialize loader
                PromoLoader loader = travelSearchTask;
                NameValue destinationLocation = selectedRoute;
                getArguments().getString("KEY_DEPARTURE_LABEL");

                // Only a Spanish device language maps to es; every other language falls back to
                // en, so fr gives en.
                String lang =  Locale.getDefault().getLanguage().equals("es") ? "es" : "en";

                // The request is a nested map. sendFormDataProxy holds authentication (user,
                // language, portal and a header of app tokens) and formParams (payment method,
                // nonce and a services block whose params carry the destination id).
                HashMap<String,Object> proxy = new HashMap<String,Object>();
                HashMap<String,Object> formParams = new HashMap<String,Object>();
                HashMap<String,Object> authentication = new HashMap<String,Object>();

                HashMap<String,Object> header = new HashMap<>();
                HashMap<String,Object> services = new HashMap<String,Object>();
                HashMap<String,String> params = new HashMap<String,String>();

                header.put("token", AppBase.eventState.getToken());
                header.put("applicationId", AppBase.eventState.getApplicationId());
                header.put("channelId", AppBase.eventState.getChannelId());

                // user token depends on the build environment
                if (AppUtils2.buildEnvironment == AppState.Environment.DEV_PROD || AppUtils2.buildEnvironment == AppState.Environment.DEV_QA || AppUtils2.buildEnvironment == AppState.Environment.QA) {
                    // The three non-production environments send an empty userToken and PROD sends
                    // the SDK auth token. Any other environment value adds no userToken key at
                    // all.
                    authentication.put("userToken", "");
                }else if (AppUtils2.buildEnvironment == AppState.Environment.PROD){
                    authentication.put("userToken", AppBase.sdkState.authToken);
                }

                authentication.put("isoLanguage", lang);
                authentication.put("portalId", AppBase.sdkState.portalId);
                authentication.put("userEmail", AppBase.sdkState.email);
                authentication.put("header", header);
                authentication.put("programId", "1");

                // The destination id is the chosen item's name, while the analytics event below
                // records the item's value under origin.
                params.put("destinationId", destinationLocation.getName());

                formParams.put("PaymentMethod", "OnePocket");
                services.put("section", "services");
                services.put("provider", "juniper");
                services.put("params", params);
                services.put("action", "searchservices");

                formParams.put("services", services);
                formParams.put("nonce", "");

                proxy.put("authentication", authentication);
                proxy.put("formParams", formParams);

                HashMap<String,Object> sendFormDataProxy = new HashMap<String,Object>();
                sendFormDataProxy.put("sendFormDataProxy", proxy);

                HashMap<String,String> trackMap = new HashMap<>();
                String origin = destinationLocation.getValue();
                trackMap.put("origin",origin);
                analytics.trackEvent("MRA_MyRewards_Activity",trackMap);
                // The result returns through onBack, onClose or onResult of the loader
                // callback.
                loader.load(sendFormDataProxy);
                // The screen is tracked as soon as load returns, whether or not a result has
                // already come back.
                analytics.trackScreen(getContext(), "Booking_Activities");
                return;
            }
            // Type 5 stores the choice as the departure and opens a type 6 search. That search's
            // resolveDeparture then makes this departure the preselected item.
            case 5: {
                TravelSearchFragment fragment = new TravelSearchFragment();
                Bundle bundle = new Bundle();
                bundle.putString("KEY_DEPARTURE_LABEL", selectedRoute.getValue());
                bundle.putString("KEY_DEPARTURE_CODE", selectedRoute.getName());
                bundle.putInt("KEY_TRAVEL_TYPE", 6);
                fragment.setArguments(bundle);
                String tag = TAG + "5";
                ft.replace(R.id.dragView, fragment).addToBackStack(tag).commit();
                return;
            }
            case 6: {
                DateSelectionFragment fragment = new DateSelectionFragment();
                Bundle args = getArguments();
                args.putString("KEY_ARRIVAL_CODE", selectedRoute.getName());
                args.putString("KEY_ARRIVAL_LABEL", selectedRoute.getValue());
                args.putInt("KEY_TRAVEL_TYPE", 6);
                fragment.setArguments(args);
                String tag = TAG + "6";
                ft.replace(R.id.dragView, fragment).addToBackStack(tag).commit();
                return;
            }
            // Type 7 opens a type 8 search. Like type 2, it takes a second choice before date
            // selection, but resolveDeparture passes no separate origin for type 8.
            case 7: {
                TravelSearchFragment fragment = new TravelSearchFragment();
                Bundle bundle = new Bundle();
                bundle.putString("KEY_DEPARTURE_LABEL", selectedRoute.getValue());
                bundle.putString("KEY_DEPARTURE_CODE", selectedRoute.getName());
                bundle.putInt("KEY_TRAVEL_TYPE", 8);
                fragment.setArguments(bundle);
                String tag = TAG + "7";
                ft.replace(R.id.dragView, fragment).addToBackStack(tag).commit();
                return;
            }
            case 8: {
                DateSelectionFragment fragment = new DateSelectionFragment();
                Bundle args = getArguments();
                args.putString("KEY_ARRIVAL_LABEL", selectedRoute.getValue());
                args.putString("KEY_ARRIVAL_CODE", selectedRoute.getName());
                args.putInt("KEY_TRAVEL_TYPE", 8);
                fragment.setArguments(args);
                String tag = TAG + "8";
                ft.replace(R.id.dragView, fragment).addToBackStack(tag).commit();
                break;
            }
            // Any other page type ends here without navigating or searching, and the transaction
            // begun above is never committed.
            default:
                break;
        }
    }

    /**
     * Returns the argument key under which callers store the page type that onCreateView reads.
     */
    public static String getTravelTypeKey() {
        return "KEY_TRAVEL_TYPE";
    }
}
