/*
 * Sends one SOAP request per call over HttpURLConnection. The envelope is rendered to XML and
 * posted as UTF-8 with a fixed length, and the whole reply is read into memory before the envelope
 * parses it. Replies with status 400 or above are read from the error stream and still parsed, so
 * a fault body reaches the envelope. The connection is always disconnected in finally.
 */
package com.evdedex.internal;

import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a SoapEnvelope to the service endpoint and parses the reply into it. With debug set the
 * last request and reply texts are kept in requestDump / responseDump.
 */
public class HttpTransport {

    /**
     * In milliseconds; used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 30000;

    private final String url;
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransport(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        String request = envelope.toXml();
        // The fixed streaming length is the byte count, not the string length; for example, a body
        // with one "é" is 1 char but 2 bytes.
        byte[] requestBytes = request.getBytes("UTF-8");
        if (debug) {
            requestDump = request;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            // Fixed-length mode streams the body without buffering it, and exactly
            // requestBytes.length bytes must be written.
            connection.setFixedLengthStreamingMode(requestBytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(requestBytes);
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                // A status with no readable body stream becomes an IOException that carries the
                // code.
                throw new IOException("HTTP " + status);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            in.close();
            if (debug) {
                // The dump is taken before parsing, so it is kept even when parse throws.
                responseDump = reply.toString("UTF-8");
            }
            // Parsing from the buffered copy means the reply is fully read before disconnect runs,
            // however parse ends.
            envelope.parse(new ByteArrayInputStream(reply.toByteArray()));
        } finally {
            connection.disconnect();
        }
    }
}
