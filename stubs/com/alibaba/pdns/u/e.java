/*
 * Part of the small working replacement for Alibaba's public-DNS SDK: the local store of resolved
 * entries, one for each queried host.
 */
package com.alibaba.pdns.u;

import com.alibaba.pdns.model.a_2;

import java.util.concurrent.ConcurrentHashMap;

public class e {
    private final ConcurrentHashMap<String, a_2> entries = new ConcurrentHashMap<>();

    /**
     * The stored entry for query, or null.
     */
    public a_2 a(String hostname, String requestId, String query, boolean enableHttps) {
        return entries.get(query);
    }

    public void b(a_2 entry) {
        entries.put(entry.m, entry);
    }
}
