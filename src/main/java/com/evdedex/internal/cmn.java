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
     * The brand of a card type code ("1" VTM, "2" MasterCard, "3" American Express, "4" Diners
     * Club, other codes Discover).
     */
    public static Brand b(String cardType) {
        Brand brand = new Brand();
        if ("1".equals(cardType)) {
            brand.h = "VTM";
        } else if ("2".equals(cardType)) {
            brand.h = "MasterCard";
        } else if ("3".equals(cardType)) {
            brand.h = "American Express";
        } else if ("4".equals(cardType)) {
            brand.h = "Diners Club";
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
