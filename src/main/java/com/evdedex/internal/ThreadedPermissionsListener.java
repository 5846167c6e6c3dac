/*
 * Decorator over PermissionsListener. Each callback captures its arguments and hands a job to
 * thread.execute, which calls the wrapped listener with them unchanged.
 */
package com.evdedex.internal;

import java.util.List;

/**
 * Passes the callbacks of a permission request to a listener on the given thread.
 */
public final class ThreadedPermissionsListener implements PermissionsListener {

    private final PermissionsListener listener;
    private final PermissionThread thread;

    public ThreadedPermissionsListener(PermissionsListener listener, PermissionThread thread) {
        this.listener = listener;
        this.thread = thread;
    }

    @Override
    public void onPermissionsChecked(final PermissionsReport report) {
        // Returns once the job is handed over; when the listener actually runs is up to thread.
        thread.execute(new Runnable() {
            @Override
            public void run() {
                listener.onPermissionsChecked(report);
            }
        });
    }

    @Override
    public void onPermissionRationaleShouldBeShown(final List<PermissionRequest> permissions, final PermissionToken token) {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                listener.onPermissionRationaleShouldBeShown(permissions, token);
            }
        });
    }
}
