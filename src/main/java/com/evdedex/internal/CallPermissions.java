package com.evdedex.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Permissions handling
 */
public class CallPermissions {

    private final static String TAG = CoAppLog.tagFor(CallPermissions.class);

    /**
     * The only capability names this class lists: "camera", "screen" and "audio".
     */
    private final Set<String> CAPABILITY_NAMES = new HashSet<>(
            Arrays.asList("camera", "screen", "audio"));

    // Static instance
    private static CallPermissions instance;


    public Set<String> granted = new HashSet<>();
    public Set<String> offered = new HashSet<>();

    /**
     * Private constructor - use getInstance()
     */
    private CallPermissions() {}

    /**
     * Creates the shared instance on first call; every later call returns that same object.
     */
    public static CallPermissions getInstance() {
        if (instance == null) {
            instance = new CallPermissions();
        }
        return instance;
    }

    /**
     * Joins a list of capability sets back into one string.
     * @param list the capability sets
     * @return string with the sets separated by "|" and the capabilities by ","
     */
    private static String joinAll(List<Set<String>> list) {
        StringBuilder builder = new StringBuilder();
        // "|" goes only between groups, so [{camera,audio},{screen}] gives "camera,audio|screen".
        // Order inside a group follows HashSet iteration. An empty list gives "".
        for (int i = 0; i < list.size(); i++) {
            Set<String> set = list.get(i);
            if(i > 0) { builder.append("|"); }

            CapabilitySets.appendTo(set, ",", builder);
        }
        return builder.toString();
    }

    /**
     * Adds "audio" capability to offer string
     * @param callInfo ViewHelper.CallerInfo instance having originally offered capabilities
     * @return a new ViewHelper.CallerInfo instance having input data but modified permissions
     */
    public static ViewHelper.CallerInfo withAudio(ViewHelper.CallerInfo callInfo) {
        // Each "|" group becomes its own set, so "camera|screen" turns into two groups that each
        // get "audio". A null or empty string yields no groups, so the result carries "" as its
        // permissions.
        List<Set<String>> list = CapabilitySets.parseSetList(callInfo.permissions);

        for (Set<String> set : list) {
            if (!set.contains("audio")) {
                set.add("audio");
            }
        }
        // The input is not modified; json, avatar and name carry over into the new instance.
        return new ViewHelper.CallerInfo(callInfo.json, joinAll(list), callInfo.avatar, callInfo.name);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Offered:\t");
        builder.append(joinSet(offered));
        builder.append("\n");
        builder.append("Granted:\t");
        builder.append(joinSet(granted));
        builder.append("\n");

        return builder.toString();
    }

    /**
     * Adds the first group of the given permissions to the granted set
     * @param permissions comma separated list of permissions to set
     */
    public final synchronized void setGranted(String permissions) {
        // Only the text before the first "|" counts: "camera,audio|screen" grants camera and
        // audio. An empty string gives an empty group and grants nothing new.
        String latestGroup = permissions.split("\\|")[0];
        Set<String> savedGranted = this.granted;
        Set<String> parsed = CapabilitySets.parseSet(latestGroup);

        // Earlier grants are merged back in, so this method only ever adds. With {audio} granted,
        // setGranted("camera|screen") leaves {audio, camera}.
        if (savedGranted != null) {
            for (String capability : savedGranted) {
                if (!parsed.contains(capability)) {
                    parsed.add(capability);
                }
            }
        }
        // The field now points at a new set; a reference taken to the old set no longer sees
        // changes.
        this.granted = parsed;
    }

    /**
     * Resets all internal sets
     */
    public final void reset() {
        // granted is replaced, and setGranted("") then leaves it empty. offered is cleared in
        // place.
        granted = new HashSet<>();
        offered.clear();
        setGranted("");
    }

    /**
     * Marks one capability as Granted, or removes it
     * @param permission capability name ("camera", "screen" or "audio"); only the first one is used
     */
    public final synchronized void setPermission(boolean value, String ... permission) {
        // Only index 0 is read. Calling with no names throws ArrayIndexOutOfBoundsException.
        for (int x = 0; x <= 0; x++) {
            String capability = permission[x];

            // Note these should be the expected format
            CAPABILITY_NAMES.contains(capability);
            // true if we want to add these permissions
            if (value) {
                if (!granted.contains(capability)) {
                    granted.add(capability); // don't add twice
                }
            }
            else {
                if (granted.contains(capability)) {
                    granted.remove(capability); // pairs with the above
                }
            }
        }
    }

