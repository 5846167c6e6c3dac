/*
 * Builds the rating screen in code: a title with the agent's nickname, one button for each rating
 * from 1 to MAX_RATE, and a skip button. Every action goes through actions(), which returns the
 * parent fragment only if it implements ConversationActions. A rate click sends the rating,
 * reports the conversation id from the arguments as a sent message, and then closes. Skip only
 * closes. onConnectionChanged may arrive before the view exists, and then it does nothing.
 */
package com.evdedex.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Satisfaction (CSAT) screen shown above the conversation when it is closed: the agent's name, a
 * rating of 1 to 5 and a skip button. A rating is sent through the conversation screen, which then
 * reports the submission; skip and rating both slide the screen out.
 */
public class FeedbackFragment extends BaseFragment {

    public static final String TAG = "FeedbackFragment";
    private static final int MAX_RATE = 5;

    private LinearLayout rateButtons;

    /**
     * The nickname and conversation id are read back under these same keys in onCreateView and
     * RateClickListener, so the keys must match there.
     */
    public static FeedbackFragment newInstance(String agentNickname, String agentPictureUrl, String conversationId, HashMap<String, Boolean> featuresConfiguration) {
        Bundle args = new Bundle();
        args.putString("agent_nickname", agentNickname);
        args.putString("agent_picture_url", agentPictureUrl);
        args.putString("conversation_id", conversationId);
        args.putSerializable("features_configuration", featuresConfiguration);
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null when the fragment is not nested or its parent does not implement ConversationActions;
     * every caller checks for null.
     */
    private ConversationActions actions() {
        return getParentFragment() instanceof ConversationActions ? (ConversationActions) getParentFragment() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        // A clickable root consumes touches, so taps on empty areas do not reach the views beneath
        // this screen.
        root.setClickable(true);
        root.setPadding(32, 32, 32, 32);

        TextView title = new TextView(inflater.getContext());
        String nickname = getArguments() != null ? getArguments().getString("agent_nickname") : null;
        title.setText(nickname == null ? "" : nickname);
        root.addView(title);

        rateButtons = new LinearLayout(inflater.getContext());
        rateButtons.setOrientation(LinearLayout.HORIZONTAL);
        // Ratings run from 1 to MAX_RATE inclusive, and each listener keeps its own value; for
        // example, the third button sends 3. A width of 0 with a weight of 1 on each button splits
        // the row evenly.
        for (int rate = 1; rate <= MAX_RATE; rate++) {
            Button button = new Button(inflater.getContext());
            button.setText(String.valueOf(rate));
            button.setOnClickListener(new RateClickListener(rate));
            rateButtons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(rateButtons);

        Button skip = new Button(inflater.getContext());
        skip.setText(ResourceIds.StringRes.lp_cancel);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        root.addView(skip);
        return root;
    }

    /**
     * Rating needs a connection; without one the rate buttons are off.
     */
    public final void onConnectionChanged(boolean isConnected) {
        // rateButtons is null until onCreateView runs, so an earlier connection event is dropped.
        // Only the rate buttons change; skip stays enabled.
        if (rateButtons != null) {
            for (int i = 0; i < rateButtons.getChildCount(); i++) {
                rateButtons.getChildAt(i).setEnabled(isConnected);
            }
        }
    }

    public final void close() {
        ConversationActions actions = actions();
        if (actions != null) {
            actions.slideOutFragment();
        }
    }

    final class RateClickListener implements View.OnClickListener {
        private final int rate;

        RateClickListener(int rate) {
            this.rate = rate;
        }

        @Override
        public void onClick(View v) {
            ConversationActions actions = actions();
            if (actions != null) {
                // The rating is sent first, then the conversation id is reported (null when there
                // are no arguments). close() runs even when there is no parent to send to.
                actions.sendConversationRating(rate, -1);
                actions.onMessageSent(getArguments() != null ? getArguments().getString("conversation_id") : null);
            }
            close();
        }
    }
}
