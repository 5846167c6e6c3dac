/*
 * Groups the steps the chat tests share around one BankBackendServer and one MessagingServer per
 * instance, while the static helpers reach the messaging SDK directly: connection through
 * SdkHolder's controller, storedMessages through SignalConfig's database. start and stop both call
 * restartProcess, so SDK state never carries from one test into the next. restartProcess tears
 * down in a fixed order: the brand connection first, then the remaining sockets, then SdkCore's
 * receiver, then the static singletons, and last it re-registers the co-app receiver on the new
 * LocalBroadcastManager.
 */
package com.prilevan.visareward.Activity;

import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdedex.coapp.LPCoApp;
import com.evdedex.internal.BrandConnection;
import com.evdedex.internal.BrandRegistry;
import com.evdedex.internal.ChatMessage2;
import com.evdedex.internal.ConversationController;
import com.evdedex.internal.EncryptionVersion;
import com.evdedex.internal.Executors2;
import com.evdedex.internal.FieldCrypto;
import com.evdedex.internal.KeyValueCache;
import com.evdedex.internal.LpPreferences;
import com.evdedex.internal.LpSdk;
import com.evdedex.internal.PreferenceStore;
import com.evdedex.internal.SdkCore;
import com.evdedex.internal.SdkHolder;
import com.evdedex.internal.SdkManager;
import com.evdedex.internal.SdkState;
import com.evdedex.internal.SignalConfig;
import com.evdedex.internal.SocketHandler;
import com.evdedex.internal.SocketManager;
import com.prilevan.stubs.BankBackendServer;
import com.prilevan.stubs.MessagingServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;
import java.util.List;

/**
 * Shared steps of the chat tests: the bank backend and messaging service stand-ins, the launcher
 * step that stores the chat brand, opening the chat and sending from it, and reading what the
 * SDK stored. Also a process restart: Robolectric keeps one JVM (and the SDK's process-wide
 * singletons) for all tests, so each test begins from the state a new process has.
 */
public final class MessagingSteps {
    /**
     * The brand id connection() looks up in the brand store; if the app connects under another
     * brand, connection() stays null and openChat times out.
     */
    public static final String BRAND = "70001";

    public BankBackendServer backend;
    public final MessagingServer messaging = new MessagingServer();

