/*
 * Runs the chat screen's messaging SDK end to end against the messaging server and bank backend
 * that MessagingSteps starts before each test and stops after. Tests launch the app, open
 * ChatEvdedexActivity, send text with send, and poll with StartTest.waitFor, or with
 * MessagingSteps.waitFor and an explicit bound. They wait until the server's recorded requests,
 * conversations, chat states, profiles or files, or the locally stored messages, match. Stored
 * messages are read as "text|sequence|status" strings, and agent messages carry an "Agent: "
 * prefix. consumerRead, stored and count make those comparisons tolerant of statuses and query
 * strings. Some tests restart the process, drop sockets or cut the network and check what the SDK
 * restores.
 */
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

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.evdedex.infra.messaging_ui.screens.CaptionPreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import android.widget.EditText;

import com.evdedex.internal.AppPrefs;
import com.evdedex.internal.ConversationController;
import com.evdedex.internal.ImageUtils;
import com.evdedex.internal.UploadErrorListener;
import com.evdedex.internal.LpPreferences;
import com.evdedex.internal.LpSdk;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.prilevan.stubs.BankBackendServer;
import com.prilevan.visareward.Evdedex.RegistrationIntentService;
import com.evdedex.internal.SdkHolder;
import com.evdedex.internal.TaskType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The chat's messaging SDK against the messaging service stand-in, from ChatEvdedexActivity. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    /**
     * Holds the servers and the app launch for one test; JUnit 4 makes a new test instance per
     * method, so no test sees another's steps.
     */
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
        // Reduces each request to method and path: the query is cut at '?' and anything after
        // "consumer/" is dropped. For example, "GET
        // /ws_api/account/70001/messaging/consumer/x?token=t" becomes "GET
        // /ws_api/account/70001/messaging/consumer/". Only the first seven are compared, so
        // requests after the socket opens don't matter.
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
        StartTest.waitFor(() -> consumerRead(storedMessages()).equals(Arrays.asList("hello|0|READ", "Agent: hello|3")));
        send(chat, "and more");
        StartTest.waitFor(() -> storedMessages().size() == 4 && storedMessages().get(3).startsWith("Agent: and more|"));
        // Exactly one conversation exists on the server. Its sequenced messages become the
        // expected rows, with "|READ" added to the consumer's two because their status is kept,
        // while agent rows lose theirs in consumerRead. That gives 2 sent + 2 replies = 4.
        assertEquals(1, steps.messaging.getConversationIds().size());
        String conversation = steps.messaging.getConversationIds().get(0);
        List<String> both = new ArrayList<>();
        for (String message : steps.messaging.getSequencedMessages(conversation)) {
            both.add(message.startsWith("Agent: ") ? message : message + "|READ");
        }
        assertEquals(4, both.size());
        StartTest.waitFor(() -> consumerRead(storedMessages()).equals(both));

        // After a restart of the app the conversation comes back from the database.
        MessagingSteps.restartProcess();
        steps.openChat();
        // Compared without waiting right after the chat opens, so the rows have to come from the
        // local database rather than from a later server fetch.
        assertEquals(both, consumerRead(storedMessages()));
    }

    @Test
    public void reopenedChatInitsAgainAndShowsTheConversation() throws Exception {
        steps.launch();
        // Built directly instead of through openChat so the controller can be destroyed once the
        // connection is up. The second openChat must then find the conversation fragment under the
        // tag "evdedex_fragment" again and carry a full round trip.
        ActivityController<ChatEvdedexActivity> first = Robolectric.buildActivity(ChatEvdedexActivity.class).setup();
        StartTest.waitFor(() -> connection() != null && connection().isUpdated);
        first.pause().stop().destroy();

        ChatEvdedexActivity again = steps.openChat();
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("evdedex_fragment"));
        send(again, "back again");
        StartTest.waitFor(() -> stored("Agent: back again|3|"));
    }

    @Test
    public void emptyBrandIdStartsNoChat() throws Exception {
        // With an empty brand the chat screen still opens, but after 2 s of main-looper time there
        // must be no conversation fragment, no conversation, and not one request to the messaging
        // server.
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
        // Registered after launch and before the chat is built, so the error broadcast sent while
        // connecting can't be missed; -1 marks a broadcast without a task type.
        LocalBroadcastManager.getInstance(MessagingSteps.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getIntExtra("LP_ON_ERROR_TASK_TYPE_INTENT_INT_EXTRA", -1));
            }
        }, new IntentFilter("LP_ON_ERROR_INTENT_ACTION"));
        Robolectric.buildActivity(ChatEvdedexActivity.class).setup();
        // Reported once the connection's retries (1 s doubling to 32 s) are spent.
        MessagingSteps.waitFor(80, () -> !errors.isEmpty());
        // The first error must name the IDP task by its ordinal, and since sign-in was refused no
        // socket may be open.
        assertEquals(TaskType.IDP.ordinal(), (int) errors.get(0));
        assertEquals(0, steps.messaging.getOpenSocketCount());
    }

    @Test
    public void unpublishedSettingsStillConnect() throws Exception {
        // No assertion follows: the test checks only that launch and openChat complete without
        // throwing while the settings are unpublished.
        steps.messaging.setSettingsPublished(false);
        steps.launch();
        steps.openChat();
    }

    /** The stored messages, the agent's without their status (read once the app has acked them). */
    private static List<String> consumerRead(List<String> stored) {
        // Agent rows drop their last "|" field, so "Agent: hello|3|READ" becomes "Agent: hello|3";
        // consumer rows stay whole.
        List<String> rows = new ArrayList<>();
        for (String row : stored) {
            rows.add(row.startsWith("Agent: ") ? row.substring(0, row.lastIndexOf('|')) : row);
        }
        return rows;
    }

    /** A stored message of this text and sequence, whatever its status. */
    private static boolean stored(String textAndSequence) {
        // A prefix match, so "Agent: first|3|" accepts any status; the first matching row ends the
        // search.
        for (String message : storedMessages()) {
            if (message.startsWith(textAndSequence)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts every socket request the server has seen, open or since closed, so one reconnect
     * after the first socket gives 2.
     */
    private int sockets() {
        int count = 0;
        for (String request : steps.messaging.getRequests()) {
            count += request.startsWith("GET /ws_api/") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void droppedSocketReconnects() throws Exception {
        steps.launch();
        ChatEvdedexActivity chat = steps.openChat();
        // After the drop, a second socket request and an updated connection mean the SDK
        // reconnected; the round trip that follows shows the new socket carries messages.
        steps.messaging.dropSockets();
        StartTest.waitFor(() -> sockets() == 2 && connection().isUpdated);
        send(chat, "still there?");
        StartTest.waitFor(() -> stored("Agent: still there?|3|"));
    }

    @Test
    public void unansweredMessageTimesOutAsError() throws Exception {
        steps.launch();
        ChatEvdedexActivity chat = steps.openChat();
        send(chat, "first");
        StartTest.waitFor(() -> stored("Agent: first|3|"));
        // From here the server leaves PublishEvent unanswered, so "lost" is stored as PENDING with
        // sequence -1. Advancing the main looper's clock by 41 s lets delayed work posted there
        // run, and the message must then turn ERROR.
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
        StartTest.waitFor(() -> stored("Agent: bye|3|"));
        String conversation = steps.messaging.getConversationIds().get(0);
        // Resolving must close the conversation both on the server (state CLOSE) and in the SDK's
        // local conversation store.
        LpSdk.resolveConversation();
        StartTest.waitFor(() -> "CLOSE".equals(steps.messaging.getConversationState(conversation)));
        StartTest.waitFor(() -> !SdkHolder.getInstance().getController().conversationStore.getConversation(BRAND).isOpen());
    }

    @Test
    public void expiredTokenSignsUpAgainAndReconnects() throws Exception {
        steps.launch();
        steps.openChat();
        List<String> expired = new ArrayList<>();
        LocalBroadcastManager.getInstance(MessagingSteps.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                expired.add(intent.getAction());
            }
        }, new IntentFilter("LP_ON_TOKEN_EXPIRED_INTENT_ACTION"));
        // Close code 4401 must be reported to the app as a token expiry through the local
        // broadcast registered above.
        steps.messaging.closeSockets(4401);
        StartTest.waitFor(() -> !expired.isEmpty());
        // The app's listener reconnects: a new token from the IDP, a new socket.
        StartTest.waitFor(() -> count("POST /api/account/70001/signup") == 2 && sockets() == 2 && connection().isUpdated);
    }

    @Test
    public void lostNetworkDisconnectsAndItsReturnReconnects() throws Exception {
        steps.launch();
        steps.openChat();
        // Losing the network must close the server-side socket and leave the connection not
        // updated; its return must open a second socket.
        setNetwork(false);
        StartTest.waitFor(() -> !connection().isUpdated && steps.messaging.getOpenSocketCount() == 0);
        setNetwork(true);
        StartTest.waitFor(() -> sockets() == 2 && connection().isUpdated);
    }

    private static void setNetwork(boolean connected) {
        if (connected) {
            StartTest.onWifi();
        } else {
            ConnectivityManager cm = (ConnectivityManager) MessagingSteps.app().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With null active network info the shadow ConnectivityManager reports no connection.
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        // Sent in both branches because changing the shadow alone broadcasts nothing, and the SDK
        // only notices the change through CONNECTIVITY_ACTION.
        MessagingSteps.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Counts recorded requests by prefix, so "POST /api/account/70001/signup" counts every signup
     * whatever query follows.
     */
    private int count(String requestPrefix) {
        int count = 0;
        for (String request : steps.messaging.getRequests()) {
            count += request.startsWith(requestPrefix) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void typingIsSentAsComposing() throws Exception {
        steps.launch();
        ChatEvdedexActivity chat = steps.openChat();
        send(chat, "hi");
        StartTest.waitFor(() -> stored("Agent: hi|3|"));
        String conversation = steps.messaging.getConversationIds().get(0);
        ((EditText) chat.findViewById(com.evdedex.internal.R.id.lpui_enter_message_text)).setText("typing");
        StartTest.waitFor(() -> "COMPOSING".equals(steps.messaging.getChatState(conversation)));
    }

    @Test
    public void agentMessagesAndClosingArriveFromTheServer() throws Exception {
        steps.launch();
        ChatEvdedexActivity chat = steps.openChat();
        send(chat, "hi");
        StartTest.waitFor(() -> stored("Agent: hi|3|"));
        String conversation = steps.messaging.getConversationIds().get(0);
        // Both steps come from the server. The pushed text is matched with no "Agent: " prefix and
        // any sequence, and the agent's close must reach the local conversation store.
        steps.messaging.pushAgentMessage(conversation, "anything else?");
        StartTest.waitFor(() -> stored("anything else?|"));
        steps.messaging.closeByAgent(conversation);
        StartTest.waitFor(() -> !SdkHolder.getInstance().getController().conversationStore.getConversation(BRAND).isOpen());
    }

    @Test
    public void closedConversationComesBackOnAFreshDatabase() throws Exception {
        steps.launch();
        ChatEvdedexActivity chat = steps.openChat();
        send(chat, "hello");
        StartTest.waitFor(() -> stored("Agent: hello|3|"));
        String conversation = steps.messaging.getConversationIds().get(0);
        steps.messaging.closeByAgent(conversation);
        StartTest.waitFor(() -> !SdkHolder.getInstance().getController().conversationStore.getConversation(BRAND).isOpen());
        // The app's database is cleared; its preferences (the consumer's token) stay.
        MessagingSteps.restartProcess();
        // Only the database is deleted; the reopened chat must fetch the history again, with the
        // consumer's "hello" at sequence 0 and the reply at sequence 3.
        MessagingSteps.app().deleteDatabase("messaging.db");
        steps.openChat();
        StartTest.waitFor(() -> stored("hello|0|") && stored("Agent: hello|3|"));
    }

    @Test
    public void registeredPushTokenIsKeptForTheBrand() throws Exception {
        steps.launch();
        steps.openChat();
        // FCM hands the app a new token; the registration the app starts for it runs
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        PushTest.deliver(new Intent(FirebaseMessagingService.ACTION_TOKEN).putExtra("token", "token-from-fcm-2"));
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // Robolectric only records started services, so the registration service is built and run
        // by hand here.
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        // The new token must end up under "push_token" for the brand.
        StartTest.waitFor(() -> LpPreferences.getString("push_token", BRAND, null) != null);
        assertEquals("token-from-fcm-2", LpPreferences.getString("push_token", BRAND, null));
    }

    @Test
    public void userProfileIsSetOnTheServer() throws Exception {
        // Set before launch so the profile the app sends can carry it; the server's profile for
        // "consumer-1" must hold the app's stored user name and this number.
        steps.backend.getAccount(BankBackendServer.KNOWN_EMAIL).phoneNumber = "3105550100";
        steps.launch();
        steps.openChat();
        StartTest.waitFor(() -> steps.messaging.getProfile("consumer-1") != null);
        assertEquals(AppPrefs.getNameUser(MessagingSteps.app()),
                steps.messaging.getProfile("consumer-1").get("firstName").getAsString());
        assertEquals("3105550100", steps.messaging.getProfile("consumer-1").get("phoneNumber").getAsString());
    }

    @Test
    public void pickedImageIsUploadedAndPublished() throws Exception {
        steps.launch();
        ChatEvdedexActivity chat = steps.openChat();
        send(chat, "a picture");
        StartTest.waitFor(() -> stored("Agent: a picture|3|"));
        // A 40x30 solid blue PNG written to the cache directory, which the chat then receives as
        // the picked picture.
        File picture = new File(MessagingSteps.app().getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery answers the chat with the picked picture; the chat opens the caption
        // preview, whose Send hands the picture's file path to the uploader (the preview itself
        // shows the picture through ImageDecoder, which Robolectric's legacy graphics cannot decode).
        Fragment conversation = chat.getSupportFragmentManager().findFragmentByTag("evdedex_fragment");
        // The gallery result goes straight to the conversation fragment with the picture's file
        // Uri, and the fragment must respond by starting the caption preview.
        conversation.onActivityResult(1545, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(CaptionPreviewActivity.class.getName(), preview.getComponent().getClassName());
        ConversationController controller = SdkHolder.getInstance().getController();
        // Does what the preview's Send would do: uploads the image path resolved from the
        // preview's Uri for the preview's brand and target. Failures go to the controller's
        // UploadErrorListener.
        controller.uploader.upload(preview.getStringExtra("BRAND_ID"), preview.getStringExtra("TARGET_ID"),
                ImageUtils.getImagePath(chat, Uri.parse(preview.getStringExtra("IMAGE_URI"))), -1L, -1L,
                new UploadErrorListener(controller));
        // Uploaded to the file store at the URL the server gave, then published as a hosted file
        // and stored.
        StartTest.waitFor(() -> steps.messaging.getFiles().size() == 1);
        String path = steps.messaging.getFiles().keySet().iterator().next();
        // The single stored file must sit under "/files/70001/" and end in ".png". Its path must
        // then appear among the conversation's server messages and, echoed by the agent, in the
        // local store.
        assertTrue(path, path.startsWith("/files/70001/") && path.endsWith(".png"));
        String conversationId = steps.messaging.getConversationIds().get(0);
        StartTest.waitFor(() -> steps.messaging.getMessages(conversationId).contains(path));
        StartTest.waitFor(() -> stored("Agent: " + path + "|"));
    }

    @Test
    public void backgroundAndForegroundAreToldToTheAgent() throws Exception {
        steps.launch();
        // Built directly rather than through openChat so the controller stays at hand for the
        // pause and stop below.
        ActivityController<ChatEvdedexActivity> controller = Robolectric.buildActivity(ChatEvdedexActivity.class).setup();
        MessagingSteps.waitFor(30, () -> connection() != null && connection().isUpdated);
        send(controller.get(), "brb");
        StartTest.waitFor(() -> stored("Agent: brb|3|"));
        String conversation = steps.messaging.getConversationIds().get(0);
        controller.pause().stop();
        StartTest.waitFor(() -> "BACKGROUND".equals(steps.messaging.getChatState(conversation)));
        // Backgrounding changes only the chat state to BACKGROUND and leaves the socket open;
        // returning to the foreground must set ACTIVE again.
        assertTrue(connection().isSocketOpen());
        controller.start().resume();
        StartTest.waitFor(() -> "ACTIVE".equals(steps.messaging.getChatState(conversation)));
    }
}
