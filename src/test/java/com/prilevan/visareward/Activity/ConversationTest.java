/*
 * Exercises the chat screen of ChatEvdedexActivity against the MessagingServer held by
 * MessagingSteps. Each test logs in and opens the chat, usually sends hello and waits for the
 * server's agent answer prefixed with AGENT_PREFIX. The server is then made to push content or
 * change state, and the test checks the rows, fragments, started intents or server records that
 * follow. Rows are read by scrolling the recycler to each position and joining the visible
 * TextView texts with bars. waitFor polls with a 45 second budget while idling the main looper,
 * and native graphics on a fixed 360×640 dp screen let saveScreen draw real PNGs.
 */
package com.prilevan.visareward.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;

import com.evdedex.infra.messaging_ui.screens.CaptionPreviewActivity;
import com.evdedex.infra.messaging_ui.uicomponents.list.ChatMessageListRecyclerView;
import com.evdedex.internal.ConversationFragment;
import com.evdedex.internal.R;
import com.evdedex.internal.SdkHolder;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilevan.stubs.MessagingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The conversation screen of ChatEvdedexActivity with the messaging service stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConversationTest {
    static final String BRAND = MessagingSteps.BRAND;
    /**
     * A vertical card of three elements: a bold, large title; a map whose click navigates to the
     * map's own coordinates; and a button whose click publishes a text and carries ExternalId
     * metadata. Several tests push it and look for its texts.
     */
    static final String CARD = "{\"type\":\"vertical\",\"elements\":["
            + "{\"type\":\"text\",\"text\":\"Our branch\",\"style\":{\"bold\":true,\"size\":\"large\"}},"
            + "{\"type\":\"map\",\"la\":19.43,\"lo\":-99.13,\"click\":{\"actions\":[{\"type\":\"navigate\",\"la\":19.43,\"lo\":-99.13}]}},"
            + "{\"type\":\"button\",\"title\":\"Book a visit\",\"click\":{\"metadata\":[{\"type\":\"ExternalId\",\"id\":\"visit\"}],"
            + "\"actions\":[{\"type\":\"publishText\",\"text\":\"I want to visit\"}]}}]}";
    /**
     * JUnit 4 makes a new instance for each test, so each test gets its own MessagingSteps and
     * servers.
     */
    private final MessagingSteps steps = new MessagingSteps();
    private final MessagingServer messaging = steps.messaging;

    @Before
    public void startServers() throws Exception {
        steps.start();
    }

    @After
    public void stopServers() {
        steps.stop();
    }

    /** The user logs in through the app (the launcher also stores the chat brand id), then the chat opens. */
    private ChatEvdedexActivity openChat() throws Exception {
        steps.launch();
        return steps.openChat();
    }

    /** Runs the main looper until the condition holds; the SDK's connection steps take a while on a busy machine. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline; each false round idles the main looper and then sleeps 10 ms so the
        // server and SDK threads can move on.
        long end = System.currentTimeMillis() + 45000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void send(ChatEvdedexActivity chat, String text) {
        EditText input = chat.findViewById(R.id.lpui_enter_message_text);
        input.setText(text);
        // performClick sends at once; callers wait for the resulting row themselves.
        chat.findViewById(R.id.lpui_enter_message_send).performClick();
    }

    private static ChatMessageListRecyclerView list(ChatEvdedexActivity chat) {
        return chat.findViewById(R.id.lpui_recycler_view);
    }

    /** The row shown for each list position, brought on screen in turn. */
    private static List<View> rows(ChatEvdedexActivity chat) {
        ChatMessageListRecyclerView list = list(chat);
        List<View> rows = new ArrayList<>();
        // A list with no adapter yet counts as empty.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            // Rows off screen have no view holder, so each position is scrolled in and laid out by
            // the idle before its holder is looked up. A position still without a holder is left
            // out, so the result can be shorter than the count.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                rows.add(holder.itemView);
            }
        }
        return rows;
    }

    /**
     * Depth first, each visible TextView's text followed by a bar: a row with the texts Our branch
     * and Book a visit gives Our branch|Book a visit|.
     */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            all.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static View rowWith(ChatEvdedexActivity chat, String text) {
        for (View row : rows(chat)) {
            // Substring match, so the first row containing the text anywhere wins, even inside a
            // longer message.
            if (texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    private static View waitForRow(ChatEvdedexActivity chat, String text) throws InterruptedException {
        View[] found = new View[1];
        // The assignment inside the condition keeps the row found on the passing round.
        waitFor(() -> (found[0] = rowWith(chat, text)) != null);
        return found[0];
    }

    /** Saves the screen as a PNG under target/screens/, the way the start command does. */
    static void saveScreen(ChatEvdedexActivity chat, String name) throws Exception {
        View root = chat.getWindow().getDecorView();
        // The size comes from the laid-out decor view; one with width or height 0 makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the test process's working directory.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void listShowsWelcomeTextsAndStructuredContent() throws Exception {
        ChatEvdedexActivity chat = openChat();
        // The welcome text must show before anything is sent.
        waitForRow(chat, chat.getString(R.string.lp_first_message));
        send(chat, "hello");
        waitForRow(chat, MessagingServer.AGENT_PREFIX + "hello");
        String conversation = messaging.getConversationIds().get(0);
        messaging.pushAgentCard(conversation, JsonParser.parseString(CARD).getAsJsonObject());
        View card = waitForRow(chat, "Our branch");
        // Either spelling is accepted, since the button may show its title in capitals.
        assertTrue(texts(card), texts(card).contains("BOOK A VISIT") || texts(card).contains("Book a visit"));
        // Scrolled to the end and given a second of looper time, so the saved screen shows the
        // latest rows.
        list(chat).scrollToPosition(list(chat).getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        saveScreen(chat, "chat-conversation");
        List<View> rows = rows(chat);
        // Exactly four rows, in order: welcome, hello, the agent's answer and the card.
        assertEquals(4, rows.size());
        assertTrue(texts(rows.get(0)), texts(rows.get(0)).startsWith(chat.getString(R.string.lp_first_message)));
        assertTrue(texts(rows.get(1)), texts(rows.get(1)).startsWith("hello|"));
        assertTrue(texts(rows.get(2)), texts(rows.get(2)).startsWith(MessagingServer.AGENT_PREFIX + "hello|"));
        assertTrue(texts(rows.get(3)), texts(rows.get(3)).startsWith("Our branch|"));
    }

    /** Sends the first message and waits for the agent's answer; gives the conversation id. */
    private String startConversation(ChatEvdedexActivity chat) throws Exception {
        send(chat, "hello");
        waitForRow(chat, MessagingServer.AGENT_PREFIX + "hello");
        // Only one conversation exists at this point, so the first id is the one just started.
        return messaging.getConversationIds().get(0);
    }

    /** The agent's profile, asked for when the agent joined, is stored before the agent closes, as in a real chat. */
    private static void waitForStoredAgent() throws InterruptedException {
        // One lookup at a time: 0 starts a query and moves to 1, and the query's answer sets 2
        // when the agent is found or 0 to ask again on the next round.
        final int[] state = { 0 }; // 0: ask, 1: asking, 2: stored
        waitFor(() -> {
            if (state[0] == 0) {
                state[0] = 1;
                // The answer comes through setPostQueryOnUI; waitFor idles the main looper each
                // round, which lets it arrive between polls.
                SdkHolder.getInstance().getController().tokenStore.getUserByOriginatorId(MessagingServer.AGENT_ID)
                        .setPostQueryOnUI(agent -> state[0] = agent != null ? 2 : 0).execute();
            }
            return state[0] == 2;
        });
    }

    @Test
    public void agentLinkShowsItsPreview() throws Exception {
        ChatEvdedexActivity chat = openChat();
        String conversation = startConversation(chat);
        // addPage returns the URL of a page with that title and description; the preview must show
        // both.
        String url = messaging.addPage("offer", "Double points weekend", "Earn twice the points on every purchase");
        messaging.pushAgentMessage(conversation, "See " + url);
        View row = waitForRow(chat, "Double points weekend");
        assertTrue(texts(row), texts(row).contains("Earn twice the points on every purchase"));
        saveScreen(chat, "chat-link-preview");
    }

    @Test
    public void sentLinkOpensFromItsPreviewInTheReopenedChat() throws Exception {
        ChatEvdedexActivity chat = openChat();
        String url = messaging.addPage("offer", "Double points weekend", "Earn twice the points on every purchase");
        send(chat, url);
        waitForRow(chat, "Double points weekend");
        // The preview comes from the cache in the reopened chat.
        ChatEvdedexActivity again = steps.openChat();
        // Tapping the preview's image must start an activity for the link itself.
        waitForRow(again, "Double points weekend").findViewById(R.id.lpui_image_message_view).performClick();
        assertEquals(url, shadowOf(again).getNextStartedActivity().getDataString());
    }

    @Test
    public void closedConversationOffersCsatAndSendsTheRating() throws Exception {
        ChatEvdedexActivity chat = openChat();
        String conversation = startConversation(chat);
        waitForStoredAgent();
        messaging.closeByAgent(conversation);
        ConversationFragment fragment = (ConversationFragment) chat.getSupportFragmentManager().findFragmentByTag("evdedex_fragment");
        waitFor(() -> fragment.getFeedbackFragment2() != null && fragment.getFeedbackFragment2().getView() != null);
        saveScreen(chat, "chat-csat");
        // The feedback view's first visible text must be Agent.
        assertTrue(texts(fragment.getFeedbackFragment2().getView()).startsWith("Agent|"));
        // The rating buttons are the second child of the feedback view; index 4 is the fifth
        // button, which must arrive as rating 5.
        ViewGroup rates = (ViewGroup) ((ViewGroup) fragment.getFeedbackFragment2().getView()).getChildAt(1);
        rates.getChildAt(4).performClick();
        // The rating reaches the server asynchronously, stored as a CSATRate field of the
        // conversation.
        waitFor(() -> messaging.getField(conversation, "CSATRate") != null);
        assertEquals(5, messaging.getField(conversation, "CSATRate").get("csatRate").getAsInt());
    }

    @Test
    public void cardButtonSendsItsTextAndItsMetadata() throws Exception {
        ChatEvdedexActivity chat = openChat();
        String conversation = startConversation(chat);
        messaging.pushAgentCard(conversation, JsonParser.parseString(CARD).getAsJsonObject());
        View card = waitForRow(chat, "Our branch");
        // findText compares the whole text, so the button is found by its title exactly as the
        // card gives it.
        findText(card, "Book a visit").performClick();
        // The button's publishText action must arrive at the server as a consumer message.
        waitFor(() -> messaging.getMessages(conversation).contains("I want to visit"));
        // The button's metadata goes to the agent as an ACTION status of the card.
        waitFor(() -> messaging.getConsumerEvents(conversation, "AcceptStatusEvent").toString().contains("\"ACTION\""));
    }

    private static View findText(View view, String text) {
        // Exact match of the whole text, first in depth-first order; unlike texts, it does not
        // check visibility.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void galleryImageIsUploadedAndListed() throws Exception {
        ChatEvdedexActivity chat = openChat();
        String conversation = startConversation(chat);
        // The user allowed storage access when Android asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        chat.findViewById(R.id.lpui_attach_file).performClick();
        ViewGroup menu = chat.findViewById(R.id.attachment_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The first entry of the attachment menu starts the gallery pick checked below.
        menu.getChildAt(0).performClick();

        // The gallery hands back a picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.png");
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1A1F71);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick was started for a result, so receiveResult answers it with the file's URI as
        // the chosen picture.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();

        // A chosen picture opens the caption preview before anything is sent.
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(CaptionPreviewActivity.class.getName(), preview.getComponent().getClassName());
        CaptionPreviewActivity caption = Robolectric.buildActivity(CaptionPreviewActivity.class, preview).setup().get();
        findText(caption.getWindow().getDecorView(), caption.getString(R.string.lp_send)).performClick();
        // Tapping send finishes the preview.
        assertTrue(caption.isFinishing());

        // The upload must reach the server before the image row is looked for.
        waitFor(() -> !messaging.getFiles().isEmpty());
        waitFor(() -> imageRow(chat) != null);
        saveScreen(chat, "chat-image");

        // The agent's answer to the published image is stored after the upload's status; after a
        // restart the image's row shows no download icon.
        waitFor(() -> MessagingSteps.storedMessages().toString().contains(MessagingServer.AGENT_PREFIX + "/files/"));
        MessagingSteps.restartProcess();
        ChatEvdedexActivity again = steps.openChat();
        View[] row = new View[1];
        waitFor(() -> (row[0] = imageRow(again)) != null);
        // Any visibility other than VISIBLE passes, GONE or INVISIBLE alike.
        assertNotEquals(View.VISIBLE, row[0].findViewById(R.id.lpui_message_status_image).getVisibility());
    }

    /** The row that shows an image, or null. */
    private static View imageRow(ChatEvdedexActivity chat) {
        for (View row : rows(chat)) {
            // Rows without that view, or with it not VISIBLE, are passed over.
            View image = row.findViewById(R.id.lpui_message_image);
            if (image != null && image.getVisibility() == View.VISIBLE) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void mapShowsItsPlaceholderAndATapStartsNavigation() throws Exception {
        ChatEvdedexActivity chat = openChat();
        String conversation = startConversation(chat);
        // A maps app is installed to take geo: addresses.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        ShadowPackageManager packages = shadowOf(chat.getPackageManager());
        packages.addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        // An implicit startActivity adds CATEGORY_DEFAULT, so the filter needs that category as
        // well as ACTION_VIEW and the geo scheme.
        packages.addIntentFilterForActivity(maps, geo);
        messaging.pushAgentCard(conversation, JsonParser.parseString(CARD).getAsJsonObject());
        View card = waitForRow(chat, "Our branch");
        // The map is found by its accessibility string, and it must sit directly inside a MapView.
        View map = findText(card, chat.getString(R.string.lp_accessibility_sc_destination));
        assertTrue(map.getParent() instanceof MapView);
        map.performClick();
        // The geo URI must carry the card's latitude and longitude both as the position and as the
        // query.
        assertEquals("geo:19.43,-99.13?q=19.43,-99.13", shadowOf(chat).getNextStartedActivity().getDataString());
    }

    @Test
    public void responseTimeAndOffHoursShowTheirNotices() throws Exception {
        ChatEvdedexActivity chat = openChat();
        String conversation = startConversation(chat);
        // One hour in milliseconds.
        long hour = 3600 * 1000L;
        // The response time is two hours ahead; the last value is -1 here and one hour ahead in
        // the second call, which brings the off-hours notice.
        messaging.setResponseTime(conversation, System.currentTimeMillis() + 2 * hour, -1);
        // The expected notice formats the hours plural for a quantity of 2, with 2 also as its
        // format argument.
        String ttr = chat.getString(R.string.lp_ttr_message_with_timestamp,
                chat.getResources().getQuantityString(R.plurals.lp_ttr_message_hours, 2, 2));
        // The time to respond shows once its first delay has passed.
        waitForScreenText(chat, ttr);
        messaging.setResponseTime(conversation, System.currentTimeMillis() + 2 * hour, System.currentTimeMillis() + hour);
        waitForScreenText(chat, chat.getString(R.string.lp_off_hours_message));
    }

    /** Runs the main looper, its clock going forward (notices wait and animate), until the screen shows the text. */
    private static void waitForScreenText(ChatEvdedexActivity chat, String text) throws InterruptedException {
        waitFor(() -> {
            // Each round moves the looper clock 500 ms forward, so delayed notices come due while
            // the wall-clock budget runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return texts(chat.getWindow().getDecorView()).contains(text);
        });
    }

    @Test
    public void secureFormInvitationOpensTheForm() throws Exception {
        ChatEvdedexActivity chat = openChat();
        String conversation = startConversation(chat);
        // The form's address is made from the stored conversation's brand, as it stands when the invitation arrives.
        waitFor(() -> SdkHolder.getInstance().getController().conversationStore.getConversation(conversation) != null
                && SdkHolder.getInstance().getController().conversationStore.getConversation(conversation).brandId != null);
        messaging.pushFormInvitation(conversation, "form-7", "invitation-7", "Card details");
        View row = waitForRow(chat, "Card details");
        row.findViewById(R.id.lpui_message_form_btn).performClick();
        ConversationFragment fragment = (ConversationFragment) chat.getSupportFragmentManager().findFragmentByTag("evdedex_fragment");
        waitFor(() -> fragment.getSecuredFormFragment() != null && fragment.getSecuredFormFragment().getView() != null);
        String url = fragment.getSecuredFormFragment().getArguments().getString("url");
        // The form URL must point at the server's host over https and carry the invitation id.
        assertTrue(url, url.startsWith("https://" + messaging.getHost() + "/") && url.contains("invitation-7"));
        // The form fragment's first visible text must be the title.
        assertTrue(texts(fragment.getSecuredFormFragment().getView()).startsWith("Card details|"));
    }

    @Test
    public void messageTextIsCopiedFromItsContextMenu() throws Exception {
        ChatEvdedexActivity chat = openChat();
        startConversation(chat);
        View row = waitForRow(chat, MessagingServer.AGENT_PREFIX + "hello");
        // The row fills a ContextMenuBuilder the way a long press would, and its first item must
        // be the copy entry.
        ContextMenuBuilder menu = new ContextMenuBuilder(chat);
        row.createContextMenu(menu);
        assertEquals(chat.getString(R.string.lp_menu_copy), menu.getItem(0).getTitle().toString());
        // Running that item must put the agent's message text on the clipboard.
        menu.performItemAction(menu.getItem(0), 0);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(MessagingServer.AGENT_PREFIX + "hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void sendingWithoutConnectionShowsTheNoNetworkToast() throws Exception {
        ChatEvdedexActivity chat = openChat();
        startConversation(chat);
        // Stopping the server cuts the connection; the send waits until the SDK reports the brand
        // disconnected.
        messaging.stop();
        waitFor(() -> !SdkHolder.getInstance().getController().brandStore.isConnected(BRAND));
        send(chat, "are you there?");
        // The toast shows at once, and the typed text must stay in the input rather than be
        // cleared as after a send.
        assertEquals(chat.getString(R.string.lp_no_network_toast_message), ShadowToast.getTextOfLatestToast());
        EditText input = chat.findViewById(R.id.lpui_enter_message_text);
        assertEquals("are you there?", input.getText().toString());
    }
}
