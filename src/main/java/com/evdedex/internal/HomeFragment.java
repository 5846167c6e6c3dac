/*
 * Shows a home screen with a greeting built from the first name in AppBase.sdkState and five
 * buttons, each of which logs an analytics event and then opens another screen. onCreate stores
 * the context and creates the analytics tracker that the later callbacks rely on. The fragment
 * lifecycle runs it before onActivityCreated and onResume, which both use that state.
 * onActivityCreated looks up the views, animates the greeting and wires the listeners. Four
 * buttons pass the activity and an index to SlidingMenuFragment.showSearchFragment, while the
 * question button swaps in a QuestionsFragment. onResume records a screen view each time the
 * fragment comes back to the foreground.
 */
package com.evdedex.internal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;
import com.prilevan.visareward.Widgets.TextViewFont;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

public class HomeFragment extends TrackedFragment {

    /**
     * These are assigned in onActivityCreated and are null until that callback runs; each gets its
     * own click listener there.
     */
    private ButtonFont bookTouristButton, bookFlightsButton, bookRentalsButton, haveQuestionButton, bookHotelsButton;

    public TextViewFont welcomeHome, welcomeHomeSecond;
    private Context context;
    /**
     * Loaded in onActivityCreated from animation resources, using the activity's application
     * context.
     */
    Animation fadeInAnimation, moveAnimation, moveUpTextAnimation;

    /**
     * Created in onCreate and shared by every click listener and by onResume to report events and
     * screen views.
     */
    AnalyticsTracker tracker3;

    private FirebaseAnalytics analytics;

    /**
     * Each holds a URL read from AppPrefs with the result of KeyboardUtils.buildNonce() appended,
     * and is rebuilt every time onActivityCreated runs.
     */
    private String firstPrefKey, secondPrefKey, thirdPrefKey;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //We create our Analytics Tracker3
        context = getContext();
        // The context must be set here first, because onActivityCreated calls
        // context.getApplicationContext() and would throw a NullPointerException if this
        // assignment had not run.
        tracker3 = new AnalyticsTracker(context);

        analytics = FirebaseAnalytics.getInstance(context);
        // Store the user id as the "userId" user property
        analytics.setUserProperty("userId", AppBase.sdkState.accountId);
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself; attaching it here as well would add it twice.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        firstPrefKey = AppPrefs.getUrlFlights(context.getApplicationContext()) + KeyboardUtils.buildNonce();
        secondPrefKey = AppPrefs.getUrlHotels(context.getApplicationContext()) + KeyboardUtils.buildNonce();
        thirdPrefKey = AppPrefs.getUrlConcierge(context.getApplicationContext()) + KeyboardUtils.buildNonce();

        // The casts assume the layout declares these ids with the ButtonFont and TextViewFont
        // widget types; any other type throws a ClassCastException.
        bookTouristButton = (ButtonFont) rootView.findViewById(R.id.book_tourist);
        bookFlightsButton = (ButtonFont) rootView.findViewById(R.id.book_flights);
        bookRentalsButton = (ButtonFont) rootView.findViewById(R.id.book_rentals);
        haveQuestionButton = (ButtonFont) rootView.findViewById(R.id.have_question);
        bookHotelsButton = (ButtonFont) rootView.findViewById(R.id.book_hotels);
        welcomeHome = (TextViewFont) rootView.findViewById(R.id.WelcomeHome);
        welcomeHomeSecond = (TextViewFont) rootView.findViewById(R.id.WelcomeHome2);
        moveAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_in_fast);
        moveUpTextAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move_up_text);

        // Adds a space before the value and a comma after it. If welcome_home is "Welcome" and
        // firstName is "X", the text reads "Welcome X,".
        welcomeHome.setText(getString(R.string.welcome_home) + " "+ AppBase.sdkState.firstName + ",");

        // Both greeting lines start the same Animation instance, so they move together.
        welcomeHome.startAnimation(moveUpTextAnimation);
        welcomeHomeSecond.startAnimation(moveUpTextAnimation);

        // bookFlightButton onClickListener controller
        bookFlightsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                //We send the Analytics event
                HashMap<String, String> testMap = new HashMap<String, String>();
                // Every button logs the same event name, MRA_Start_MyRewards_Menu, and the buttons
                // are told apart only by the Top_Menu value in this map.
                testMap.put("Top_Menu", "Book_Flight");
                tracker3.trackEvent("MRA_Start_MyRewards_Menu", testMap);


                // The event is logged before navigation, and each search button passes its own
                // index: flights 1, hotels 3, activities 4 and car rentals 5.
                SlidingMenuFragment.showSearchFragment(getActivity(), 1);
            }
        });

        // bookHotelButton onClickListener controller
        bookHotelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                //We send the Analytics event
                HashMap<String, String> testMap = new HashMap<String, String>();
                testMap.put("Top_Menu", "Book_Hotel");
                tracker3.trackEvent("MRA_Start_MyRewards_Menu", testMap);


                SlidingMenuFragment.showSearchFragment(getActivity(), 3);
            }
        });

        // bookRentalsButton onClickListener controller
        bookRentalsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                //We send the Analytics event
                HashMap<String, String> testMap = new HashMap<String, String>();
                testMap.put("Top_Menu", "Book_Car_Rental");
                tracker3.trackEvent("MRA_Start_MyRewards_Menu", testMap);


                SlidingMenuFragment.showSearchFragment(getActivity(), 5);
            }
        });

        // bookTouristButton onClickListener controller
        bookTouristButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                //We send the Analytics event
                HashMap<String, String> testMap = new HashMap<String, String>();
                testMap.put("Top_Menu", "Book_Activity");
                tracker3.trackEvent("MRA_Start_MyRewards_Menu", testMap);


                SlidingMenuFragment.showSearchFragment(getActivity(), 4);
            }
        });

        // haveQuestionButton onClickListener controller
        haveQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                //We send the Analytics event
                HashMap<String, String> testMap = new HashMap<String, String>();
                testMap.put("Top_Menu", "I_Have_A_Question");
                tracker3.trackEvent("MRA_Start_MyRewards_Menu", testMap);

                QuestionsFragment questionsFragment = new QuestionsFragment();
                Bundle args = new Bundle();

                // The tag travels in the arguments Bundle, which the system restores when it
                // recreates the fragment, unlike constructor parameters.
                args.putString("questionTag", "questions");
                questionsFragment.setArguments(args);

                // Replaces whatever fills the R.id.fragment_home container and pushes the
                // transaction onto the back stack under QuestionsFragment's class name, so Back
                // returns to this screen.
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_home, questionsFragment)
                        .addToBackStack(questionsFragment.getClass().getName())
                        .commit();
            }
        });

    }

    // Report the home screen view on every resume
    @Override
    public final void onResume(){
        super.onResume();

        // Because this runs in onResume rather than onCreate, coming back from the question or
        // search screens counts as a new Home_Services view.
        tracker3.trackScreen(context, "Home_Services");
    }


}
