/*
 * Shows one node of a question tree as a title, a message and a list of option buttons, and walks
 * the tree as the user taps options. Nodes come from QuestionTree.renew() and are maps. Their
 * "event" entry is either the option list to show next or, on leaf options, an action name.
 * onViewCreated loads the starting node and installs the item click handler, and showQuestion
 * redraws the screen for any node. Leaf actions open web pages, other activities or the purchase
 * flow, whose result returns through onActivityResult.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilevan.visareward.Activity.ChatEvdedexActivity;
import com.prilevan.visareward.Activity.HomeActivity;
import com.prilevan.visareward.Activity.SettingsActivity;
import com.prilevan.visareward.Activity.WalkThroughCustomActivity;
import com.prilevan.visareward.Base.AppBase;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.TextViewFont;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionsFragment extends BaseFragment implements EmptyMarker {
	public String userName;
    Animation fadeInAnimation, moveAnimation;

    private TextViewFont titleView, messageView;
    private RecyclerView recyclerView;
    private QuestionsAdapter questionsAdapter;

    AnalyticsTracker tracker4;

    String flightsUrl, hotelsUrl, activitiesUrl;
    Context c;

    /**
     * Request code for the purchase flow started by type_op. onActivityResult compares against
     * this value to decide whether to refresh the points text.
     */
    int requestCode = 555;

    /**
     * Keeps the attached context and builds the tracker here, so both exist before onViewCreated
     * and the click handler use them.
     */
    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        this.c = ctx;
        tracker4 = new AnalyticsTracker(c);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here and used later by showQuestion to fill the format specifier in each node
        // title.
        userName = AppBase.sdkState.firstName;
		return inflater.inflate(R.layout.fragment_questions, container, false);
	}

    boolean backEnabled = true;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((HomeActivity) getActivity()).setCallback(this);

        // The three base URLs are read once, when the view is built. Later action taps reuse these
        // copies.
        flightsUrl = AppPrefs.getUrlFlights(getActivity().getApplicationContext());
        hotelsUrl = AppPrefs.getUrlHotels(getActivity().getApplicationContext());
        activitiesUrl = AppPrefs.getUrlConcierge(getActivity().getApplicationContext());

        titleView = (TextViewFont) view.findViewById(R.id.questionTitle);
        messageView = (TextViewFont) view.findViewById(R.id.questionMessage);

        moveAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.move);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_in_fast);

        // Without a questionTag argument, the tree is asked for the node with the empty id.
        String qid = "";
        if (arguments.containsKey("questionTag")) {
            qid = arguments.getString("questionTag");
        }

        final HashMap<String, Object> questionTile = QuestionTree.renew().getQuestion(qid);
        // Fills the title template with the first name. showQuestion below sets both texts again,
        // this time using userName.
        titleView.setText(String.format((String) questionTile.get("title"), AppBase.sdkState.firstName));
        messageView.setText((String) questionTile.get("message"));

        recyclerView = (RecyclerView) view.findViewById(R.id.questionList);
        LinearLayoutManager linearLayoutManager= new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        // The adapter must exist before showQuestion runs, because showQuestion hands it the
        // node's option list.
        questionsAdapter = new QuestionsAdapter();

        showQuestion(questionTile);

        questionsAdapter.itemClickListener = new QuestionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HashMap<String, Object> item) {

                // Each tapped option carries its own tracking event name and one key/value pair,
                // which are logged before the option is acted on.
                String trackingTilte = (String) item.get("traking_event");
                String trackingPairKey = (String) item.get("button_traking_key");
                String trackingPairValue = (String) item.get("button_traking_value");

                HashMap<String, String> trackingMap = new HashMap<>();
                trackingMap.put(trackingPairKey, trackingPairValue);
                tracker4.trackEvent(trackingTilte, trackingMap);


                // Every option needs an "event" entry, or this call throws. "type_back" returns to
                // the node with id "questions".
                if (item.get("event").equals("type_back")) {

                    backEnabled = true;
                    HashMap<String, Object> temp = QuestionTree.renew().getQuestion("questions");
                    showQuestion(temp);

                } else {

                    // Records each visited option id once in the tree's history list. Repeated
                    // taps on the same option do not add it again.
                    if (item.containsKey("id")) {
                        QuestionTree tree = QuestionTree.renew();
                        String id = item.get("id").toString();
                        if (!tree.history.contains(id)) {
                            tree.history.add(id);
                        }
                    }

                    // Options of type last_action carry an action name in "event". Any other
                    // option is itself a node, and its "event" list becomes the next set of
                    // options.
                    if (item.get("type").equals("last_action")) {

                        switch ((String) item.get("event")) {

                            case "type_travel":
                                // The web actions append KeyboardUtils.buildNonce() to the URLs read
                                // from AppPrefs when the view was set up.
                                HomeActivity.openWebPage(flightsUrl + KeyboardUtils.buildNonce(), getString(R.string.flights_web_title));
                                break;

                            case "type_hotels":
                                HomeActivity.openWebPage(hotelsUrl + KeyboardUtils.buildNonce(), getString(R.string.hotels_web_title));
                                break;

                            case "type_activities":
                                HomeActivity.openWebPage(activitiesUrl + KeyboardUtils.buildNonce(), getString(R.string.activities_web_title));
                                break;

							case "type_my_account":
								Intent intent = new Intent(getActivity(), SettingsActivity.class);
								intent.putExtra("openProfile", true);
								startActivity(intent);
								break;


                            case "type_tutorial":
                                startActivity(new Intent(getActivity(), WalkThroughCustomActivity.class));
                                break;

                            case "type_chat":
                                startActivity(new Intent(getActivity(), ChatEvdedexActivity.class));
                                break;

                            // The session listener is set before the purchase flow starts. If it
                            // later reports status 100, the activity is handed to
                            // KeyboardUtils.restartToMain.
                            case "type_op":


                                AppSession.getInstance().statusListener = new StatusListener() {
                                    @Override
                                    public void onStatusChanged(int status) {
                                        if (status == 100) {
                                            KeyboardUtils.restartToMain(getActivity());
                                        }
                                    }
                                };

                                // Uses the default purchase URL and this fragment's requestCode,
                                // so the result lands in onActivityResult below.
                                startActivityForResult(IntentFactory.createPurchaseIntent(getActivity(), PageUrlBuilder.defaultUrl(c)), requestCode);
                                break;


                            case "type_back_last":
                                // Away from the "root" node, the current node is shown again and
                                // its id is dropped from history. At the root, the activity either
                                // goes back or finishes.
                                if (!QuestionTree.renew().getCurrentId().equals("root")) {
                                    showQuestion(QuestionTree.renew().getQuestion(QuestionTree.renew().getCurrentId()));
                                    QuestionTree tree = QuestionTree.renew();
                                    String currentId = QuestionTree.renew().getCurrentId();
                                    // These checks make the removal do nothing when the history is
                                    // null, empty or lacks the id.
                                    if (tree.history != null && !tree.history.isEmpty() && tree.history.contains(currentId)) {
                                        tree.history.remove(currentId);
                                    }
                                } else {

                                    ((HomeActivity) getActivity()).goBackOrFinish();
                                }
                                break;
                        }

                    } else {

                        // Descends into the tapped option, using it as the next node.
                        showQuestion(item);
                    }

                }
            }
        };

        recyclerView.setAdapter(questionsAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);

        //start animation
        titleView.startAnimation(fadeInAnimation);
        messageView.startAnimation(fadeInAnimation);
    }


    /**
     * Redraws the title, message and options for any node map. The node must carry String "title"
     * and "message" templates and an ArrayList under "event".
     */
    private void showQuestion(HashMap<String, Object> temp) {

        titleView.setText(String.format((String) temp.get("title"), userName));
        // The message template's format specifier is filled with the literal "2000".
        messageView.setText(String.format((String) temp.get("message"), "2000"));

        //Make Label animation
        titleView.startAnimation(fadeInAnimation);
        messageView.startAnimation(fadeInAnimation);

        questionsAdapter.setItems((ArrayList) temp.get("event"));
        // Notifies the adapter so the RecyclerView redraws with the new options.
        questionsAdapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {

        // Only the purchase flow's request code refreshes the points label. Any other code goes to
        // the default handling.
        if (requestCode == this.requestCode) {
            KeyboardUtils.setPointsText(HomeActivity.yourPointsView, c, true);
        } else {
            super.onActivityResult(requestCode, responseCode, data);
        }
    }




}