    /**
     * Filters out granted permissions from incoming offer and updates local permissions
     * @param permissions comma separated list of permissions
     * @return string formatted list of individual permissions that have NOT been granted, or null if there are none
     */
    public final String filterOffered(String permissions) {
        // offered is rebuilt from scratch on each call.
        offered.clear();
        String output = "";
        String[] reqs = permissions.split("\\|");
        for (String req : reqs) {
            Set<String> filtered = new HashSet<>();
            // Parts are compared without trimming, so " camera" does not match a granted "camera".
            for (String capability : req.split(",")) {
                // keep only capabilities that are not granted yet
                if (!granted.contains(capability)) {
                    filtered.add(capability); // don't add twice
                }

                // record every offered capability
                if (!offered.contains(capability)) {
                    offered.add(capability);
                }
            }

            // A group whose capabilities are all granted is dropped from the output.
            if (filtered.size() > 0) {

                // If our current string doesn't already contain the set we've built
                String filling = CapabilitySets.join(filtered);

                // Skip the group when it equals the current output
                Set<String> current = new HashSet<>(Arrays.asList(output.split(",")));
                // The group is compared with the whole output so far. With output "audio", an
                // incoming {audio} is skipped.
                Set<String> incoming = new HashSet<>(Arrays.asList(filling.split(",")));

                if (!current.equals(incoming)) {

                    if (!output.equals("")) {
                        output += "|";
                    }

                    output += filling;
                }
            }
        }

        // Drop granted capabilities that are no longer offered
        Set<String> toRemove = new HashSet<>();
        // Grants that are not in this offer are removed. With {camera, audio} granted, the offer
        // "camera" leaves {camera} and returns null.
        for (String stored : granted) {
            if (!offered.contains(stored)) {
                toRemove.add(stored);
            }
        }
        granted.removeAll(toRemove);

        // Callers get null, not "", when nothing remains to ask for.
        if (output.isEmpty()) {
            output = null;
        }
        return output;
    }

    /**
     * Removes granted permissions from capability string
     * @param offer string with set of granted permissions to use for filtering
     * @return string with non-granted capabilities
     */
    public static String removeGranted(String offer) {
        // Granted capabilities are stripped from each group, and groups left empty are dropped.
        // With {audio} granted, "camera,audio|audio" gives "camera".
        List<Set<String>> list = CapabilitySets.parseSetList(offer);

        Set<String> allGranted = getInstance().granted;
        for (Iterator<Set<String>> setIterator = list.iterator(); setIterator.hasNext(); ) {
            Set<String> set = setIterator.next();
            boolean removeGroup = true;

            for (Iterator<String> capIterator = set.iterator(); capIterator.hasNext(); ) {
                String cap = capIterator.next();
                if(!allGranted.contains(cap)) {
                    removeGroup = false;
                }
                else {
                    // Removal goes through the iterator, because changing the set directly while
                    // looping throws ConcurrentModificationException.
                    capIterator.remove();
                }
            }

            if (removeGroup) {
                setIterator.remove();
            }
        }
        return joinAll(list);
    }



    /**
     * A null set gives null.
     */
    public static String joinSet(Set<String> set) {
        return CapabilitySets.appendTo(set, ",", null);
    }


    public static final class CapabilitySets {

        /**
         * Returns the union of two sets; returns set2 itself when set1 is empty.
         *
         * @param set1 the first Set
         * @param set2 the second Set
         * @return a Set containing the items of both sets
         */
        public static Set<String> union(Set<String> set1, Set<String> set2) {
            // The returned set is set2 itself here, so changing the result changes set2. Otherwise
            // a new set is built, and set1 is never modified.
            if(set1.isEmpty()) {
                return set2;
            }

            Set<String> sum = new HashSet<>(set1);
            for (String s : set2) {
                if (!set1.contains(s)) {
                    sum.add(s);
                }
            }
            return sum;
        }

        public static String join(Set<String> set) {
            return appendTo(set, ",", null);
        }
        public static String joinWith(Set<String> set, String separator) {
            return appendTo(set, separator, null);
        }

        /**
         * A null set returns null even when a builder is given. Items are trimmed and the
         * separator goes only between them. The result is the builder's entire content, including
         * text it held before.
         */
        public static String appendTo(Set<String> set, String separator, StringBuilder builder) {
            String result;
            if (set == null) {
                return null;
            }
            if (builder == null) {
                builder = new StringBuilder();
            }
            String sep = "";
            for (String item : set) {
                builder.append(sep);
                builder.append(item.trim());
                sep = separator;
            }
            result = builder.toString();
            return result;
        }

        /**
         * All groups merge into one set: "camera|screen, audio" gives {camera, screen, audio}.
         */
        public static Set<String> parseSet(String str) {
            Set<String> result = new HashSet<>();
            if (str == null || str.isEmpty()) {
                return result;
            }

            String[] groups = str.split("\\|");
            for (String groupsStr : groups) {
                result = splitInto(groupsStr, result, ",");
            }
            return result;
        }

        /**
         * One set per group, in group order. An empty group such as the middle of "a||b" becomes
         * an empty set.
         */
        public static List<Set<String>> parseSetList(String str) {
            List<Set<String>> resultList = new ArrayList<>();
            if (str == null || str.isEmpty()) {
                return resultList;
            }

            String[] groups = str.split("\\|");

            for (String groupStr : groups) {
                resultList.add(splitInto(groupStr, new HashSet<String>(), ","));
            }
            return resultList;
        }

        /**
         * Splits a str into an already existing set using the provided split() delimiter.
         * @param str the string to split
         * @return the given set with the trimmed, non-empty parts added
         */
        private static Set<String> splitInto(String str, Set<String> set, String delim) {
            // delim is a regular expression, as String.split requires.
            for (String s : str.split(delim)) {
                String candidate = s.trim();

                if (!set.contains(candidate) && !candidate.isEmpty()) {
                    set.add(candidate);
                }
            }
            return set;
        }
    }
}
