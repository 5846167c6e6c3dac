/*
 * Static helpers for the payment screens: one reads the session's bank data to choose colours, the
 * other maps a card type code to a display name.
 */
package com.evdedex.internal;

/**
 * Card branding of the payment screens.
 */
public final class CardBranding {

    private CardBranding() {
    }

    /**
     * True when the screens use the default colours, false when the bank brings its own white
     * brand (the whiteBrand flag the login stores with the bank data).
     */
    public static boolean usesDefaultColors() {
        UserInfo bank = AppSession.getInstance().accountState;
        // With no bank data the default colours apply; the comparison ignores case, so "TRUE" also
        // selects the bank's brand.
        return bank == null || !"true".equalsIgnoreCase(bank.locale);
    }

    /**
     * The brand of a card type code, as KeyboardUtils.cardTypeCode gives them ("001" Visa, "002"
     * MasterCard, "003" American Express, "004" Diners Club, "006" JCB, other codes Discover).
     */
    public static Brand brandOf(String cardType) {
        // A new Brand each call, so callers can change it without affecting others.
        Brand brand = new Brand();
        if ("001".equals(cardType)) {
            brand.name = "Visa";
        } else if ("002".equals(cardType)) {
            brand.name = "MasterCard";
        } else if ("003".equals(cardType)) {
            brand.name = "American Express";
        } else if ("004".equals(cardType)) {
            brand.name = "Diners Club";
        } else if ("006".equals(cardType)) {
            brand.name = "JCB";
        } else {
            brand.name = "Discover";
        }
        return brand;
    }

    public static final class Brand {
        /** Display name of the brand. */
        public String name;
    }
}
