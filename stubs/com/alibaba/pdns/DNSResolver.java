/*
 * Small working replacement for Alibaba's public-DNS SDK resolver, which no registry here serves.
 * Its DNS-over-HTTPS server is stood for by the JDK's own resolver (java.net.InetAddress); entries
 * are kept in one local store and handed out through b_2.
 */
package com.alibaba.pdns;

import com.alibaba.pdns.model.a_2;
import com.alibaba.pdns.u.e;
import com.alibaba.pdns.x.b_2;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DNSResolver {
    private static DNSResolver instance;
    private final b_2 resolver = new b_2(new e());

    public static synchronized DNSResolver getInstance() {
        if (instance == null) {
            instance = new DNSResolver();
        }
        return instance;
    }

    /**
     * One of host's IPv4 addresses, from the store or resolved afresh, or null when it has none.
     */
    public String getIPV4ByHost(String host) {
        a_2 entry = resolver.a(host, UUID.randomUUID().toString(), host, true, true);
        if (entry == null || entry.n == null || entry.n.length == 0) {
            return null;
        }
        return entry.n[0];
    }

    /**
     * A fresh entry for query, resolved now; its n is empty when query has no IPv4 address.
     */
    public a_2 getPDnsData(String requestId, String query) throws UnknownHostException {
        List<String> addresses = new ArrayList<>();
        for (InetAddress address : InetAddress.getAllByName(query)) {
            if (address instanceof Inet4Address) {
                addresses.add(address.getHostAddress());
            }
        }
        return new a_2(query, addresses.toArray(new String[0]));
    }
}
