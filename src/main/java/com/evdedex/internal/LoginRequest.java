/*
 * Signs the user in against a JSON service and copies the reply into a shared AccountState.
 * buildParameters sends either the email and password or the stored authentication token,
 * depending on whether a token exists. send stores the callback and starts the request through
 * RequestManager with Basic authorization. onResult parses the reply and reports through that
 * callback, so send must run first. On code 200 the account, bank, points and, for an existing
 * session, card data are replaced in place, and the same AccountState goes to onSuccess. Otherwise
 * a TaskResult carries the server's code and message when they are present.
 */
package com.evdedex.internal;

import android.content.Context;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LoginRequest extends RequestTemplate {

    /**
     * The credentials are joined as clientId:clientSecret and Base64-encoded into the
     * Authorization header in send.
     */
    private String clientId;
    private String clientSecret;
    /**
     * Null until send runs. Each path through onResult calls exactly one of its methods.
     */
    private ResponseCallback callback;
    private boolean pending = false;
    private String action;
    private Context context;
    /**
     * Shared with the caller. buildParameters reads it, onResult overwrites it in place, and the
     * same object goes to onSuccess.
     */
    private AccountState accountState;

    /**
     * The configuration strings are read once, so later AppSettings changes do not affect this
     * request.
     */
    public LoginRequest(Context _context, AccountState as) {
        this.clientId = AppSettings.getInstance().getConfig().getClientId();
        this.clientSecret = AppSettings.getInstance().getConfig().getClientSecret();
        this.action = AppSettings.getInstance().getConfig().getLoginServiceName();
        this.context = _context;
        this.accountState = as;
        this.pending = false;
    }

    @Override
    public String getServiceName() {

        return this.action;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public HashMap buildParameters() {
        HashMap param = new HashMap();

        // A null authToken selects credential login. Once a login has stored a token, later
        // requests send only that token and omit the email and password.
        if (accountState.account.authToken == null) {
            param.put("emailAddress", accountState.account.email);
            param.put("password", accountState.account.password);
        } else {
            param.put("token", accountState.account.authToken);
        }
        param.put("tokenFlag", accountState.account.loginPending);
        param.put("portalId", accountState.account.portalId);
        param.put("language", AppUtils.getLanguageCode());
        param.put("security", SecurityInfo.buildSecurityMap(this.context));
        // These keys are sent on both paths. loguinToken carries account.hashedPassword, and
        // returnFirstLoginToken carries useBiometric.
        param.put("authenticationType", accountState.account.loginType);
        param.put("returnFirstLoginToken", accountState.account.useBiometric);
        param.put("loguinToken", accountState.account.hashedPassword);
        return param;
    }

    @Override
    public void onResult(HashMap response) {
        // All failures start from this TaskResult. Unlike AccountRefreshRequest, a server code
        // replaces the 400 status where one is available.
        TaskResult task = new TaskResult();
        task.status = "400";
        task.message = "unknown failure";
        // A null or empty map fails with the default status and message.
        if (response == null || response.isEmpty()) {
            this.callback.onError(task);
            return;
        }

        if (response.containsKey("response")) {
            String rawJson = response.get("response").toString();
            // Values from mapObj are cast to JSONObject and JSONArray below. A missing entry or a
            // different type throws inside the try and ends in the default failure.
            final HashMap mapObj = RestCallHandler.parseJsonToMap(rawJson);

            // Captures whether a token existed before this reply overwrites it. Below, it decides
            // whether the card list is rebuilt.
            String previousAuthToken = null;
            try {
                JSONObject operationRes = (JSONObject) mapObj.get("operationResultDTO");
                previousAuthToken = accountState.account.authToken;
                // The cast throws when code is not an Integer. That exception is caught below and
                // reported as the default failure.
                this.accountState.resultCode = (Integer) operationRes.get("code");
                this.accountState.resultMessage = operationRes.get("message").toString();
                // Only code 200 touches the account. For example, code 401 keeps all previous data
                // and leads to onError with status 401 and the server's message.
                if (this.accountState.resultCode == 200) {
                    JSONObject getAccountRes = (JSONObject) mapObj.get("getAccountResult");
                    // A successful login always clears loginPending, which buildParameters sends as
                    // tokenFlag.
                    this.accountState.account.loginPending = false;

                    // From here on a later exception leaves the new token, portalId and accountId
                    // in place, because nothing is rolled back.
                    this.accountState.account.authToken = getAccountRes.getString("authenticationToken");
                    this.accountState.account.portalId = getAccountRes.getString("portalId");
                    this.accountState.account.accountId = getAccountRes.getString("accountId");
                    // mustChangePassword is optional, and isPrimary is set to false when it is
                    // absent.
                    if (getAccountRes.has("mustChangePassword")) {
                        this.accountState.account.isPrimary = getAccountRes.getBoolean("mustChangePassword");
                    } else {
                        this.accountState.account.isPrimary = false;
                    }
                    JSONObject getAccountSummary = (JSONObject) getAccountRes.get("getAccountSummary");
                    this.accountState.account.email = getAccountSummary.getString("emailAddress");
                    this.accountState.account.firstName = getAccountSummary.getString("firstName");
                    this.accountState.account.lastName = getAccountSummary.getString("lastName1");
                    this.accountState.account.secondLastName = getAccountSummary.getString("lastName2");
                    this.accountState.account.middleName = getAccountSummary.getString("middleName");
                    this.accountState.account.idAuthStatus = getAccountSummary.getString("idauthuserstatus");
                    // An empty address field from the server is replaced by a fixed value, so
                    // streetAddress, province, city, phoneNumber and countryIso are never empty
                    // after a successful login. A missing key still throws.
                    if (getAccountSummary.getString("streetAddress").equals("")) {
                        this.accountState.account.streetAddress = "1295 Charleston Road";
                    } else {
                        this.accountState.account.streetAddress = getAccountSummary.getString("streetAddress");
                    }
                    JSONObject identification = (JSONObject) getAccountSummary.get("identification");
                    this.accountState.account.identificationNumberAlt = identification.getString("number");
                    // Both identification fields receive the same number.
                    this.accountState.account.identificationNumber = identification.getString("number");
                    JSONObject additionalInformation = (JSONObject) getAccountSummary.get("additionalInformation");
                    this.accountState.account.cellphoneNumber = additionalInformation.getString("cellphoneNumber");
                    this.accountState.account.cellphoneCode = additionalInformation.getString("cellphoneNumberCode");
                    this.accountState.account.jobTitle = additionalInformation.getString("jobTitle");
                    if (additionalInformation.getString("state").equals("")) {
                        this.accountState.account.province = "CA";
                    } else {
                        this.accountState.account.province = additionalInformation.getString("state");
                    }
                    if (additionalInformation.getString("cityName").equals("")) {
                        this.accountState.account.city = "Mountain View";
                    } else {
                        this.accountState.account.city = additionalInformation.getString("cityName");
                    }
                    if (additionalInformation.getString("phoneNumber").equals("")) {
                        this.accountState.account.phoneNumber = "999999999";
                    } else {
                        this.accountState.account.phoneNumber = additionalInformation.getString("phoneNumber");
                    }
                    if (additionalInformation.getString("isoCountry").equals("")) {
                        this.accountState.account.countryIso = "US";
                    } else {
                        this.accountState.account.countryIso = additionalInformation.getString("isoCountry");
                    }
                    JSONObject creditCard = (JSONObject) getAccountSummary.get("creditCard");
                    JSONObject binList = (JSONObject) creditCard.get("binList");

                    // bin may arrive as an array or as a single value. For ["a","b"] the stored
                    // bin is "a", and an empty array throws and fails the login.
                    if (binList.optJSONArray("bin") != null) {
                        this.accountState.account.bin = binList.getJSONArray("bin").getString(0);
                    } else {
                        this.accountState.account.bin = binList.getString("bin");
                    }
                    // end accountDTO

                    // start bankDTO
                    JSONObject bank = (JSONObject) mapObj.get("bankDTO");
                    // A new UserInfo replaces any earlier bank object, and each bankDTO value is
                    // stored in the field shown, for example bin into sessionId.
                    this.accountState.bank = new UserInfo();
                    this.accountState.bank.sessionId = bank.getString("bin");
                    this.accountState.bank.timestamp = bank.getString("cardImage");
                    this.accountState.bank.userAgent = bank.getString("cardToken");
                    this.accountState.bank.code = bank.getString("color1");
                    this.accountState.bank.message = bank.getString("color2");
                    this.accountState.bank.type = bank.getString("logo");
                    this.accountState.bank.token = bank.getString("name");
                    this.accountState.bank.language = bank.getString("redemptionValuePerPoint");
                    this.accountState.bank.locale = bank.getString("whiteBrand");

                    //end bankDTO

                    //start pointsCardDTO
                    this.accountState.points = new PointsInfo();

                    // pointsCardDTO must be present. Without it the next line throws after the
                    // bank data has already been replaced.
                    JSONObject pointsCard = (JSONObject) mapObj.get("pointsCardDTO");

                    this.accountState.points.points = pointsCard.getString("balance");

                    // Cards are rebuilt only when a token existed before this reply. A first
                    // credential login leaves cards as they were, whatever creditcards contains.
                    if (previousAuthToken != null) {
                        JSONArray arrayCreditCards = (JSONArray) mapObj.get("creditcards");
                        this.accountState.cards = new ArrayList<CreditCard3>();
                        // When creditcards is absent or empty on this path, the result is an empty
                        // list.
                        if (arrayCreditCards != null && arrayCreditCards.length() > 0) {
                            for (int i = 0; i < arrayCreditCards.length(); i++) {
                                CreditCard3 tempCreditCard = null;
                                // Each card is parsed in its own try, so a malformed entry is
                                // dropped without failing the login. For example, three entries
                                // with one missing creditCardBase give two cards.
                                try {
                                    JSONObject jsonObj = arrayCreditCards.getJSONObject(i);
                                    tempCreditCard = new CreditCard3();

                                    JSONObject creditObj = jsonObj.getJSONObject("creditCard");
                                    tempCreditCard.creditCardId = creditObj.getString("creditCardID");

                                    JSONObject creditCardBase = creditObj.getJSONObject("creditCardBase");

                                    tempCreditCard.cardImage = creditCardBase.getString("cardImage");
                                    tempCreditCard.cardType = creditCardBase.getString("cardType");
                                    tempCreditCard.token = creditCardBase.getString("token");
                                    tempCreditCard.franchiseId = creditCardBase.getString("franquiseID").toString();
                                    tempCreditCard.franchiseName = creditCardBase.getString("franquiseName");
                                    tempCreditCard.cardName = creditCardBase.getString("cardName");
                                    tempCreditCard.bin = creditCardBase.getString("bin");
                                    tempCreditCard.expirationYear = creditCardBase.getString("expirationYear");
                                    tempCreditCard.defaultFlag = creditCardBase.getString("defaultt");
                                    tempCreditCard.product = creditCardBase.getString("product");

                                } catch (Exception ex) {
                                    tempCreditCard = null;
                                }
                                if (tempCreditCard != null) {
                                    this.accountState.cards.add(tempCreditCard);
                                }
                            }
                        }
                    }
                    // A missing or empty firstLoginToken is stored as an empty string.
                    if (mapObj.get("firstLoginToken") == null || mapObj.get("firstLoginToken").equals("")) {
                        this.accountState.account.firstLoginToken = "";
                    } else {
                        // String.valueOf stores a non-string value as text, for example a number
                        // 123 as "123".
                        this.accountState.account.firstLoginToken = String.valueOf(mapObj.get("firstLoginToken"));
                    }
                }
            } catch (Exception e) {
                // The default status and message are reported. Anything already assigned to
                // accountState, including resultCode and a new authToken, remains.
                this.callback.onError(task);
                return;
            }
            // Any exception in the parsing above is reported as the default failure, so the
            // outcome below depends only on a fully parsed resultCode.
            if (this.accountState.resultCode == 200) {
                this.callback.onSuccess(this.accountState);
            } else {
                // For example, code 500 with the message Busy gives status "500" and message Busy.
                task.status = String.valueOf(this.accountState.resultCode);
                task.message = this.accountState.resultMessage;
                this.callback.onError(task);
            }
        } else if (response.containsKey("message")) {
            // A reply with message but no response reports that text. A code entry beside it sets
            // the status, otherwise the status stays 400.
            task.message = response.get("message").toString();
            if (response.containsKey("code")) {
                task.status = response.get("code").toString();
            }
            this.callback.onError(task);
        } else {
            // A reply with neither key fails with the default status and message.
            this.callback.onError(task);
        }
    }

    @Override
    public String getOperationName() {
        return null;
    }

    @Override
    public String getAuthToken() {
        return null;
    }

    @Override
    public String getAppId() {
        return null;
    }

    @Override
    public String getChannelId() {
        return null;
    }

    @Override
    public void send(Object data, ResponseCallback callback) {
        // The callback is stored before the request starts, since onResult reports only through
        // it.
        this.callback = callback;

        HashMap headers = new HashMap();
        headers.put("Content-Type", "application/json;charset=utf-8");
        headers.put("Accept", "application/json;charset=utf-8");
        // getBytes uses the platform default charset. NO_WRAP keeps the encoded credentials on one
        // line, as a header value requires.
        headers.put("Authorization", "Basic "+Base64.encodeToString((this.clientId+":"+this.clientSecret).getBytes(), Base64.NO_WRAP));
        RequestManager rm = RequestManager.getInstance();
        rm.startRequestAlt(this.context, this, this.action, headers, 1, showProgress);
    }

    @Override
    public void onResults(Vector<XmlNode> nodes) {
        // Not Implemented
    }
}
