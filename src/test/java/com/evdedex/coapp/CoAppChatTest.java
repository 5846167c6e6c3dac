/*
 * Runs a co-app session that starts from the messaging chat. MessagingSteps launches the app, and
 * the MessagingServer stub it owns pushes a co-browse invitation into the conversation. invite()
 * brings the test to a ringing call screen and stores it in call, which stop() closes after ending
 * any session still running. afterBroadcast lets a test change the conversation and wait until the
 * co-app has been handed it, so the call state can be checked after each change.
 */
package com.evdedex.coapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdedex.coapp.callview.CallActivity;
import com.google.gson.JsonParser;
import com.prilevan.stubs.CoAppAgent;
import com.prilevan.stubs.MessagingServer;
import com.prilevan.visareward.Activity.ChatEvdedexActivity;
import com.prilevan.visareward.Activity.MessagingSteps;
import com.prilevan.visareward.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A co-app session from the chat: the agent's co-browse invitation in the conversation. */
@RunWith(RobolectricTestRunner.class)
public class CoAppChatTest {
    /**
     * Built once per test instance and brought up and down by start() and stop(); messaging is
     * read from it at construction, so both use the same server.
     */
    private final MessagingSteps steps = new MessagingSteps();
    private final MessagingServer messaging = steps.messaging;
    private ActivityController<CallActivity> call;

    @Before
    public void start() throws Exception {
        steps.start();
    }

    @After
    public void stop() {
        // Ends any session a test left running before the screen is closed; call stays null when a
        // test fails before invite() built the screen.
        if (CoAppAgent.sessionRunning()) {
            CoAppAgent.endSession();
        }
        if (call != null) {
            call.close();
        }
        steps.stop();
    }

    /** From the launcher into the chat, a first message, and the agent's invitation in its conversation; shows the ringing call screen. */
    private String invite() throws Exception {
        steps.launch();
        ChatEvdedexActivity chat = steps.openChat();
        MessagingSteps.send(chat, "hello");
        MessagingSteps.waitFor(30, () -> messaging.getConversationIds().size() == 1);
        String conversation = messaging.getConversationIds().get(0);
        // What an earlier test's call started there is no part of this one.
        while (CoAppTestSupport.startedFromCoAppContext() != null) {
            continue;
        }
        messaging.pushCobrowseInvitation(conversation,
                JsonParser.parseString(CoAppTestSupport.sessionWithCall("audio", "Ann Agent")).getAsJsonObject());

        // The invitation must start the call screen. Robolectric does not create that activity by
        // itself, so the started intent is used to build and set it up.
        Intent ringing = CoAppTestSupport.nextStarted(CallActivity.class);
        assertEquals(CoApp.CallState.RINGING, CoApp.getInstance().getCallState());
        assertTrue(CoAppAgent.sessionRunning());
        call = Robolectric.buildActivity(CallActivity.class, ringing).setup();
        return conversation;
    }

    @Test
    public void cobrowseInvitationInTheChatRingsTheCallScreen() throws Exception {
        invite();
        TextView name = call.get().findViewById(R.id.textViewCallerName);
        assertEquals("Ann Agent", name.getText().toString());
    }

    /** The SDK hands the co-app the conversation's invitations again on each change of it. */
    @Test
    public void conversationChangesNeitherEndTheAcceptedCallNorRingItAgain() throws Exception {
        String conversation = invite();
        CallActivity screen = call.get();
        CoAppTestSupport.click(screen, screen.getString(R.string.coapp_button_call_accept));
        CoAppTestSupport.waitFor(() -> CoApp.getInstance().isInCall());
        String accepted = CoAppAgent.acceptedPermissions();

        // Moves the response time one hour ahead: 3600 * 1000L is 3,600,000 milliseconds.
        afterBroadcast(() -> messaging.setResponseTime(conversation, System.currentTimeMillis() + 3600 * 1000L, -1));
        assertEquals(CoApp.CallState.IN_CALL, CoApp.getInstance().getCallState());
        assertEquals(accepted, CoAppAgent.acceptedPermissions());

        CoAppTestSupport.click(screen, screen.getString(R.string.coapp_button_hangup));
        CoAppTestSupport.waitFor(() -> !CoAppAgent.sessionRunning() && screen.isFinishing());
        // Closing the conversation after the hangup must leave no call and must not restart a
        // session from the invitation.
        afterBroadcast(() -> messaging.closeByAgent(conversation));
        assertEquals(CoApp.CallState.NO_CALL, CoApp.getInstance().getCallState());
        assertFalse(CoAppAgent.sessionRunning());
    }

    /** Makes the change and waits until the co-app has been handed the conversation's invitation again. */
    private static void afterBroadcast(Runnable change) throws Exception {
        // A one-element array, so the anonymous receiver can count into a local that must stay
        // effectively final.
        int[] received = { 0 };
        BroadcastReceiver counter = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // Registered before the change runs, so a broadcast sent during the change is not missed.
        broadcasts.registerReceiver(counter, new IntentFilter(RuntimeEnvironment.getApplication().getString(R.string.messaging_sdk_coapp_intent_key)));
        change.run();
        MessagingSteps.waitFor(30, () -> received[0] > 0);
        broadcasts.unregisterReceiver(counter);
        // Idles the main looper so any work the co-app posts while handling the broadcast has run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
