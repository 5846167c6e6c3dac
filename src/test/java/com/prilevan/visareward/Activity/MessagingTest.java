package com.prilevan.visareward.Activity;

import static com.prilevan.visareward.Activity.MessagingSteps.BRAND;
import static com.prilevan.visareward.Activity.MessagingSteps.connection;
import static com.prilevan.visareward.Activity.MessagingSteps.send;
import static com.prilevan.visareward.Activity.MessagingSteps.storedMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdedex.internal.LpSdk;
import com.evdedex.internal.SdkHolder;
import com.evdedex.internal.TaskType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The chat's messaging SDK against the messaging service stand-in, from ChatEvdedexActivity. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final MessagingSteps steps = new MessagingSteps();

    @Before
    public void startServers() throws Exception {
        steps.start();
    }

    @After
    public void stopServers() {
        steps.stop();
    }

    @Test
    public void sentMessageGetsTheAgentsReply() throws Exception {
        steps.launch();
        ChatEvdedexActivity chat = steps.openChat();
        // The connection tasks ran in their order: discovery (again once its domains were new),
        // lptag, configuration, site settings, signup, then the socket.
        List<String> paths = new ArrayList<>();
        for (String request : steps.messaging.getRequests()) {
            paths.add(request.replaceAll("\\?.*", "").replaceAll("consumer/.*", "consumer/"));
        }
        assertEquals(Arrays.asList("GET /api/account/70001/service/baseURI", "GET /api/account/70001/service/baseURI",
                "GET /api/account/70001/configuration/setting/lptag", "GET /configuration/sdk/android.json",
                "GET /api/account/70001/configuration/setting/accountproperties", "POST /api/account/70001/signup",
                "GET /ws_api/account/70001/messaging/consumer/"), paths.subList(0, 7));

        send(chat, "hello");
        // Stored with its server sequence, accepted and read by the agent; the agent's reply is
        // stored and, the chat being in the foreground, read.
        StartTest.waitFor(() -> storedMessages().equals(Arrays.asList("hello|0|READ", "Agent: hello|3|READ")));
        String conversation = steps.messaging.getConversationIds().get(0);
        assertEquals(Arrays.asList("hello", "Agent: hello"), steps.messaging.getMessages(conversation));
    }

    @Test
    public void reopenedChatInitsAgainAndShowsTheConversation() throws Exception {
        steps.launch();
        ActivityController<ChatEvdedexActivity> first = Robolectric.buildActivity(ChatEvdedexActivity.class).setup();
        StartTest.waitFor(() -> connection() != null && connection().isUpdated);
        first.pause().stop().destroy();

        ChatEvdedexActivity again = steps.openChat();
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("evdedex_fragment"));
        send(again, "back again");
        StartTest.waitFor(() -> storedMessages().contains("Agent: back again|3|READ"));
    }

    @Test
    public void emptyBrandIdStartsNoChat() throws Exception {
        steps.backend.setConfigValue("brand", "");
        steps.launch();
        ChatEvdedexActivity chat = Robolectric.buildActivity(ChatEvdedexActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(chat.getSupportFragmentManager().findFragmentByTag("evdedex_fragment"));
        assertNull(LpSdk.getConversation());
        assertTrue(steps.messaging.getRequests().isEmpty());
    }

    @Test
    public void refusedIdpGivesTheIdpFailure() throws Exception {
        steps.messaging.setRefuseIdp(true);
        List<Integer> errors = new ArrayList<>();
        steps.launch();
        LocalBroadcastManager.getInstance(MessagingSteps.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getIntExtra("LP_ON_ERROR_TASK_TYPE_INTENT_INT_EXTRA", -1));
            }
        }, new IntentFilter("LP_ON_ERROR_INTENT_ACTION"));
        Robolectric.buildActivity(ChatEvdedexActivity.class).setup();
        StartTest.waitFor(() -> !errors.isEmpty());
        assertEquals(TaskType.IDP.ordinal(), (int) errors.get(0));
        assertEquals(0, steps.messaging.getOpenSocketCount());
    }

    @Test
    public void droppedSocketReconnects() throws Exception {
        steps.launch();
        ChatEvdedexActivity chat = steps.openChat();
        steps.messaging.dropSockets();
        StartTest.waitFor(() -> !connection().isUpdated);
        StartTest.waitFor(() -> connection().isUpdated && steps.messaging.getOpenSocketCount() == 1);
        send(chat, "still there?");
        StartTest.waitFor(() -> storedMessages().contains("Agent: still there?|3|READ"));
    }

    @Test
    public void unansweredMessageTimesOutAsError() throws Exception {
        steps.launch();
        ChatEvdedexActivity chat = steps.openChat();
        send(chat, "first");
        StartTest.waitFor(() -> storedMessages().contains("Agent: first|3|READ"));
        steps.messaging.setSilent(".ams.ms.PublishEvent", true);
        send(chat, "lost");
        StartTest.waitFor(() -> storedMessages().contains("lost|-1|PENDING"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        StartTest.waitFor(() -> storedMessages().contains("lost|-1|ERROR"));
    }

    @Test
    public void resolvedConversationEndsOnTheServer() throws Exception {
        steps.launch();
        ChatEvdedexActivity chat = steps.openChat();
        send(chat, "bye");
        StartTest.waitFor(() -> storedMessages().contains("Agent: bye|3|READ"));
        String conversation = steps.messaging.getConversationIds().get(0);
        LpSdk.resolveConversation();
        StartTest.waitFor(() -> "CLOSE".equals(steps.messaging.getConversationState(conversation)));
        StartTest.waitFor(() -> !SdkHolder.getInstance().getController().conversationStore.getConversation(BRAND).isOpen());
    }
}
