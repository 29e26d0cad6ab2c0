package com.renvitix.sdk.agent;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts a TLS session only when the peer's certificate names the host among its subject
 * alternative DNS names, where a leading "*." stands for exactly one label.
 */
public class HostNameVerifier implements HostnameVerifier {
    /**
     * The type number that getSubjectAlternativeNames gives a dNSName entry.
     */
    private static final int DNS_NAME = 2;

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            // Index 0 is the peer's own certificate, and the rest is its chain.
            X509Certificate certificate = (X509Certificate) session.getPeerCertificates()[0];
            Collection<List<?>> names = certificate.getSubjectAlternativeNames();
            if (names == null) {
                return false;
            }
            for (List<?> name : names) {
                if (((Integer) name.get(0)) == DNS_NAME && matches(host, (String) name.get(1))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // no certificate, or one that can't be read: not verified
        }
        return false;
    }

    private static boolean matches(String host, String pattern) {
        // Locale.US keeps the lowercase mapping the same under every device locale.
        host = host.toLowerCase(Locale.US);
        pattern = pattern.toLowerCase(Locale.US);
        if (pattern.startsWith("*.")) {
            int dot = host.indexOf('.');
            // Example: "api.example.com" matches "*.example.com", but "a.b.example.com" and
            // "example.com" do not.
            return dot > 0 && host.substring(dot).equals(pattern.substring(1));
        }
        return host.equals(pattern);
    }
}
