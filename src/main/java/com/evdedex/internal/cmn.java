package com.evdedex.internal;

/**
 * Card branding of the payment screens.
 */
public final class cmn {

    private cmn() {
    }

    /**
     * True when the screens use the default colours, false when the bank brings its own white
     * brand (the whiteBrand flag the login stores with the bank data).
     */
    public static boolean a() {
        UserInfo bank = AppSession.getInstance().accountState;
        return bank == null || !"true".equalsIgnoreCase(bank.locale);
    }

    /**
     * The brand of a card type code, as KeyboardUtils.cardTypeCode gives them ("001" Visa, "002"
     * MasterCard, "003" American Express, "004" Diners Club, "006" JCB, other codes Discover).
     */
    public static Brand b(String cardType) {
        Brand brand = new Brand();
        if ("001".equals(cardType)) {
            brand.h = "Visa";
        } else if ("002".equals(cardType)) {
            brand.h = "MasterCard";
        } else if ("003".equals(cardType)) {
            brand.h = "American Express";
        } else if ("004".equals(cardType)) {
            brand.h = "Diners Club";
        } else if ("006".equals(cardType)) {
            brand.h = "JCB";
        } else {
            brand.h = "Discover";
        }
        return brand;
    }

    public static final class Brand {
        /** Display name of the brand. */
        public String h;
    }
}
