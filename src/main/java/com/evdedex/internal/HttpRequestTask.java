/*
 * Fetches a URL in the background with AsyncTask and hands the response body to callback as one
 * string on the UI thread. A non-200 response or an exception returns an empty string, so callers
 * cannot tell failure apart from an empty body. Set callback before execute; if it is null, the
 * result is only logged.
 */
package com.evdedex.internal;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestTask extends AsyncTask {

    private static final String tag = CoAppLog.tagFor(HttpRequestTask.class);

    public interface ResultCallback {
        void onResult(String result);
    }

    public ResultCallback callback;

    @Override
    protected Object doInBackground(Object[] params) {
        // params must be a String array, and fetch reads only its first element as the URL.
        return fetch((String[]) params);
    }

    @Override
    protected void onPostExecute(Object res) {
        String resString = (String)res;
        CoAppLog.logVerbose(tag, String.format("onPostExecute w result: %s", resString));
        if (callback != null) {
            callback.onResult(resString);
        }
    }

    private static String fetch(String... params) {
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL(params[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            BufferedReader br = null;
            try {
                // Asks the server to close the connection after the response, so it is not kept
                // alive.
                conn.setRequestProperty("Connection", "close");
                // The read timeout is 5000 ms. No connect timeout is set here.
                conn.setReadTimeout(5 * 1000);
                if (conn.getResponseCode() == 200) {
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line = br.readLine();
                    while (line != null) {
                        // Lines are joined with no separator, so a body of "a\nb" becomes "ab".
                        sb.append(line);
                        line = br.readLine();
                    }
                } else {
                    CoAppLog.logNotice(tag, "Response code is " + conn.getResponseCode());
                }
            } catch (Exception e) {
                // Throws away any partly read body, so a failure mid-read returns an empty string.
                sb.setLength(0);
                CoAppLog.logWtf(tag, "Unable to request URL");
            } finally {
                if (br != null) {
                    br.close();
                }
                conn.disconnect();
            }
        } catch (IOException e) {
            // This catches errors from URL parsing, openConnection and br.close. If close fails
            // after a full read, the text already read is still returned.
            e.printStackTrace();
        }
        return sb.toString();
    }

}
