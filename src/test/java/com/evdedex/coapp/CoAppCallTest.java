/*
 * Drives the call screen under Robolectric. Each test starts the app with a camera through
 * CoAppTestSupport, brings a call to the ringing or in-video state, and clicks buttons by name or
 * label. It then polls with waitFor until the call state is reached, as seen in the RTC client's
 * streams, the agent's recorded signals and permissions, the audio manager, or the stream views
 * shown in the window. The checks read shared singletons (CoApp, LPCoApp, CoAppRTCClient,
 * CoAppAgent) directly. The @After stop pairs with the @Before start.
 */
package com.evdedex.coapp;

import static com.evdedex.coapp.CoAppTestSupport.click;
import static com.evdedex.coapp.CoAppTestSupport.shownStreams;
import static com.evdedex.coapp.CoAppTestSupport.touch;
import static com.evdedex.coapp.CoAppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evdedex.coapp.callview.CallActivity;
import com.evdedex.coapp.views.DialogActivity;
import com.evdedex.coapp.webrtc.CoAppRTCClient;
import com.evdedex.coapp.webrtc.MediaStreamSurfaceView;
import com.prilevan.stubs.CoAppAgent;
import com.prilevan.visareward.Evdedex.MessageSendBroadcastReceiver;
import com.prilevan.visareward.R;

import org.junit.After;
import org.webrtc.MediaStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The call screen: invitation, accepting video, the in-call controls and the media they drive. */
@RunWith(RobolectricTestRunner.class)
public class CoAppCallTest {
    /**
     * The running app for one test: made in start, ended in stop, and the source of the ringing
     * and in-call screens.
     */
    private CoAppTestSupport app;

    @Before
    public void start() throws Exception {
        app = CoAppTestSupport.startAppWithCamera();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void acceptingVideoShowsTheCallWithTheRemoteStream() throws Exception {
        // The invitation offers the "audio|camera" permissions from a caller named Ann Agent, and
        // the name view must show that caller before anything is accepted.
        ActivityController<CallActivity> call = app.ringing("audio|camera", "Ann Agent");
        CallActivity screen = call.get();
        TextView name = screen.findViewById(R.id.textViewCallerName);
        assertEquals("Ann Agent", name.getText().toString());

        click(screen, "coapp_button_call_accept2");
        waitFor(() -> CoApp.getInstance().isInCall());
        // The answer is read from the second-to-last signal, so at least two must exist first;
        // with one signal, length - 2 would be -1. With [offer, answer, x], index 1 is the answer.
        waitFor(() -> CoAppAgent.signals().length >= 2);
        String[] signals = CoAppAgent.signals();
        assertTrue(Arrays.toString(signals), signals[signals.length - 2].contains("\"type\":\"answer\""));
        // The permissions string is also the failure message, so a miss shows what was accepted
        // instead of camera.
        assertTrue(CoAppAgent.acceptedPermissions(), CoAppAgent.acceptedPermissions().contains("camera"));
        waitFor(() -> CoAppRTCClient.getInstance().getRemoteStreams().size() == 1);
        MediaStream remote = CoAppRTCClient.getInstance().getRemoteStreams().get(0);
        View window = screen.getWindow().getDecorView();
        // The remote stream has to be rendered by a MediaStreamSurfaceView in this window, matched
        // by identity rather than by label.
        waitFor(() -> shownStreams(window).stream().anyMatch(v -> v.getStream() == remote));
    }

    /**
     * Scans the client's local streams for the first one with this label, and gives null when none
     * has it. The camera checks use that null to see the camera stream removed, while the
     * microphone checks dereference the result directly and so need the microphone stream to
     * exist.
     */
    private static MediaStream local(String label) {
        for (MediaStream stream : CoAppRTCClient.getInstance().getLocalStreams()) {
            if (stream.label().equals(label)) {
                return stream;
            }
        }
        return null;
    }

    @Test
    public void inCallControlsReachTheTracksAndTheSpeaker() throws Exception {
        CallActivity screen = app.inVideoCall().get();
        AudioManager audio = (AudioManager) LPCoApp.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Each click toggles the first microphone track's enabled flag, so two clicks bring it
        // back on.
        click(screen, "coapp_button_microphone");
        waitFor(() -> !local("microphone").audioTracks.get(0).enabled());
        click(screen, "coapp_button_microphone");
        waitFor(() -> local("microphone").audioTracks.get(0).enabled());

        click(screen, "coapp_button_speaker");
        // The first click must turn the speaker off in both places: the AudioManager's
        // speakerphone and the client's SPEAKER toggle, which must read false.
        waitFor(() -> !audio.isSpeakerphoneOn() && !CoAppRTCClient.getInstance().getDeviceToggle(CoAppRTCClient.DeviceToggle.SPEAKER, true));
        click(screen, "coapp_button_speaker");
        waitFor(audio::isSpeakerphoneOn);

        View window = screen.getWindow().getDecorView();
        waitFor(() -> shownStreams(window).stream().anyMatch(v -> v.getStream() == local("camera")));
        MediaStreamSurfaceView preview = shownStreams(window).stream().filter(v -> v.getStream() == local("camera")).findFirst().get();
        // The front-camera preview is mirrored with scaleX -1. The switch is checked right after
        // the click without waiting, so the flip to 1 has to happen synchronously.
        assertEquals(-1f, preview.getScaleX(), 0f);
        window.findViewById(R.id.coapp_topbar_switchcamera).performClick();
        assertEquals("a back camera is not mirrored", 1f, preview.getScaleX(), 0f);

        // Turning the camera off must drop the camera stream and narrow the accepted permissions
        // to exactly "audio" while the microphone stream stays; turning it back on needs a camera
        // stream whose first video track is enabled.
        click(screen, "coapp_button_camera");
        waitFor(() -> "audio".equals(CoAppAgent.acceptedPermissions()) && local("camera") == null && local("microphone") != null);
        click(screen, "coapp_button_camera");
        waitFor(() -> local("camera") != null && !local("camera").videoTracks.isEmpty() && local("camera").videoTracks.get(0).enabled());
    }

    @Test
    public void callScreenBackInFrontKeepsTheLocalPreview() throws Exception {
        ActivityController<CallActivity> call = app.inVideoCall();
        View window = call.get().getWindow().getDecorView();
        waitFor(() -> shownStreams(window).stream().anyMatch(v -> v.getStream() == local("camera")));
        // Pause then resume, and idle the main looper so work posted by the lifecycle runs before
        // the preview is looked for again.
        call.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownStreams(window).stream().anyMatch(v -> v.getStream() == local("camera")));
    }

