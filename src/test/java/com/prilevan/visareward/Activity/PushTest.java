/*
 * Drives the app's push handling by resolving and starting the service that the manifest declares
 * for each Firebase message or token intent, then checking what that service leaves behind. Each
 * test first brings the app to its welcome screen with a freshly started bank backend, which
 * @After stops again. A notification message must post exactly one auto-cancelling notification on
 * the expected channel, and a data-only message must post none. A new token must start
 * RegistrationIntentService, and the test runs that service itself and waits for its completion
 * broadcast.
 */
package com.prilevan.visareward.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.prilevan.stubs.BankBackendServer;
import com.prilevan.visareward.Evdedex.RegistrationIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/** Push: messages and new tokens that the Firebase stand-in hands to the services the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private BankBackendServer backend;
    private Application app;

    @Before
    public void startApp() throws Exception {
        // launchToWelcome is handed the running backend, so the backend has to be started first.
        backend = LoginSteps.startBackend();
        LoginSteps.launchToWelcome(backend);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Starts the service the manifest declares for the intent's action, as the push service would. */
    @SuppressWarnings("unchecked")
    static Service deliver(Intent intent) throws Exception {
        // Pinning the package limits resolution to this app's own declared services, so the action
        // alone picks the handler.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // If no service in the manifest declares the action, info is null and the next line throws
        // NullPointerException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        // The resolver yields only a class name, so the class is loaded by name and cast unchecked
        // to a Service type.
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
        // create() runs onCreate, and startCommand(0, 1) then runs onStartCommand with this intent
        // as a single delivery with start id 1; get() hands back the running instance.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void notificationPushIsShownAndDataPushIsNot() throws Exception {
        // The gcm.notification.* extras make this a notification message rather than a data-only
        // one.
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGE)
                .putExtra("gcm.notification.title", "Puntos")
                .putExtra("gcm.notification.body", "Tienes 500 puntos nuevos");
        deliver(push);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification(0) finds the notification that was posted with id 0 and no tag.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Puntos", shadowOf(shown).getContentTitle().toString());
        assertEquals("Tienes 500 puntos nuevos", shadowOf(shown).getContentText().toString());
        assertEquals("channel_id", shown.getChannelId());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // A count of one shows that a single delivery posts a single notification.
        assertEquals(1, shadowOf(manager).size());

        // Clearing here means the count checked below reflects only the second push.
        manager.cancelAll();
        // This message carries only a payload extra and no gcm.notification keys, so it is
        // data-only and must not post anything.
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGE).putExtra("payload", "{\"channel\":\"c1\"}"));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void newTokenIsRegisteredWithTheChatSdk() throws Exception {
        // A mutable holder lets the anonymous receiver set the flag while the waitFor lambda reads
        // it.
        AtomicBoolean complete = new AtomicBoolean();
        // The receiver is registered before delivery so that a broadcast sent while the services
        // run is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                complete.set(true);
            }
        }, new IntentFilter("registrationComplete"));
        deliver(new Intent(FirebaseMessagingService.ACTION_TOKEN).putExtra("token", FirebaseInstanceId.getInstance().getToken()));
        // The token service only starts RegistrationIntentService, and Robolectric records that
        // start instead of running it, so the test takes the recorded intent and runs it by hand.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        // Polls until the receiver has seen "registrationComplete".
        LoginSteps.waitFor(complete::get);
    }
}
