/*
 * Splits a participants JSON object into one name array per role, read from the key matching the
 * role's string value, and derives two combined arrays from them. Each role array is non-null, and
 * it is empty when the key is missing or holds only empty names. buildCombined must run again
 * after any role array is replaced, because allParticipants and allAgents are copies taken when it
 * last ran.
 */
package com.evdedex.internal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Participants {
    public String[] consumers;
    public String[] assignedAgents;
    public String[] managers;
    public String[] readers;
    public String[] controllers;

    // this list is combined of: [managers, readers, controllers]
    public String[] allParticipants;

    // this list contains all agents related to conversation - including assignedAgents
    public String[] allAgents;

    public Participants(JSONObject obj) throws JSONException {
        this.consumers = parseRole(obj, ParticipantRole.CONSUMER);
        this.assignedAgents = parseRole(obj, ParticipantRole.ASSIGNED_AGENT);
        this.managers = parseRole(obj, ParticipantRole.MANAGER);
        this.readers = parseRole(obj, ParticipantRole.READER);
        this.controllers = parseRole(obj, ParticipantRole.CONTROLLER);

        buildCombined();
    }

    /**
     * Example: managers ["m"], readers [], controllers ["c"] and assignedAgents ["a"] give
     * allParticipants ["m","c"] and allAgents ["a","m","c"]. Consumers are in neither array.
     */
    final void buildCombined() {
        int namesCount = managers.length + readers.length + controllers.length;
        allParticipants = new String[namesCount];
        System.arraycopy(managers, 0, allParticipants, 0, managers.length);
        System.arraycopy(readers, 0, allParticipants, managers.length, readers.length);
        System.arraycopy(controllers, 0, allParticipants, managers.length + readers.length, controllers.length);

        // Push all participants together with assignedAgents into one array
        allAgents = new String[assignedAgents.length + allParticipants.length];
        System.arraycopy(assignedAgents, 0, allAgents, 0, assignedAgents.length);
        System.arraycopy(allParticipants, 0, allAgents, assignedAgents.length, allParticipants.length);
    }

    /**
     * Empty names are dropped, so ["x", ""] yields ["x"], and an array with no usable names yields
     * a zero-length array.
     */
    private static String[] parseRole(JSONObject obj, ParticipantRole role) throws JSONException {
        String[] out = new String[0];
        JSONArray arr = obj.optJSONArray(role.value);
        if (arr != null) {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < arr.length(); ++i) {
                String userName = arr.getString(i);
                if (!TextUtils.isEmpty(userName)) {
                    names.add(userName);
                }
            }
            if (!names.isEmpty()) {
                out = names.toArray(new String[names.size()]);
            }
        }
        return out;
    }

    public enum ParticipantRole {
        CONSUMER("CONSUMER"),
        ASSIGNED_AGENT("ASSIGNED_AGENT"),
        MANAGER("MANAGER"),
        READER("READER"),
        CONTROLLER("CONTROLLER");

        /**
         * The JSON key under which this role's names are read; each value equals the constant's
         * own name.
         */
        String value;

        ParticipantRole(String value) {
            this.value = value;
        }
    }
}
