/*
 * Runs the app from its launcher activity through to MainActivity with locally started bank and
 * messaging servers, saving a PNG of each screen it reaches. It prints the server addresses and
 * the requests served. Both servers start before the app, and their addresses are written into
 * default preferences so the app connects to them; the finally block stops them even when a step
 * fails. shown renders an activity's decor view to a bitmap after letting its view animations run,
 * and settle drops finished animations before the last frame is drawn.
 */
package com.prilevan.visareward.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.prilevan.stubs.BankBackendServer;
import com.prilevan.stubs.MessagingServer;
import com.prilevan.visareward.R;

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

/**
 * The start command (README): runs the launcher with the bank backend stand-in, steps the intro
 * video to its end, follows the app to MainActivity and saves a PNG of each screen it reaches
 * under target/screens/. Run with: mvn -B test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    /**
     * Runs with native graphics on a 360x640dp xhdpi screen (2x density, so 720x1280 px), which
     * gives the screenshots a fixed size.
     */
    @Test
    public void start() throws Exception {
        StartTest.onWifi();
        BankBackendServer backend = new BankBackendServer();
        backend.start();
        MessagingServer messaging = new MessagingServer();
        messaging.start();
        try {
            // Done before the app opens any connection to the messaging server.
            messaging.trustCertificate();
            // commit() writes synchronously, so the values are in place before the splash activity
            // reads them. Both messaging keys get the same host.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(BankBackendServer.PREFERENCE_KEY, backend.getBaseUrl())
                    .putString(MessagingServer.CSDS_PREFERENCE_KEY, messaging.getHost())
                    .putString(MessagingServer.LPTAG_PREFERENCE_KEY, messaging.getHost()).commit();
            System.out.println("bank backend stand-in on " + backend.getBaseUrl() + ", messaging service on " + messaging.getHost());

            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // Taken right after setup, while configuration and lists are still loading.
            shown(splash, "1-splash");
            // Both loads have to finish before the video is stepped to its end.
            StartTest.waitFor(() -> splash.configLoaded && splash.listsLoaded);
            StartTest.finishVideo(splash);
            // The splash activity starts the next screen on its own, so the test polls until a
            // start is recorded.
            StartTest.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
            Intent next = shadowOf(splash).getNextStartedActivity();

            // Building from the recorded intent passes its extras on to MainActivity.
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Advances the main looper clock by five seconds, so any work MainActivity posts with
            // a delay up to then has run before the screenshot.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            shown(main, "2-main");
            System.out.println("requests served: " + backend.getRequests());
        } finally {
            messaging.stop();
            backend.stop();
        }
    }

    /** Drops view animations that have ended (their end state is the layout's own). */
    private static void settle(View view) {
        if (view.getAnimation() != null && view.getAnimation().hasEnded()) {
            view.clearAnimation();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recursion reaches every descendant, so nested animated views are settled too.
                settle(group.getChildAt(i));
            }
        }
    }

    private static void shown(Activity activity, String name) throws Exception {
        // Stays empty when the activity is not a FragmentActivity or nothing sits in
        // fragment_main.
        String fragment = "";
        if (activity instanceof androidx.fragment.app.FragmentActivity) {
            Fragment f = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_main);
            if (f != null) fragment = ", fragment " + f.getClass().getName();
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, which a decor view that was never laid
        // out has, so each side is at least 1 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // View animations advance when the view is drawn: draw frames until the screen settles.
        for (int frame = 0; frame < 8; frame++) {
            root.draw(new Canvas(bitmap));
            // Eight frames of 500 ms give 4 s of looper time for the animations.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        settle(root);
        // Clearing to transparent keeps earlier frames from showing through the final draw.
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: activity " + activity.getClass().getName() + fragment + " -> " + file);
    }
}
