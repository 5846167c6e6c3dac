/*
 * Submits a purchase as an XML service request and parses the XML reply into the caller's
 * PurchaseData. buildParameters reads purchaseData and context, so these public fields and
 * callback must be set before the request runs. onResults then fills merchant and transaction on
 * that same object and reports it through callback. The operation, service, token, app and channel
 * values come from the fields and from AppSettings through the getters.
 */
package com.evdedex.internal;

import android.content.Context;

import java.util.HashMap;
import java.util.Vector;

public final class TransactionRequest extends RequestTemplate {

    private String serviceUrl = "https://ws.payments.example/UniqueTransactionWS";
    private String requestName = "UniqueTransactionRequest";
    /**
     * Read from AppSettings once, when the object is created.
     */
    private String methodName = AppSettings.getInstance().getConfig().getTransactionServiceName();
    public Context context;

    /**
     * Must be set before buildParameters or a successful onResults, since both dereference it.
     */
    public PurchaseData purchaseData;
    /**
     * Must be set before a reply arrives. Each branch of onResults calls exactly one of its
     * methods.
     */
    public ResponseCallback callback;

    public TransactionRequest(Context _context) {
        this.context = _context;
    }

    @Override
    public String getUrl() {
        return this.serviceUrl;
    }

    @Override
    public void onResults(final Vector<XmlNode> nodes) {

        // Only the first node is examined. A null or empty list fails with status 400.
        if (nodes == null || nodes.isEmpty()) {
            TaskResult error = new TaskResult();
            error.status = "400";
            error.message = "unknown error";
            this.callback.onError(error);
            return;
        }
        // A missing OperationResult and a missing code both fail with status 400, each with its
        // own message.
        if (!nodes.get(0).hasChild("OperationResult")) {
            TaskResult error = new TaskResult();
            error.status = "400";
            error.message = "error in response";
            this.callback.onError(error);
            return;
        }
        XmlNode inNode = (XmlNode) nodes.get(0).getChild("OperationResult");
        if (!inNode.hasChild("code")) {
            TaskResult error = new TaskResult();
            error.status = "400";
            error.message = "unknown failure";
            this.callback.onError(error);
            return;
        }

        String resultCode = inNode.getChild("code").toString();
        // Code 100 is success. Any other code is passed through as the status with the message
        // text from OperationResult, for example code 205 gives status 205.
        if (resultCode.equals("100")) {
            // A success code still fails with status 400 unless TransactionSummary is present.
            if (nodes.get(0).hasChild("TransactionSummary")) {
                nodes.get(0).getChild("TransactionSummary");
                new XmlNode();

                // Both response kinds are optional. When both are present, the points transaction
                // replaces the subscription one, and its merchant does too when it has one. With
                // neither, purchaseData is returned unchanged.
                if (nodes.get(0).hasChild("SuscriptionPaymentResponse")) {
                    inNode = (XmlNode) nodes.get(0).getChild("SuscriptionPaymentResponse");

                    XmlNode suscriptionNode = (XmlNode) inNode.getChild("Transaction");

                    if (inNode.hasChild("Merchant")) {
                        XmlNode merchant = (XmlNode) inNode.getChild("Merchant");
                        purchaseData.merchant = parseMerchant(merchant);
                    }

                    purchaseData.transaction = parseTransaction(suscriptionNode);
                }

                if (nodes.get(0).hasChild("PointsPaymentResponse")) {
                    inNode = (XmlNode) nodes.get(0).getChild("PointsPaymentResponse");

                    XmlNode transactionNode = (XmlNode) inNode.getChild("Transaction");

                    if (inNode.hasChild("Merchant")) {
                        XmlNode merchant = (XmlNode) inNode.getChild("Merchant");
                        purchaseData.merchant = parseMerchant(merchant);
                    }
                    purchaseData.transaction = parseTransaction(transactionNode);

                }
                // onSuccess receives the same PurchaseData object that was set on this request.
                callback.onSuccess(purchaseData);
            } else {
                TaskResult error = new TaskResult();
                error.status = "400";
                error.message = "unknown failure";
                this.callback.onError(error);
            }
        } else {
            TaskResult error = new TaskResult();
            error.status = resultCode;
            error.message = inNode.getText("message");
            this.callback.onError(error);
        }
    }

    /**
     * Copies four text fields. When transactionStatus exists, it also stores that node's id and
     * name in a new extraFields map.
     */
    private static TransactionInfo parseTransaction(XmlNode transaction) {
        TransactionInfo tin = new TransactionInfo();
        tin.transactionId = transaction.getText("transactionId");
        tin.authorizationCode = transaction.getText("authorizationCode");
        tin.transactionState = transaction.getText("transactionDate");
        tin.transactionDate = transaction.getText("transactionTime");

        if (transaction.hasChild("transactionStatus")) {
            XmlNode transactionNode = (XmlNode) transaction.getChild("transactionStatus");
            HashMap<String, String> extraFields = new HashMap<String, String>();
            extraFields.put("id", transactionNode.getText("id"));
            extraFields.put("name", transactionNode.getText("name"));
            tin.extraFields = extraFields;
        }
        return tin;
    }

    /**
     * Stores the merchant's id, name and emailAddress as the Option's id, label and kind.
     */
    private static Option parseMerchant(XmlNode merchant) {
        Option opt = new Option();
        opt.id = merchant.getText("id");
        opt.label = merchant.getText("name");
        opt.kind = merchant.getText("emailAddress");

        return opt;
    }

    @Override
    public String getOperationName() {
        return this.requestName;
    }

    @Override
    public String getServiceName() {
        return this.methodName;
    }

    @Override
    public String getAuthToken() {
        // Read from AppSettings on every call rather than cached.
        return AppSettings.getInstance().getConfig().getAuthTokenValue();
    }

    @Override
    public String getAppId() {
        return AppSettings.getInstance().getConfig().getAppIdValue();
    }

    @Override
    public String getChannelId() {
        return AppSettings.getInstance().getConfig().getChannelIdValue();
    }

    @Override
    public HashMap buildParameters() {
        HashMap parameters = new HashMap();
        HashMap body = new HashMap();
        body.put("authenticationToken", this.purchaseData.authToken);
        body.put("purchaseIntentionId", this.purchaseData.purchaseIntentionId);
        HashMap transaction = new HashMap();
        // payments must be non-null. Transaction always goes into the body, holding
        // SuscriptionPayment when response is set and PointPayment when error is set, so it may
        // carry both, one or neither.
        if (purchaseData.payments.response != null) {
            HashMap SuscriptionPayment = new HashMap();
            SuscriptionPayment.put("token", this.purchaseData.payments.response.code);
            SuscriptionPayment.put("creditcardId", this.purchaseData.payments.response.message);
            SuscriptionPayment.put("purchaseDetail", this.purchaseData.payments.response.data);
            transaction.put("SuscriptionPayment", SuscriptionPayment);
        }
        if (purchaseData.payments.error != null) {
            HashMap PointPayment = new HashMap();
            PointPayment.put("quantity", this.purchaseData.payments.error.first);
            PointPayment.put("value", this.purchaseData.payments.error.second);
            transaction.put("PointPayment", PointPayment);
        }
        body.put("Transaction", transaction);
        body.put("Security", SecurityInfo.buildSecurityMap(this.context));
        parameters.put(bodyName, body);
        return parameters;
    }

    @Override
    public void onResult(HashMap result) {
        // Not Implemented
    }

    @Override
    public void send(Object data, ResponseCallback callback) {
        // Not Implemented
    }
}
