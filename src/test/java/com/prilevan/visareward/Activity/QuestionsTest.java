/*
 * Walks the in-app question tree that the home screen's question button opens, tapping options by
 * list position and checking which node title or activity each tap leads to. In @Before every test
 * logs in to home with a fresh backend and opens the tree, so each test starts at the first node.
 * The static choose helper is shared with other tests and expects home to be showing a question
 * fragment that has a questionList.
 */
package com.prilevan.visareward.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.internal.HomeFragment;
import com.evdedex.internal.QuestionsFragment;
import com.prilevan.stubs.BankBackendServer;
import com.prilevan.visareward.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The question tree from the home screen's "I have a question", to each of its answers. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
    private BankBackendServer backend;
    private HomeActivity home;

    @Before
    public void logIn() throws Exception {
        backend = LoginSteps.startBackend();
        home = LoginSteps.logInToHome(backend);
        // The click only schedules the fragment change; idling the main looper commits it, so
        // shown() sees the question fragment.
        home.findViewById(R.id.have_question).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Looked up on every call, because each choice may replace the fragment in fragment_home.
     */
    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_home);
    }

    private void choose(int index) {
        choose(home, index);
    }

    /**
     * Reads the title of whichever node is currently shown.
     */
    private String title() {
        return ((TextView) shown().getView().findViewById(R.id.questionTitle)).getText().toString();
    }

    /** Taps the option at this index of the question node that home shows. */
    static void choose(HomeActivity home, int index) {
        // Fetched again on every call, because the previous tap may have swapped the fragment.
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        RecyclerView list = shown.getView().findViewById(R.id.questionList);
        // Robolectric does not lay views out by itself. Without this measure and layout, the
        // RecyclerView binds no view holders and findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        // The 4000 px height keeps every option on screen (six at the first node), so each index
        // has a bound holder.
        list.layout(0, 0, 1080, 4000);
        // The index is an adapter position; a position with no bound holder gives null and a
        // NullPointerException here.
        list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.itemButton).performClick();
        // Idling makes sure the resulting fragment change or activity start has happened before
        // choose returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity consumes what it returns, so each call yields the next recorded
     * start, or null when there is none.
     */
    private Intent started() {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void eachAnswerOfTheTreeOpensItsScreen() throws Exception {
        assertTrue(shown() instanceof QuestionsFragment);
        assertEquals(home.getString(R.string.questions_title), title());
        RecyclerView list = shown().getView().findViewById(R.id.questionList);
        // The six options at the first node are the indices 0 to 5 used below.
        assertEquals(6, list.getAdapter().getItemCount());

        choose(1);                                   // edit my account
        assertEquals("Known,", title());
        choose(0);                                   // my account
        Intent settings = started();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("openProfile", false));

        choose(1);                                   // back to the first node
        assertEquals(home.getString(R.string.questions_title), title());
        choose(3);                                   // tutorial
        choose(0);
        assertEquals(WalkThroughCustomActivity.class.getName(), started().getComponent().getClassName());

        choose(1);
        choose(4);                                   // talk to someone
        assertEquals(ChatEvdedexActivity.class.getName(), started().getComponent().getClassName());

        choose(0);                                   // my points
        choose(0);                                   // pay with points: the purchase flow, request 555
        ShadowActivity.IntentForResult purchase = shadowOf(home).getNextStartedActivityForResult();
        assertTrue(purchase.intent.getComponent().getClassName().startsWith("com.nordevo.visaonepocket."));
        // Only the low 16 bits are compared, because a FragmentActivity may put a fragment index
        // in the bits above the request code of a fragment-started request.
        assertEquals(555, purchase.requestCode & 0xffff);
        // The backend balance is set before the result is delivered, so the refresh that the
        // result triggers reads 900.
        backend.setPoints(BankBackendServer.KNOWN_EMAIL, 900);      // the purchase spent 600 points
        shadowOf(home).receiveResult(purchase.intent, Activity.RESULT_OK, null);
        // The points text updates only after the app fetches the new balance, so the test polls
        // for it.
        LoginSteps.waitFor(() -> HomeActivity.yourPointsView.getText().toString().equals("Tienes 900 puntos"));

        choose(1);
        home.onBackPressed();                        // ignored while the questions are shown
        assertTrue(shown() instanceof QuestionsFragment);
        choose(5);                                   // back from the first node to home
        assertTrue(shown() instanceof HomeFragment);
        // Leaving the tree through its own option must not finish HomeActivity.
        assertTrue(!home.isFinishing());
    }
}
