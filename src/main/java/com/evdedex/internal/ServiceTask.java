/*
 * Runs one SOAP call off the main thread and reduces the reply to a status map. onPreExecute
 * checks connectivity and shows a blocking spinner. doInBackground builds the body from the
 * parameter map plus an authentication header and calls the service. onPostExecute dismisses the
 * spinner, then either hands the raw node vector to onResults or classifies the first node's code
 * into a map for onResult. RequestManager sets the public successCode and directCallback between
 * construction and execute, and every failure while building or sending ends as a null result
 * reported as "null data".
 */
package com.evdedex.internal;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public final class ServiceTask extends AsyncTask {
    private HashMap params;
    private int errorCode;
    /**
     * fullUrl is the SOAP action passed to transport.call; baseUrl is the HTTP endpoint given to
     * HttpTransport.
     */
    private String fullUrl;
    private String baseUrl;
    private RequestTemplate request;
    private boolean showProgress;
    private ProgressDialog progressDialog;
    private Context context;
    public boolean directCallback;
    /**
     * Code that counts as success. The constructor sets it to "200", and RequestManager may
     * replace it before execute.
     */
    public String successCode;

    @Override
    protected final Object doInBackground(Object[] params) {
        return sendRequest();
    }

    @Override
    protected final void onPostExecute(Object results) {
        // Unchecked cast: sendRequest returns either a vector of nodes or null.
        Vector<XmlNode> data = (Vector<XmlNode>) results;

        // The dialog is dismissed before the result is delivered, in both delivery modes.
        if (showProgress && progressDialog != null) {
            progressDialog.dismiss();
        }

        HashMap parsedResponse = new HashMap();

        // Raw mode skips all classification: the vector, even when null, goes to onResults, and
        // onResult is not called.
        if (directCallback) {
            request.onResults(data);
        } else {
            // With several nodes, every node is flattened into responseMap, but only the first
            // node's code decides the status. For example, nodes [{code:200, message:OK}, {id:7}]
            // with successCode 200 give {code:200, status:success, response:{response:[{code:200,
            // message:OK}, {id:7}]}}. If the first node has no code property, no branch matches
            // and onResult gets an empty map.
            if (data != null && data.size() > 1) {
                HashMap responseMap = buildResponseMap(data);
                // A message of "OK" also counts as success whatever the code is, though the first
                // node must still have a code property.
                if (data.get(0).hasProperty("code") && (data.get(0).getProperty("code").toString().equals(successCode) || data.get(0).getProperty("message").toString().equals("OK"))) {
                    parsedResponse.put("code", data.get(0).getProperty("code"));
                    parsedResponse.put("status", "success");
                    parsedResponse.put("response", responseMap);
                } else if (data.get(0).hasProperty("code") && data.get(0).getProperty("code").toString().equals("179")) {
                    parsedResponse.put("code", data.get(0).getProperty("code"));
                    parsedResponse.put("status", "179");
                    parsedResponse.put("message", data.get(0).getProperty("message").toString());
                } else if (data.get(0).hasProperty("code") && data.get(0).getProperty("code").toString().equals("99")) {
                    parsedResponse.put("code", data.get(0).getProperty("code"));
                    parsedResponse.put("status", "99");
                    parsedResponse.put("message", data.get(0).getProperty("message").toString());
                } else if (data.get(0).hasProperty("code") && data.get(0).getProperty("code").toString().equals("183")) {
                    parsedResponse.put("code", data.get(0).getProperty("code"));
                    parsedResponse.put("status", "183");
                    parsedResponse.put("message", data.get(0).getProperty("message").toString());
                } else if (data.get(0).hasProperty("code") && data.get(0).getProperty("code").toString().equals("126")) {
                    parsedResponse.put("code", data.get(0).getProperty("code"));
                    parsedResponse.put("status", "126");
                    parsedResponse.put("message", data.get(0).getProperty("message").toString());
                } else if (data.get(0).hasProperty("code") && data.get(0).getProperty("code").toString().equals("181")) {
                    parsedResponse.put("code", data.get(0).getProperty("code"));
                    parsedResponse.put("status", "181");
                    parsedResponse.put("message", data.get(0).getProperty("message").toString());
                } else if (data.get(0).hasProperty("code")) {
                    // Any other code is passed on as itself (181 would log the user out).
                    parsedResponse.put("code", data.get(0).getProperty("code"));
                    parsedResponse.put("status", data.get(0).getProperty("code").toString());
                    parsedResponse.put("message", data.get(0).getProperty("message").toString());
                } else if (data.get(0).hasProperty("code") && data.get(0).getProperty("code").toString().equals("182")) {
                    parsedResponse.put("code", data.get(0).getProperty("code"));
                    parsedResponse.put("status", "182");
                    parsedResponse.put("message", data.get(0).getProperty("message").toString());
                }
            } else if (data != null && data.size() == 1) {
                // When the code is at the top level, it is a success when it equals successCode;
                // otherwise status is the code text, so code 181 gives {code:181, status:181,
                // message:...}.
                if (data.get(0).hasProperty("code")) {
                    String code = data.get(0).getProperty("code").toString();
                    if (code.equals(successCode)) {
                        parsedResponse.put("code", data.get(0).getProperty("code"));
                        parsedResponse.put("status", "success");
                        parsedResponse.put("message", data.get(0).getProperty("message").toString());
                    } else if (code.equals("179")) {
                        parsedResponse.put("code", data.get(0).getProperty("code"));
                        parsedResponse.put("status", "179");
                        parsedResponse.put("message", data.get(0).getProperty("message").toString());
                    } else if (code.equals("99")) {
                        parsedResponse.put("code", data.get(0).getProperty("code"));
                        parsedResponse.put("status", "99");
                        parsedResponse.put("message", data.get(0).getProperty("message").toString());
                    } else if (data.get(0).hasProperty("code") && data.get(0).getProperty("code").toString().equals("183")) {
                        parsedResponse.put("code", data.get(0).getProperty("code"));
                        parsedResponse.put("status", "183");
                        parsedResponse.put("message", data.get(0).getProperty("message").toString());
                    } else if (data.get(0).hasProperty("code") && data.get(0).getProperty("code").toString().equals("126")) {
                        parsedResponse.put("code", data.get(0).getProperty("code"));
                        parsedResponse.put("status", "126");
                        parsedResponse.put("message", data.get(0).getProperty("message").toString());
                    } else if (data.get(0).hasProperty("code") && data.get(0).getProperty("code").toString().equals("181")) {
                        parsedResponse.put("code", data.get(0).getProperty("code"));
                        parsedResponse.put("status", "181");
                        parsedResponse.put("message", data.get(0).getProperty("message").toString());
                    } else if (data.get(0).hasProperty("code") && data.get(0).getProperty("code").toString().equals("182")) {
                        parsedResponse.put("code", data.get(0).getProperty("code"));
                        parsedResponse.put("status", "182");
                        parsedResponse.put("message", data.get(0).getProperty("message").toString());
                    } else {
                        parsedResponse.put("code", data.get(0).getProperty("code"));
                        parsedResponse.put("status", code);
                        parsedResponse.put("message", data.get(0).getProperty("message").toString());
                    }
                } else if (data.get(0).hasProperty("code")) {
                    String code = data.get(0).getProperty("code").toString();
                    if (code.equals("179")) {
                        parsedResponse.put("status", "179");
                        parsedResponse.put("code", data.get(0).getProperty("code"));
                        parsedResponse.put("message", data.get(0).getProperty("message").toString());
                    } else if (code.equals("99")) {
                        parsedResponse.put("status", "99");
                        parsedResponse.put("code", data.get(0).getProperty("code"));
                        parsedResponse.put("message", data.get(0).getProperty("message").toString());
                    } else if (data.get(0).hasProperty("code") && data.get(0).getProperty("code").toString().equals("183")) {
                        parsedResponse.put("code", data.get(0).getProperty("code"));
                        parsedResponse.put("status", "183");
                        parsedResponse.put("message", data.get(0).getProperty("message").toString());
                    } else if (data.get(0).hasProperty("code") && data.get(0).getProperty("code").toString().equals("126")) {
                        parsedResponse.put("code", data.get(0).getProperty("code"));
                        parsedResponse.put("status", "126");
                        parsedResponse.put("message", data.get(0).getProperty("message").toString());
                    } else if (data.get(0).hasProperty("code") && data.get(0).getProperty("code").toString().equals("181")) {
                        parsedResponse.put("code", data.get(0).getProperty("code"));
                        parsedResponse.put("status", "181");
                        parsedResponse.put("message", data.get(0).getProperty("message").toString());
                    } else if (data.get(0).hasProperty("code") && data.get(0).getProperty("code").toString().equals("182")) {
                        parsedResponse.put("code", data.get(0).getProperty("code"));
                        parsedResponse.put("status", "182");
                        parsedResponse.put("message", data.get(0).getProperty("message").toString());
                    }
                } else if ((data.get(0).getPropertyAt(0) instanceof XmlNode) && (((XmlNode) data.get(0).getPropertyAt(0)).hasProperty("code"))) {
                    // the code sits in the first child node, not in the top-level node
                    String code = ((XmlNode) data.get(0).getPropertyAt(0)).getProperty("code").toString();
                    // Only the six listed codes are copied from the child node; any other child
                    // code, successCode included, leaves the map empty.
                    if (code.equals("179")) {
                        parsedResponse.put("status", "179");
                        parsedResponse.put("code", ((XmlNode) data.get(0).getPropertyAt(0)).getProperty("code"));
                        parsedResponse.put("message", ((XmlNode) data.get(0).getPropertyAt(0)).getProperty("message").toString());
                    } else if (code.equals("99")) {
                        parsedResponse.put("status", "99");
                        parsedResponse.put("code", ((XmlNode) data.get(0).getPropertyAt(0)).getProperty("code"));
                        parsedResponse.put("message", ((XmlNode) data.get(0).getPropertyAt(0)).getProperty("message").toString());
                    } else if (code.equals("183")) {
                        parsedResponse.put("code", ((XmlNode) data.get(0).getPropertyAt(0)).getProperty("code"));
                        parsedResponse.put("status", "183");
                        parsedResponse.put("message", ((XmlNode) data.get(0).getPropertyAt(0)).getProperty("message").toString());
                    } else if (code.equals("126")) {
                        parsedResponse.put("code", ((XmlNode) data.get(0).getPropertyAt(0)).getProperty("code"));
                        parsedResponse.put("status", "126");
                        parsedResponse.put("message", ((XmlNode) data.get(0).getPropertyAt(0)).getProperty("message").toString());
                    } else if (code.equals("181")) {
                        parsedResponse.put("code", ((XmlNode) data.get(0).getPropertyAt(0)).getProperty("code"));
                        parsedResponse.put("status", "181");
                        parsedResponse.put("message", ((XmlNode) data.get(0).getPropertyAt(0)).getProperty("message").toString());
                    } else if (code.equals("182")) {
                        parsedResponse.put("code", ((XmlNode) data.get(0).getPropertyAt(0)).getProperty("code"));
                        parsedResponse.put("status", "182");
                        parsedResponse.put("message", ((XmlNode) data.get(0).getPropertyAt(0)).getProperty("message").toString());
                    }
                } else {
                    // Neither the node nor its first child has a code, so status is failure and
                    // code and message are taken straight from getProperty, without toString.
                    parsedResponse.put("status", "failure");
                    parsedResponse.put("code", data.get(0).getProperty("code"));
                    parsedResponse.put("message", data.get(0).getProperty("message"));
                }
            } else if (data != null) {
                parsedResponse.put("status", "failure");
                parsedResponse.put("message", "failure");
            } else {
                parsedResponse.put("status", "failure");
                parsedResponse.put("message", "null data");
            }
            // Every non-raw path ends in this one delivery, even when the map is empty.
            request.onResult(parsedResponse);
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // Expects String progress values; a progress array of any other type fails this cast.
        super.onProgressUpdate((String[]) values);
    }

    /**
     * fullUrl joins getUrl and the operation name with "/", so CloseSessionRequest gives its
     * endpoint plus "/CloseAccountSessionRequest". baseUrl comes from getServiceName and is read
     * once, here.
     */
    public ServiceTask(RequestTemplate serviceRequest, HashMap outputParams, Context ctx, boolean showProgress) {
        this.baseUrl = "";
        this.directCallback = false;
        this.successCode = "200";
        this.request = serviceRequest;
        this.params = outputParams;
        this.fullUrl = serviceRequest.getUrl() + "/" + serviceRequest.getOperationName();
        this.baseUrl = serviceRequest.getServiceName();
        this.baseUrl = serviceRequest.getServiceName();
        this.context = ctx;
        this.showProgress = showProgress;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();

        // With a connection, the tinted ProgressBar is built either way, but the dialog appears
        // only when showProgress is set.
        if (AppUtils.isNetworkAvailable(context)) {
            ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
            bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#53CBF1"), PorterDuff.Mode.SRC_IN);

            if (showProgress) {
                // A transparent dialog that holds only the spinner; because it cannot be
                // cancelled, it blocks the screen until onPostExecute dismisses it.
                progressDialog = ProgressDialog.show(context, null, null);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
                progressDialog.setContentView(bar);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } else {
            // Offline: the request gets {status: nointernet, message: localized text} right away,
            // even in raw mode. After cancel(true), AsyncTask calls onCancelled instead of
            // onPostExecute, so this map is the only result delivered.
            HashMap hashMap = new HashMap();
            hashMap.put("status", "nointernet");
            hashMap.put("message", AppUtils.getTextInLocale(new Locale(AppUtils.getLanguageCode()),
                    ResourceIds.StringIds.text_alert_connection_1, context));
            request.onResult(hashMap);
            cancel(true);
        }
    }

    private Vector<XmlNode> sendRequest() {
        // The transport targets baseUrl, while the request node carries getUrl as its namespace
        // and the operation name as its name.
        HttpTransport transport = new HttpTransport(baseUrl);
        XmlNode xmlRequest = new XmlNode(request.getUrl(), request.getOperationName());
        Vector<XmlNode> xmlResponse = new Vector<XmlNode>();
        SoapEnvelope envelope = new SoapEnvelope();

        XmlNode node1 = new XmlNode();
        try {
            if (this.params != null) {
                // Expected shape: {outerKey: {field: String or HashMap}}. Outer keys are ignored,
                // and each outer value must be a HashMap; otherwise the cast throws and the catch
                // turns the call into a null result.
                for (Map.Entry<Object, Object> currentObjectMap : ((HashMap<Object, Object>) params).entrySet()) {
                    for (Map.Entry<Object, Object> currentFieldMap : ((HashMap<Object, Object>) currentObjectMap.getValue()).entrySet()) {
                        String currentFieldName = (String) currentFieldMap.getKey();
                        // One null field aborts the whole call before anything is sent, and
                        // onPostExecute then reports "null data".
                        if (currentFieldMap.getValue() == null) {
                            return null;
                        }
                        Class fieldClass = currentFieldMap.getValue().getClass();

                        // Field values that are neither a String nor a HashMap, such as numbers,
                        // are dropped without error.
                        if (fieldClass == SoapProperty.STRING_CLASS) {
                            String value = (String) currentFieldMap.getValue();
                            xmlRequest.addProperty("n0:" + currentFieldName, value);
                        } else if (fieldClass == HashMap.class) {
                            HashMap complexValues = (HashMap<Object, Object>) currentFieldMap.getValue();
                            int complexValueSize = complexValues.size();
                            String complexFormated = "";
                            String node2Formated = "";

                            // An empty map adds no element. Each entry of a map field becomes a
                            // child of node1: String values as n0: elements, map values as nested
                            // nodes through node5, and a third map level as node6 with each value
                            // added as is. Child order follows HashMap iteration, so it is not
                            // fixed.
                            if (complexValueSize > 0) {
                                node1 = new XmlNode();
                                for (Map.Entry<Object, Object> complexMap : ((HashMap<Object, Object>) complexValues).entrySet()) {
                                    String complexName = (String) complexMap.getKey();
                                    if (complexMap.getValue() instanceof HashMap) {
                                        XmlNode node5 = new XmlNode();
                                        for (Map.Entry<Object, Object> internalFieldMap : ((HashMap<Object, Object>) complexMap.getValue()).entrySet()) {
                                            String fieldName = (String) internalFieldMap.getKey();
                                            if (internalFieldMap.getValue() instanceof HashMap) {
                                                HashMap fields = (HashMap<Object, Object>) internalFieldMap.getValue();
                                                Object[] objectKeys = fields.keySet().toArray();
                                                XmlNode node6 = new XmlNode();
                                                for (Object fieldKey : objectKeys) {
                                                    node6.addProperty("n0:" + String.valueOf(fieldKey), fields.get(fieldKey));
                                                }
                                                node5.addProperty("n0:" + internalFieldMap.getKey().toString(), node6);
                                            } else {
                                                Object value = internalFieldMap.getValue();
                                                node2Formated += "<n0:" + fieldName + ">" + value.toString() + "</n0:" + fieldName + ">";
                                                node5.addProperty("n0:" + String.valueOf(fieldName), value);
                                            }
                                        }
                                        node1.addProperty("n0:" + String.valueOf(complexName), node5);
                                    } else {
                                        // Non-map values at this level must be Strings. Anything
                                        // else, or a null reaching toString, throws, and the catch
                                        // below reports it as a failed call.
                                        String value = (String) complexMap.getValue();
                                        complexFormated += "<n0:" + complexName + ">" + value.toString() + "</n0:" + complexName + ">";
                                        node1.addProperty("n0:" + String.valueOf(complexName), value);
                                    }
                                }
                                SoapProperty sp = new SoapProperty();
                                sp.namespace = currentFieldName;
                                sp.type = SoapProperty.OBJECT_TYPE;
                                sp.name = currentFieldName;
                                sp.setValue(complexValues);
                                // The nested node is attached under the field's own name, so the
                                // "Security" map becomes an n0:Security element.
                                xmlRequest.addProperty("n0:" + String.valueOf(currentFieldName), node1);
                            }
                        }
                    }
                }

                envelope.dotNet = true;
                envelope.init();
                envelope.body = xmlRequest;
                // authentication header: token, language, application and channel
                SoapElement security;
                // The header is rebuilt on every call, so a new token or language code is picked
                // up by the next request. Its four children are added in the order security,
                // language, application id, channel id.
                security = new SoapElement().createElement(null, "pur:authentication");
                security.setPrefix("pur", "http://ws.service.example/authsecurity");
                SoapElement soapSecurity = new SoapElement().createElement(null, "pur:security");
                SoapElement tokenOauth = new SoapElement().createElement(null, "pur:tokenOauth");
                tokenOauth.addChild(4, request.getAuthToken());
                soapSecurity.addChild(2, tokenOauth);
                SoapElement language = new SoapElement().createElement(null, "pur:language");
                language.addChild(4, AppUtils.getLanguageCode());
                SoapElement applicationId = new SoapElement().createElement(null, "pur:applicationId");
                applicationId.addChild(4, request.getAppId());
                SoapElement channelId = new SoapElement().createElement(null, "pur:channelId");
                channelId.addChild(4, request.getChannelId());
                security.addChild(2, soapSecurity);
                security.addChild(2, language);
                security.addChild(2, applicationId);
                security.addChild(2, channelId);
                envelope.headers = new SoapElement[]{security};
                transport.debug = true;
                // fullUrl is sent as the SOAP action; any exception thrown by the transport lands
                // in the catch below.
                transport.call(fullUrl, envelope);
                Object response = envelope.getResponse();

                // A single response node is wrapped, so the result is a vector in both cases. Any
                // other response is cast to a vector, and a non-Vector object throws into the
                // catch.
                if (response instanceof XmlNode) {
                    xmlResponse.add((XmlNode) response);
                } else {
                    xmlResponse = (Vector<XmlNode>) envelope.getResponse();
                }

                // -1 marks a completed call; the catch sets -1000.
                errorCode = -1;
            } else {
                // Without a parameter map nothing is sent, and the result is null.
                return null;
            }
        } catch (Exception e) {
            // Any exception, from building the body, the transport or the casts, becomes a null
            // result.
            errorCode = -1000;
            return null;
        }

        return xmlResponse;
    }

    private HashMap buildResponseMap(Vector<XmlNode> response) {
        // Returns {"response": [one map per node, in vector order]}, or an empty map for null
        // input.
        HashMap responseMap = new HashMap();
        ArrayList responseObject = new ArrayList();
        if (response != null) {
            for (XmlNode node1 : response) {
                HashMap result = new HashMap();
                fillMap(node1, result);
                responseObject.add(result);
            }
            responseMap.put("response", responseObject);
        }
        return responseMap;
    }

    private HashMap<Object, Object> fillMap(XmlNode xmlNode, HashMap<Object, Object> response) {
        // Nested nodes become nested maps, primitives become their values, and other property
        // types are skipped. For a repeated name, the first primitive is kept but a later nested
        // node replaces an earlier one, so code=200, item{a=1}, item{a=2} gives {code:200,
        // item:{a:2}}.
        for (int i = 0; i < xmlNode.getPropertyCount(); i++) {
            Object property = xmlNode.getPropertyAt(i);
            String key = xmlNode.getPropertyInfo(i).name;
            if (property instanceof XmlNode) {
                HashMap result = new HashMap();
                fillMap((XmlNode) property, result);
                response.put(key, result);
            } else if (property instanceof SoapPrimitive && !response.containsKey(key)) {
                response.put(key, ((SoapPrimitive) property).getValue());
            }
        }
        return response;
    }
}