    /** Starts both stand-ins, points the app at them, and begins from a new process (bank backend as LoginSteps starts it). */
    public void start() throws Exception {
        // Runs before anything else, so leftovers of an earlier test in the same JVM are gone
        // before the new servers start.
        restartProcess();
        // Setting the messaging.log system property sends Robolectric's log to standard output.
        if (System.getProperty("messaging.log") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        backend = LoginSteps.startBackend();
        // Android creates the manifest's providers at process start; Robolectric only on first use.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "com.prilevan.visareward.com.squareup.picasso");
        messaging.start();
        messaging.trustCertificate();
        // commit, unlike apply, writes before it returns, so both hosts are stored before any SDK
        // init reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(MessagingServer.CSDS_PREFERENCE_KEY, messaging.getHost())
                .putString(MessagingServer.LPTAG_PREFERENCE_KEY, messaging.getHost()).commit();
    }

    public void stop() {
        // The SDK is ended while both servers still run, and only then are the servers stopped.
        restartProcess();
        messaging.stop();
        backend.stop();
    }

    /** The launcher (which stores the chat brand from the bank configuration) and the login. */
    public void launch() throws Exception {
        LoginSteps.logInToHome(backend);
    }

    /** Opens the chat as the app does and waits until its SDK is connected and up to date. */
    public ChatEvdedexActivity openChat() throws Exception {
        ChatEvdedexActivity chat = Robolectric.buildActivity(ChatEvdedexActivity.class).setup().get();
        // Thirty seconds, since connecting and bringing the conversation up to date goes over the
        // network to the messaging server.
        waitFor(30, () -> connection() != null && connection().isUpdated);
        return chat;
    }

    public static BrandConnection connection() {
        ConversationController controller = SdkHolder.getInstance().getController();
        // Null while there is no controller or brand store yet, so polling through this never
        // throws during start-up.
        return controller == null || controller.brandStore == null ? null : controller.brandStore.getBrandConnection(BRAND);
    }

    /** Types the text and taps send, as the user does. */
    public static void send(ChatEvdedexActivity chat, String text) {
        EditText input = chat.findViewById(com.evdedex.internal.R.id.lpui_enter_message_text);
        input.setText(text);
        // The tap comes after setText, so the send handler finds the text in the field.
        chat.findViewById(com.evdedex.internal.R.id.lpui_enter_message_send).performClick();
    }

    /** The SDK's stored messages as "text|serverSequence|status", text decrypted by the SDK's own FieldCrypto. */
    public static List<String> storedMessages() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = SignalConfig.getInstance().database.getReadableDatabase().rawQuery(
                "select text, serverSequence, status, message_encryptVer from messages where convID <> 'KEY_WELCOME_CONVERSATION_ID' order by _id", null)) {
            while (cursor.moveToNext()) {
                // Column 3 gives the encryption version used to decrypt column 0; column 2 is the
                // status's position in MessageState.values().
                String text = FieldCrypto.decryptIfEncrypted(EncryptionVersion.valueAt(cursor.getInt(3)), cursor.getString(0));
                rows.add(text + "|" + cursor.getInt(1) + "|" + ChatMessage2.MessageState.values()[cursor.getInt(2)]);
            }
        }
        return rows;
    }

    /**
     * Ends the SDK as a process end would (its sockets close, its connections stop) and clears
     * its process-wide singletons, so the next init starts as in a new process. Files, database
     * and preferences of the app stay.
     */
    public static void restartProcess() {
        BrandConnection connection = connection();
        if (connection != null) {
            // Disconnecting only starts here; the loop below waits for it to finish.
            connection.startDisconnecting();
            // Until its state machine has entered its disconnected state and run out of work: the
            // enter broadcasts socket-not-ready once more, which would reach the next test's chat.
            Executors2 machine = ReflectionHelpers.getField(connection, "taskHandler");
            // Waits at most five seconds, idling the main looper each round so work posted to it
            // runs; on a timeout or an interrupt teardown simply goes on.
            long end = System.currentTimeMillis() + 5000;
            while (!(machine.getCurrentState().getClass().getSimpleName().equals("DisconnectedState")
                    && !machine.executor.isRunning()) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        SocketManager sockets = SocketManager.getInstance();
        // Iterates under the same lock that guards the sockets map; quitSafely lets each handler
        // thread finish its queued messages before it ends.
        synchronized (sockets.socketsLock) {
            for (SocketHandler handler : sockets.sockets.values()) {
                handler.disconnect();
                handler.handlerThread.quitSafely();
            }
        }
        if (SdkCore.instance.receiver != null && SdkCore.instance.receiver.receiver != null) {
            // Android throws IllegalArgumentException for a receiver that is not registered; here
            // it is ignored, so teardown goes on.
            try {
                SdkCore.instance.appContext.unregisterReceiver(SdkCore.instance.receiver.receiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Clears the static instances so the next init builds new ones; resetting
        // LocalBroadcastManager also drops every receiver registered on the old one.
        ReflectionHelpers.setStaticField(SdkState.class, "initialized", false);
        ReflectionHelpers.setStaticField(SdkManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SdkHolder.class, "instance", null);
        ReflectionHelpers.setStaticField(LpSdk.class, "brandId", null);
        ReflectionHelpers.setStaticField(LpSdk.class, "sessionManager", null);
        ReflectionHelpers.setStaticField(SocketManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SignalConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(LpPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(BrandRegistry.class, "instance", null);
        ReflectionHelpers.setStaticField(KeyValueCache.class, "instance", null);
        ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The co-app, made at the application's start as in a new process, listens on the new
        // one for the SDK's co-browse dialogs.
        if (LPCoApp.isInitialized()) {
            LocalBroadcastManager.getInstance(app()).registerReceiver(
                    ReflectionHelpers.getField(LPCoApp.getInstance(), "mMessagingSDKReceiver"),
                    new IntentFilter(app().getString(com.prilevan.visareward.R.string.messaging_sdk_coapp_intent_key)));
        }
        // SdkCore's own fields are set again by the next init; work of the ended SDK still
        // running on its threads keeps finding them. Its encryptor (with the key a device's key
        // store would keep) is kept, as the next init keeps it.
        SdkCore.instance.receiver = null;
    }

    /** StartTest.waitFor with a longer limit, in seconds. */
    public static void waitFor(int seconds, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The multiplication uses a long, so a large seconds value cannot overflow an int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is checked before any idling, so one that already holds returns at once;
        // otherwise each round fails with "timed out" after the limit, then idles the main looper
        // and sleeps 10 ms.
        while (!condition.getAsBoolean()) {
            org.junit.Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
