package com.evdedex.coapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;

/** A co-app session from the chat: the agent's co-browse invitation in the conversation. */
@RunWith(RobolectricTestRunner.class)
public class CoAppChatTest {
    private final MessagingSteps steps = new MessagingSteps();
    private ActivityController<CallActivity> call;

    @Before
    public void start() throws Exception {
        steps.start();
    }

    @After
    public void stop() {
        if (CoAppAgent.sessionRunning()) {
            CoAppAgent.endSession();
        }
        if (call != null) {
            call.close();
        }
        steps.stop();
    }

    @Test
    public void cobrowseInvitationInTheChatRingsTheCallScreen() throws Exception {
        steps.launch();
        ChatEvdedexActivity chat = steps.openChat();
        MessagingSteps.send(chat, "hello");
        MessagingServer messaging = steps.messaging;
        MessagingSteps.waitFor(30, () -> messaging.getConversationIds().size() == 1);
        messaging.pushCobrowseInvitation(messaging.getConversationIds().get(0),
                JsonParser.parseString(CoAppTestSupport.sessionWithCall("audio", "Ann Agent")).getAsJsonObject());

        Intent ringing = CoAppTestSupport.nextStarted(CallActivity.class);
        assertEquals(CoApp.CallState.RINGING, CoApp.getInstance().getCallState());
        assertTrue(CoAppAgent.sessionRunning());
        call = Robolectric.buildActivity(CallActivity.class, ringing).setup();
        TextView name = call.get().findViewById(R.id.textViewCallerName);
        assertEquals("Ann Agent", name.getText().toString());
    }
}
