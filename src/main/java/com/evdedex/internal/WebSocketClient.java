/*
 * Opens a TCP connection to the host of the stored URI and closes it again, with a TLS handshake
 * when the socket is an SSLSocket. setSocket must be called before connect for any socket other
 * than a plain new one to be used.
 */
package com.evdedex.internal;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import javax.net.ssl.SSLSocket;

/**
 * Plain client socket to one host (port 443), used by RestCallHandler to look at the certificate
 * the host presents. The URI may be given without a scheme ("www.host.example"), in which case
 * its text is the host name.
 */
public class WebSocketClient {

    private static final int PORT = 443;
    private static final int CONNECT_TIMEOUT = 15000;

    protected final URI uri;
    public Socket socket;

    public WebSocketClient(URI uri) {
        this.uri = uri;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public void connect() throws IOException {
        if (socket == null) {
            socket = new Socket();
        }
        String host = uri.getHost() != null ? uri.getHost() : uri.getPath();
        // A port in the URI wins, otherwise 443 is used, and the connect gives up after 15
        // seconds.
        socket.connect(new InetSocketAddress(host, uri.getPort() > 0 ? uri.getPort() : PORT), CONNECT_TIMEOUT);
        // startHandshake makes the TLS session, with the host's certificate, complete before
        // connect returns.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).startHandshake();
        }
    }

    public void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
