package com.evdedex.internal;

/**
 * Stand-in for Firebase's InstanceIdResult (Firebase is not served): the instance id and its
 * registration token.
 */
public class InstanceIdToken {

    private final String id;
    private final String token;

    public InstanceIdToken(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
