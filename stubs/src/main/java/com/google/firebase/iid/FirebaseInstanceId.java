package com.google.firebase.iid;

import android.os.Looper;

import com.evdedex.internal.InstanceIdToken;
import com.evdedex.internal.PendingTask;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID (Firebase is not served): one process-wide instance whose
 * token is the one the last new-token event delivered (else made on first request) and dropped by
 * deleteInstanceId. Only the members the app calls, and setToken for the messaging stand-in.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;
    private final String id = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The current registration token, created when there is none.
     */
    public synchronized String getToken() {
        // A token is made here at once, while Firebase's getToken can return null while it fetches
        // one.
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    /**
     * Holds the token a new-token event delivered (FirebaseMessagingService, before onNewToken).
     */
    public synchronized void setToken(String token) {
        this.token = token;
    }

    /**
     * The instance id and its token, as a task that is already complete.
     */
    public synchronized PendingTask<InstanceIdToken> getInstanceId() {
        // This task is already complete when it is returned, unlike Firebase's, which can complete
        // later.
        return new PendingTask<InstanceIdToken>(new InstanceIdToken(id, getToken()), true);
    }

    /**
     * Drops the instance and its token. Not allowed on the main thread.
     */
    public synchronized void deleteInstanceId() throws IOException {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        token = null;
    }
}
