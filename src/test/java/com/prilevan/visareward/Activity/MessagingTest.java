package com.prilevan.visareward.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.EditText;

import com.evdedex.internal.SdkHolder;
import com.prilevan.stubs.BankBackendServer;
import com.prilevan.stubs.MessagingServer;

import android.database.Cursor;

import com.evdedex.internal.ChatMessage2;
import com.evdedex.internal.EncryptionVersion;
import com.evdedex.internal.FieldCrypto;
import com.evdedex.internal.SignalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The chat's messaging SDK against the messaging service stand-in, from ChatEvdedexActivity. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    static final String BRAND = "70001";
    private BankBackendServer backend;
    private MessagingServer messaging;

    @Before
    public void startServers() throws Exception {
        ShadowLog.stream = System.out;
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

    /** The launcher loads the bank configuration, which stores the chat brand id. */
    private void launch() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        StartTest.waitFor(() -> splash.configLoaded && splash.listsLoaded);
        // The chat header shows the logged-in user's points: stands for the login until the
        // shared login steps land.
        com.prilevan.visareward.Base.AppBase.pushState.points = "0";
    }

    /** Opens the chat as the app does and waits until its SDK is connected and up to date. */
    private ChatEvdedexActivity openChat() throws Exception {
        ChatEvdedexActivity chat = Robolectric.buildActivity(ChatEvdedexActivity.class).setup().get();
        StartTest.waitFor(() -> SdkHolder.getInstance().getController() != null
                && SdkHolder.getInstance().getController().brandStore.isConnected(BRAND));
        return chat;
    }

    private static void send(ChatEvdedexActivity chat, String text) {
        EditText input = chat.findViewById(com.evdedex.internal.R.id.lpui_enter_message_text);
        input.setText(text);
        chat.findViewById(com.evdedex.internal.R.id.lpui_enter_message_send).performClick();
    }

    /** The SDK's stored messages as "text|serverSequence|status", text decrypted by the SDK's own FieldCrypto. */
    static List<String> storedMessages() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = SignalConfig.getInstance().database.getReadableDatabase().rawQuery(
                "select text, serverSequence, status, message_encryptVer from messages order by _id", null)) {
            while (cursor.moveToNext()) {
                String text = FieldCrypto.decryptIfEncrypted(EncryptionVersion.valueAt(cursor.getInt(3)), cursor.getString(0));
                rows.add(text + "|" + cursor.getInt(1) + "|" + ChatMessage2.MessageState.values()[cursor.getInt(2)]);
            }
        }
        return rows;
    }

    @Test
    public void sentMessageGetsTheAgentsReply() throws Exception {
        launch();
        ChatEvdedexActivity chat = openChat();
        send(chat, "hello");
        // Stored with its server sequence, accepted and read by the agent; the agent's reply is
        // stored and, the chat being in the foreground, read.
        StartTest.waitFor(() -> storedMessages().equals(Arrays.asList("hello|0|READ", "Agent: hello|3|READ")));
        String conversation = messaging.getConversationIds().get(0);
        assertEquals(Arrays.asList("hello", "Agent: hello"), messaging.getMessages(conversation));
    }
}
