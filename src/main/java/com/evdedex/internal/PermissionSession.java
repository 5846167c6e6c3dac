/*
 * Runs one permission request through the activity. onActivityReady sorts the requested
 * permissions into granted and pending, may offer a rationale through the listener, then asks the
 * system for the pending ones. onPermissionsRequested records each answer and removes it from the
 * pending set. complete runs once that set is empty: it finishes the activity, resets
 * requestInProgress and delivers the report. The entry methods are synchronized on the session, so
 * answers and activity teardown are applied one at a time.
 */
package com.evdedex.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One runtime-permission request at a time. The caller fills permissions and listener, clears the
 * report and starts DexterActivity; the activity reports back here, and the listener gets the
 * report once every permission is answered.
 */
public final class PermissionSession {

    /**
     * Passed with every system request; nothing in this class compares it against incoming
     * results.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 42;

    public final Context context;
    private final PermissionService permissionService;
    private final IntentProvider intentProvider;

    /**
     * Cleared only by complete in this class. onActivityDestroyed turns the remaining permissions
     * into denials only while it is true.
     */
    public final AtomicBoolean requestInProgress = new AtomicBoolean(false);
    /**
     * The LinkedHashSet keeps the caller's order and drops duplicates, so each permission is asked
     * for once.
     */
    public final Collection<String> permissions = new LinkedHashSet<>();
    public final PermissionsReport report = new PermissionsReport();
    public PermissionsListener listener;

    /**
     * Permissions still waiting for an answer; the request completes when this set empties.
     */
    private final Set<String> pendingPermissions = new LinkedHashSet<>();
    private Activity activity;

    public PermissionSession(Context context, PermissionService permissionService, IntentProvider intentProvider) {
        this.context = context;
        this.permissionService = permissionService;
        this.intentProvider = intentProvider;
    }

    public static void validatePermissions(Collection<String> permissions) {
        if (permissions == null || permissions.isEmpty()) {
            throw new IllegalArgumentException("Dexter has to be called with at least one permission");
        }
    }

    /**
     * Granted permissions go to the report at once; the others are asked for, after the listener
     * has had the chance to show a rationale for those the system flags.
     */
    synchronized void onActivityReady(Activity activity) {
        this.activity = activity;
        // Cleared first, because the set may still hold entries from an earlier round.
        pendingPermissions.clear();
        for (String permission : permissions) {
            if (permissionService.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                report.grantedResponses.add(new GrantedResponse(new PermissionRequest(permission)));
            } else {
                pendingPermissions.add(permission);
            }
        }
        // When every permission is already granted, no dialog is shown and the listener gets the
        // report at once.
        if (pendingPermissions.isEmpty()) {
            complete();
            return;
        }
        List<PermissionRequest> rationale = new ArrayList<>();
        for (String permission : pendingPermissions) {
            if (permissionService.shouldShowRequestPermissionRationale(activity, permission)) {
                rationale.add(new PermissionRequest(permission));
            }
        }
        // Without a listener nothing can show a rationale, so the request goes straight to the
        // system.
        if (rationale.isEmpty() || listener == null) {
            requestPendingPermissions();
        } else {
            listener.onPermissionRationaleShouldBeShown(rationale, new PermissionToken() {
                @Override
                public void continueRequest() {
                    requestPendingPermissions();
                }

                @Override
                public void cancelRequest() {
                    // Cancelling denies every permission still pending. The set is copied first
                    // because onPermissionsRequested removes entries from it while iterating.
                    onPermissionsRequested(new ArrayList<String>(), new ArrayList<>(pendingPermissions));
                }
            });
        }
    }

    private synchronized void requestPendingPermissions() {
        // Does nothing once the activity is gone, because the system request needs one.
        if (activity != null) {
            permissionService.requestPermissions(activity, pendingPermissions.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        }
    }

    synchronized void onPermissionsRequested(Collection<String> granted, Collection<String> denied) {
        for (String permission : granted) {
            report.grantedResponses.add(new GrantedResponse(new PermissionRequest(permission)));
            pendingPermissions.remove(permission);
        }
        for (String permission : denied) {
            // A denial is marked permanent when there is no activity left to ask, or when the
            // system reports no rationale for that permission.
            boolean permanentlyDenied = activity == null || !permissionService.shouldShowRequestPermissionRationale(activity, permission);
            report.deniedResponses.add(new DeniedResponse(new PermissionRequest(permission), permanentlyDenied));
            pendingPermissions.remove(permission);
        }
        // Answers for permissions that were not pending are still recorded, but only an empty
        // pending set completes the request.
        if (pendingPermissions.isEmpty()) {
            complete();
        }
    }

    /**
     * An activity closed before the answer counts as a denial of what is still open.
     */
    synchronized void onActivityDestroyed(Activity destroyed) {
        // Only the activity running the request counts; the teardown of any other activity is
        // ignored.
        if (destroyed == activity) {
            activity = null;
            if (requestInProgress.get() && !pendingPermissions.isEmpty()) {
                // A copy is passed because onPermissionsRequested removes entries from the pending
                // set. Since activity is already null, every one of these denials is marked
                // permanent.
                onPermissionsRequested(new ArrayList<String>(), new ArrayList<>(pendingPermissions));
            }
        }
    }

    private void complete() {
        if (activity != null) {
            // Clearing the field after finish keeps a later onActivityDestroyed from matching this
            // activity.
            activity.finish();
            activity = null;
        }
        // Cleared before the listener runs, so a listener that starts a new request sees no
        // request in progress.
        requestInProgress.set(false);
        if (listener != null) {
            listener.onPermissionsChecked(report);
        }
    }
}