    @Test
    public void callScreenRecreatedOnRotationAloneShowsTheNextCaller() throws Exception {
        ActivityController<CallActivity> call = app.inVideoCall();
        // Kept from the screen that recreate destroys, so the check below can tell whether the old
        // view is still being updated.
        TextView oldName = call.get().findViewById(R.id.textViewCallerName);
        call.recreate();
        TextView name = call.get().findViewById(R.id.textViewCallerName);
        // A second caller's offer, which must report success; only the rebuilt screen's name view
        // may change to Bea Agent.
        assertTrue(CoAppAgent.offer("{\"permissions\":\"camera\",\"user\":{\"name\":\"Bea Agent\",\"avatar\":\"default\"}}"));
        waitFor(() -> "Bea Agent".equals(name.getText().toString()));
        assertEquals("the destroyed screen's view is let go", "Ann Agent", oldName.getText().toString());
    }

    @Test
    public void callTimeTicksAndHangUpEndsTheSession() throws Exception {
        CallActivity screen = app.inVideoCall().get();
        TextView time = screen.findViewById(R.id.textViewCallTime);
        // Waits until the call timer is visible and its text ends in the digit 1, that is, until
        // it has ticked.
        waitFor(() -> time.getVisibility() == View.VISIBLE && time.getText().toString().endsWith("1"));

        // This button is found by its localized label from resources, where other clicks pass a
        // name.
        click(screen, getString(R.string.coapp_button_hangup));
        waitFor(() -> !CoAppAgent.sessionRunning() && screen.isFinishing());
        assertEquals(CoApp.CallState.NO_CALL, CoApp.getInstance().getCallState());
    }

    /**
     * Resolves a string resource through the Robolectric application.
     */
    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void declineOnTheInvitationEndsTheSession() throws Exception {
        CallActivity screen = app.ringing("audio", "Ann Agent").get();
        click(screen, getString(R.string.coapp_button_call_decline));
        waitFor(() -> !CoAppAgent.sessionRunning() && screen.isFinishing());
        assertEquals(CoApp.CallState.NO_CALL, CoApp.getInstance().getCallState());
    }

    @Test
    public void offerOfWhatIsGrantedIsAcceptedWithoutAsking() throws Exception {
        // An accepted video call already holds audio and camera, so this further camera offer asks
        // for nothing new.
        app.inVideoCall();
        assertTrue(CoAppAgent.offer("{\"permissions\":\"camera\",\"user\":{\"name\":\"Ann Agent\",\"avatar\":\"default\"}}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every started activity intent and requires that none opens DialogActivity, which
        // would be a prompt for more permission.
        for (Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); started != null;
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            assertNotEquals("no escalation prompt", DialogActivity.class.getName(), started.getComponent().getClassName());
        }
        assertEquals("audio,camera", CoAppAgent.acceptedPermissions());
        assertTrue(CoApp.getInstance().isInCall());
    }

    @Test
    public void quickReplyGoesToTheMessagingReceiverAndEndsTheCall() throws Exception {
        CallActivity screen = app.inVideoCall().get();
        // The message button opens a sheet of quick replies; the latest shown dialog is that
        // sheet.
        click(screen, "coapp_button_message");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        View sheetWindow = sheet.getWindow().getDecorView();
        touch(sheetWindow, CoAppTestSupport.byDescription(sheetWindow, "I cannot talk right now"), 0, 0, 50);

        Intent reply = null;
        // Keeps the last broadcast with the messaging action, so a later one of the same action
        // wins over an earlier one.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (getString(R.string.messaging_sdk_message_key).equals(sent.getAction())) {
                reply = sent;
            }
        }
        assertNotNull(reply);
        assertEquals("I cannot talk right now", reply.getStringExtra("message"));
        // Besides the text in the "message" extra, the intent must resolve through the manifest to
        // MessageSendBroadcastReceiver. After that the call session has to end.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(reply, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(MessageSendBroadcastReceiver.class.getName())));
        waitFor(() -> !CoAppAgent.sessionRunning());
    }
}
