/*
 * Stand-in for the WebRTC library class org.webrtc.SessionDescription (the WebRTC Android
 * library is not served). Only the members the app calls.
 */
package org.webrtc;

import java.util.Locale;

public class SessionDescription {

    public enum Type {
        OFFER, PRANSWER, ANSWER;

        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }

        /**
         * "offer-loopback" is the co-app's loopback offer and is read as an offer.
         */
        public static Type fromCanonicalForm(String canonical) {
            if ("offer-loopback".equals(canonical)) {
                return OFFER;
            }
            return Type.valueOf(canonical.toUpperCase(Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
