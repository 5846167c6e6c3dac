/*
 * Mutable holder that the login and refresh requests read and fill in place.
 */
package com.evdedex.internal;

import java.util.ArrayList;

public final class AccountState {
    public UserInfo bank;

    public AccountData account;

    public PointsInfo points;

    public ArrayList<CreditCard3> cards;
    int resultCode;
    String resultMessage;
}
