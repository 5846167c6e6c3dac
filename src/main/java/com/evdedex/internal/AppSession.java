/*
 * Holds one lazily created object, shared by every screen, whose public fields carry the current
 * account, card, token request, configuration and purchase state between them. The object is
 * created on the first getInstance call, and callers read and write its fields directly with no
 * copying.
 */
package com.evdedex.internal;

import android.graphics.Bitmap;

import java.util.List;

public final class AppSession {

    public static TokenHolder sharedStore = new TokenHolder();
    public static boolean initialized;
    private static AppSession instance = null;
    public AccountData transaction;
    public PurchaseData merchantInfo;
    public PaymentRequest tokenRequest;
    public NotificationAction purchaseRequest;
    public StatusListener statusListener;
    public Bitmap cardImage;
    public CreditCard3 cardDetails;
    /**
     * Static, so it is shared regardless of instance. IntentFactory resets it to -1 when a new
     * purchase flow starts.
     */
    public static int selectedIndex = -1;
    public List<Purchase> cards;
    public AppConfig configuration;
    public Purchase primaryCard;
    public Purchase secondaryCard;
    public UserInfo accountState;
    public PointsInfo paymentState;

    private AppSession() { }

    public static AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }
}
