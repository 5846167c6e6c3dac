package com.evdedex.internal;

import android.content.Intent;
import android.os.Looper;

import com.evdedex.coapp.CoApp;
import com.evdedex.coapp.webrtc.CoAppRTCClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

/**
 * Requests every permission named in deviceMap and adds a local track for each granted one;
 * deviceMap and streamMap are both keyed by permission name.
 */
public final class MediaStreamManager$2 implements Runnable {
    final MediaStreamManager manager;
    final HashMap deviceMap;
    final HashMap streamMap;
    final FutureTask task;
    final List devices;
    final PeerConnection connection;
    final java.util.concurrent.FutureTask screenTask;
    final Runnable onDenied;

    public MediaStreamManager$2(MediaStreamManager manager, HashMap deviceMap, HashMap streamMap, FutureTask task, List devices, PeerConnection connection, java.util.concurrent.FutureTask screenTask,
            Runnable onDenied) {
        this.manager = manager;
        this.deviceMap = deviceMap;
        this.streamMap = streamMap;
        this.task = task;
        this.devices = devices;
        this.connection = connection;
        this.screenTask = screenTask;
        this.onDenied = onDenied;
    }

    @Override
    public final void run() {
        PermissionsListener listener = new PermissionsListener() {
            @Override
            public final void onPermissionsChecked(PermissionsReport report) {
                // After a hard timeout no tracks are added; the call is hung up instead.
                if (MediaStreamManager.hardTimeout) {
                    CoAppLog.logNotice(MediaStreamManager.TAG, "Timeout hit hard! Skipping!");
                    CoApp.getInstance().onHangUp();
                    return;
                }
                for (GrantedResponse response : report.grantedResponses) {
                    CoAppLog.logInfo(MediaStreamManager.TAG, "Permission granted by dexter for " + response.request.name);
                    String deviceName = response.request.name;
                    MediaStreamManager$2.this.manager.addLocalTrack((CoAppRTCClient.MediaDevice) MediaStreamManager$2.this.deviceMap.get(deviceName), (MediaStream) MediaStreamManager$2.this.streamMap.get(deviceName));
                }
                for (DeniedResponse denied : report.deniedResponses) {
                    CoAppLog.logNotice(MediaStreamManager.TAG, String.format("Permission for device '%s' has not been granted!", denied.request.name));
                }
                // task starts whatever was granted, but only after the granted tracks are added.
                new Thread(MediaStreamManager$2.this.task).start();
                if (MediaStreamManager$2.this.devices.contains(CoAppRTCClient.MediaDevice.SCREEN)) {
                    // With nothing granted, a declined screen share hangs up the call instead of
                    // running onDenied.
                    MediaStreamManager$2.this.manager.requestScreenShare(MediaStreamManager$2.this.manager.getOrCreateLocalStream(MediaStreamManager.getDeviceLabel(CoAppRTCClient.MediaDevice.SCREEN), true, MediaStreamManager$2.this.connection), new Thread(MediaStreamManager$2.this.screenTask), report.grantedResponses.size() == 0 ? new Runnable() {
                        @Override
                        public final void run() {
                            CoApp.getInstance().onHangUp();
                        }
                    } : MediaStreamManager$2.this.onDenied);
                }
            }

            @Override
            public final void onPermissionRationaleShouldBeShown(List<PermissionRequest> requests, PermissionToken token) {
                // On hard timeout the pending request is cancelled and the call hung up.
                if (MediaStreamManager.hardTimeout) {
                    CoAppLog.logNotice(MediaStreamManager.TAG, "Timeout hit hard! Skipping!");
                    CoApp.getInstance().onHangUp();
                    token.cancelRequest();
                    return;
                }
                CoAppLog.logWarning(MediaStreamManager.TAG, "onPermissionRationaleShouldBeShown for " + Arrays.asList(new List[]{requests}));
                // Continues the request without showing any rationale.
                token.continueRequest();
            }
        };
        String[] permissionNames = (String[]) this.deviceMap.keySet().toArray(new String[this.deviceMap.keySet().size()]);
        PermissionChecker.initialize();
        PermissionSession requester = PermissionChecker.instance;
        List<String> permissions = Arrays.asList(permissionNames);
        PermissionThread controller;
        // The callback thread type is picked by whether this runs on the main looper.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            controller = new MainPermissionThread();
        } else {
            controller = new WorkerPermissionThread();
        }
        // Only one request may run at a time; getAndSet marks it in progress atomically, and a
        // second request throws instead of waiting.
        if (requester.requestInProgress.getAndSet(true)) {
            throw new IllegalStateException("Only one Dexter request at a time is allowed");
        }
        PermissionSession.validatePermissions(permissions);
        // The shared session and report are reset first so results from an earlier request do not
        // mix into this one.
        requester.permissions.clear();
        requester.permissions.addAll(permissions);
        PermissionsReport report = requester.report;
        report.grantedResponses.clear();
        report.deniedResponses.clear();
        requester.listener = new ThreadedPermissionsListener(listener, controller);
        Intent intent = new Intent(requester.context, DexterActivity.class);
        intent.addFlags(268435456);
        requester.context.startActivity(intent);
        controller.loop();
    }

}
