/*
 * Wraps an already connected plain socket in TLS. The host it gives the default factory, and the
 * one in the SNI extension, is the Host property's value instead of the URL's host. The handshake
 * starts before the socket is returned, so a failed handshake throws from createSocket. Every
 * other method passes straight to the process-wide default factory.
 */
package com.renvitix.sdk.agent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Starts TLS over a connection whose URL holds an IP address with the real host name, the
 * connection's "Host" request property, as the server name (SNI). The connection layers TLS over
 * its own socket, since this factory makes no unconnected sockets.
 */
public class TlsSniSocketFactory extends SSLSocketFactory {
    /**
     * Only its Host request property is read, once for each layered socket, so that property must
     * be set before the connection connects.
     */
    private final HttpsURLConnection connection;

    public TlsSniSocketFactory(HttpsURLConnection connection) {
        this.connection = connection;
    }

    /**
     * Looked up on each call, so a later change to the default factory takes effect.
     */
    private static SSLSocketFactory base() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // With no Host property, the host the connection passed in is used, which is the URL's own
        // host. Example: a URL holding an IP address with Host set to a name sends that name as
        // SNI.
        String peerHost = connection.getRequestProperty("Host");
        if (peerHost == null) {
            peerHost = host;
        }
        SSLSocket sslSocket = (SSLSocket) base().createSocket(socket, peerHost, port, autoClose);
        SSLParameters parameters = sslSocket.getSSLParameters();
        // Replaces any server names the parameters held with this single name.
        parameters.setServerNames(Collections.singletonList(new SNIHostName(peerHost)));
        sslSocket.setSSLParameters(parameters);
        sslSocket.startHandshake();
        return sslSocket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return base().getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return base().getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return base().createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return base().createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return base().createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return base().createSocket(address, port, localAddress, localPort);
    }
}
