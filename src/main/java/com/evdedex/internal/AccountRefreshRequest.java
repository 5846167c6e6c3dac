/*
 * Sends an account refresh request to a JSON service and copies the reply into a shared
 * AccountState. The constructor reads the client credentials and the service name from
 * AppSettings. send stores the callback and hands this object to RequestManager.startRequestAlt
 * with JSON and Basic authorization headers. buildParameters builds the body from the account's
 * email, new password fields and province. onResult parses the reply, updates the account, bank,
 * points and card data in place, and ends with exactly one callback call: onSuccess with the same
 * AccountState, or onError with a TaskResult. The callback is set only in send, so onResult
 * depends on send having run first.
 */
package com.evdedex.internal;

import android.content.Context;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountRefreshRequest extends RequestTemplate {
    /**
     * clientId and clientSecret are joined as clientId:clientSecret and Base64-encoded into the
     * Basic Authorization header in send.
     */
    private String clientId;
    private String clientSecret;
    /**
     * Null until send runs. Each path through onResult calls exactly one of its methods.
     */
    private ResponseCallback callback;
    private boolean pending = false;
    /**
     * The service name returned by getServiceName and passed to startRequestAlt.
     */
    private String action;
    private Context context;
    /**
     * Shared with the caller. buildParameters reads it, onResult overwrites its fields in place,
     * and the same object is passed to onSuccess.
     */
    private AccountState accountState;

    /**
     * The three configuration strings are read once here, so later changes to AppSettings do not
     * reach an existing request.
     */
    public AccountRefreshRequest(Context _context, AccountState as) {
        this.clientId = AppSettings.getInstance().getConfig().getClientId();
        this.clientSecret = AppSettings.getInstance().getConfig().getClientSecret();
        this.action = AppSettings.getInstance().getConfig().getAccountRefreshServiceName();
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
        // Builds a nested map in which password holds _new and confirm, taken from the second and
        // third entries of passwordForm. accountState.account must be non-null, since every value
        // except language and security is read from it.
        HashMap param = new HashMap();

        HashMap passwordForm = new HashMap();
        passwordForm.put("_new", accountState.account.passwordForm.second);
        passwordForm.put("confirm", accountState.account.passwordForm.third);

        param.put("email", accountState.account.email);
        param.put("password", passwordForm);
        param.put("status", accountState.account.province);
        // The status key carries account.province. security comes from SecurityInfo for the stored
        // context.
        param.put("language", AppUtils.getLanguageCode());

        //security
        param.put("security", SecurityInfo.buildSecurityMap(this.context));

        return param;
    }

    @Override
    public void onResult(HashMap response) {
        // All failures start from this TaskResult. Only the message is ever replaced, so the
        // status stays 400 even when the server reports another code, unlike in LoginRequest.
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
            // Values from mapObj are cast to JSONObject and JSONArray below. A missing key or a
            // different type throws inside the try and ends in the default failure.
            final HashMap<String, Object> mapObj = RestCallHandler.parseJsonToMap(rawJson);

            try {
                JSONObject operationRes = (JSONObject) mapObj.get("operationResultDTO");

                // resultCode and resultMessage are written before the 200 check. On any other code
                // only these two fields change, and the account keeps its earlier data.
                this.accountState.resultCode = (Integer) operationRes.get("code");
                this.accountState.resultMessage = operationRes.get("message").toString();
                // Only code 200 parses the rest. For example, code 401 skips all of it and later
                // leads to onError with status 400 and the server's message.
                if (this.accountState.resultCode == 200) {
                    JSONObject getAccountRes = (JSONObject) mapObj.get("getAccountResultDTO");

                    // getString throws when a key is missing. Fields assigned before that point
                    // stay changed, because accountState is never rolled back.
                    this.accountState.account.authToken = getAccountRes.getString("authenticationToken");
                    this.accountState.account.portalId = getAccountRes.getString("portalId");
                    this.accountState.account.accountId = getAccountRes.getString("accountId");

                    JSONObject getAccountSummary = (JSONObject) getAccountRes.get("getAccountSummary");
                    this.accountState.account.email = getAccountSummary.getString("emailAddress");
                    this.accountState.account.firstName = getAccountSummary.getString("firstName");
                    this.accountState.account.lastName = getAccountSummary.getString("lastName1");
                    this.accountState.account.secondLastName = getAccountSummary.getString("lastName2");
                    this.accountState.account.middleName = getAccountSummary.getString("middleName");
                    this.accountState.account.idAuthStatus = getAccountSummary.getString("idauthuserstatus");
                    // An empty address field from the server is replaced by a fixed value, so
                    // streetAddress, province, city, phoneNumber and countryIso are never empty
                    // after a successful refresh. A missing key still throws.
                    if (getAccountSummary.getString("streetAddress").equals("")) {
                        this.accountState.account.streetAddress = "1295 Charleston Road";
                    } else {
                        this.accountState.account.streetAddress = getAccountSummary.getString("streetAddress");
                    }
                    JSONObject identification = (JSONObject) getAccountSummary.get("identification");
                    // Both identification fields receive the same number.
                    this.accountState.account.identificationNumberAlt = identification.getString("number");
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
                    // Unlike LoginRequest, bin is read here only with getString, with no separate
                    // branch for an array value.
                    JSONObject binList = (JSONObject) creditCard.get("binList");
                    this.accountState.account.bin = binList.getString("bin");
                    // end accountDTO

                    // start bankDTO
                    JSONObject bank = (JSONObject) mapObj.get("bankDTO");
                    // A new UserInfo replaces any earlier bank object. Its fields take the bankDTO
                    // values in the order shown, for example the bin value goes into sessionId and
                    // name into token.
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

                    // pointsCardDTO must be present. Without it the next line throws and the
                    // refresh fails after the bank data has already been replaced.
                    JSONObject pointsCard = (JSONObject) mapObj.get("pointsCardDTO");
                    this.accountState.points.points = pointsCard.getString("balance");

                    // On a 200 reply the card list is always rebuilt, even when creditcards is
                    // absent, in which case it stays empty.
                    JSONArray arrayCreditCards = (JSONArray) mapObj.get("creditcards");
                    this.accountState.cards = new ArrayList<CreditCard3>();
                    if (arrayCreditCards != null && arrayCreditCards.length() > 0) {
                        for (int i = 0; i < arrayCreditCards.length(); i++) {
                            CreditCard3 tempCreditCard = null;
                            // Each card is parsed in its own try, so one malformed entry is
                            // dropped without failing the refresh. For example, three entries
                            // where the second lacks creditCardBase give a list of two cards.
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
            } catch (Exception e) {
                // onError fires with the default status and message. Whatever was assigned to
                // accountState before the exception remains.
                this.callback.onError(task);
                return;
            }
            // A parsing exception is reported as the default failure, just as in login.
            if (this.accountState.resultCode == 200) {
                this.callback.onSuccess(this.accountState);
            } else {
                // The server's message replaces the default text, while the status keeps 400
                // whatever code was returned.
                task.message = this.accountState.resultMessage;
                this.callback.onError(task);
            }
        } else if (response.containsKey("message")) {
            // A reply with message but no response fails with that text. toString turns a
            // non-string message into text as well.
            task.message = response.get("message").toString();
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
        headers.put("Authorization", "Basic "+ Base64.encodeToString((this.clientId+":"+this.clientSecret).getBytes(), Base64.NO_WRAP));
        RequestManager rm = RequestManager.getInstance();
        rm.startRequestAlt(this.context, this, this.action, headers, 1, true);
    }

    @Override
    public void onResults(Vector<XmlNode> nodes) {
        // Not Implemented
    }
}
