/*
 * Reads the "iceServers" array from an ICE_SERVERS signal's JSON into IceServer entries that each
 * hold urls, username and credential.
 */
package com.evdedex.internal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IceServersConfig extends Signal {
    private static final String TAG2 = CoAppLog.tagFor(IceServersConfig.class);

    /**
     * One parsed server entry; a username or credential that the JSON leaves out is stored as an
     * empty string.
     */
    public final class IceServer {
        public final String credential;
        public final String username;
        public final String urls;

        IceServer(final String urls, final String username, final String credential) {
            this.urls = urls;
            this.username = username;
            this.credential = credential;
        }
    }

    public List<IceServer> iceServers = new ArrayList<>();

    /**
     * The superclass stores the JSON first so that getJson can read it. If an entry throws
     * JSONException, for example because it has no "urls", the loop stops. Entries parsed before
     * that one are kept: [{urls:a},{username:x}] yields one server.
     */
    public IceServersConfig(final JSONObject jsonObject) {
        super(SignalType.ICE_SERVERS, jsonObject);

        CoAppLog.logInfo(TAG2, "The configuration has iceServers, yay!");
        this.iceServers.clear();
        try {
            final JSONArray loadedIceServers = this.getJson().getJSONArray("iceServers");
            for (int i = 0; i < loadedIceServers.length(); i++) {
                final JSONObject iceServer = loadedIceServers.getJSONObject(i);
                // Defaults for servers that need no authentication.
                String username = "";
                String credential = "";
                if (iceServer.has("username")) {
                    username = iceServer.getString("username");
                }
                if (iceServer.has("credential")) {
                    credential = iceServer.getString("credential");
                }

                this.iceServers.add(
                        new IceServer(
                                iceServer.getString("urls"),
                                username,
                                credential
                        )
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only that the key is present, not that it holds a valid array.
     */
    public static boolean hasIceServers(final JSONObject jsonObject) {
        return jsonObject.has("iceServers");
    }
}
