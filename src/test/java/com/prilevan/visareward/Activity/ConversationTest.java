package com.prilevan.visareward.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.infra.messaging_ui.uicomponents.list.ChatMessageListRecyclerView;
import com.evdedex.internal.R;
import com.evdedex.internal.SdkHolder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilevan.stubs.BankBackendServer;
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
    static final String BRAND = "70001";
    static final String CARD = "{\"type\":\"vertical\",\"elements\":["
            + "{\"type\":\"text\",\"text\":\"Our branch\",\"style\":{\"bold\":true,\"size\":\"large\"}},"
            + "{\"type\":\"map\",\"la\":19.43,\"lo\":-99.13,\"click\":{\"actions\":[{\"type\":\"navigate\",\"la\":19.43,\"lo\":-99.13}]}},"
            + "{\"type\":\"button\",\"title\":\"Book a visit\",\"click\":{\"metadata\":[{\"type\":\"ExternalId\",\"id\":\"visit\"}],"
            + "\"actions\":[{\"type\":\"publishText\",\"text\":\"I want to visit\"}]}}]}";
    private BankBackendServer backend;
    private MessagingServer messaging;

    @Before
    public void startServers() throws Exception {
        StartTest.onWifi();
        // Android creates the manifest's providers at process start; Robolectric only on first use.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.prilevan.visareward.com.squareup.picasso");
        backend = new BankBackendServer();
        backend.start();
        messaging = new MessagingServer();
        messaging.start();
        messaging.trustCertificate();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(BankBackendServer.PREFERENCE_KEY, backend.getBaseUrl())
                .putString(MessagingServer.CSDS_PREFERENCE_KEY, messaging.getHost())
                .putString(MessagingServer.LPTAG_PREFERENCE_KEY, messaging.getHost()).commit();
    }

    @After
    public void stopServers() {
        messaging.stop();
        backend.stop();
    }

    /** The launcher loads the bank configuration (the chat brand id), then the chat opens as the app opens it. */
    private ChatEvdedexActivity openChat() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        StartTest.waitFor(() -> splash.configLoaded && splash.listsLoaded);
        com.prilevan.visareward.Base.AppBase.pushState.points = "1200"; // TEMP until LoginSteps
        ChatEvdedexActivity chat = Robolectric.buildActivity(ChatEvdedexActivity.class).setup().get();
        StartTest.waitFor(() -> SdkHolder.getInstance().getController() != null
                && SdkHolder.getInstance().getController().brandStore.isConnected(BRAND));
        return chat;
    }

    private static void send(ChatEvdedexActivity chat, String text) {
        EditText input = chat.findViewById(R.id.lpui_enter_message_text);
        input.setText(text);
        chat.findViewById(R.id.lpui_enter_message_send).performClick();
    }

    private static ChatMessageListRecyclerView list(ChatEvdedexActivity chat) {
        return chat.findViewById(R.id.lpui_recycler_view);
    }

    /** The row shown for each list position, brought on screen in turn. */
    private static List<View> rows(ChatEvdedexActivity chat) {
        ChatMessageListRecyclerView list = list(chat);
        List<View> rows = new ArrayList<>();
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                rows.add(holder.itemView);
            }
        }
        return rows;
    }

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
            if (texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    private static View waitForRow(ChatEvdedexActivity chat, String text) throws InterruptedException {
        View[] found = new View[1];
        StartTest.waitFor(() -> (found[0] = rowWith(chat, text)) != null);
        return found[0];
    }

    /** Saves the screen as a PNG under target/screens/, the way the start command does. */
    static void saveScreen(ChatEvdedexActivity chat, String name) throws Exception {
        View root = chat.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void listShowsWelcomeTextsAndStructuredContent() throws Exception {
        ChatEvdedexActivity chat = openChat();
        waitForRow(chat, chat.getString(R.string.lp_first_message));
        send(chat, "hello");
        waitForRow(chat, MessagingServer.AGENT_PREFIX + "hello");
        String conversation = messaging.getConversationIds().get(0);
        messaging.pushAgentCard(conversation, JsonParser.parseString(CARD).getAsJsonObject());
        View card = waitForRow(chat, "Our branch");
        assertTrue(texts(card), texts(card).contains("BOOK A VISIT") || texts(card).contains("Book a visit"));
        list(chat).scrollToPosition(list(chat).getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        saveScreen(chat, "chat-conversation");
        List<View> rows = rows(chat);
        assertEquals(4, rows.size());
        assertTrue(texts(rows.get(0)), texts(rows.get(0)).startsWith(chat.getString(R.string.lp_first_message)));
        assertTrue(texts(rows.get(1)), texts(rows.get(1)).startsWith("hello|"));
        assertTrue(texts(rows.get(2)), texts(rows.get(2)).startsWith(MessagingServer.AGENT_PREFIX + "hello|"));
        assertTrue(texts(rows.get(3)), texts(rows.get(3)).startsWith("Our branch|"));
    }
}
