/*
 * Part of the small working replacement for Alibaba's public-DNS SDK: a resolved entry, its host m,
 * its IPv4 addresses n and its statistics a, whose i counts the hits from the store.
 */
package com.alibaba.pdns.model;

import java.util.concurrent.atomic.AtomicInteger;

public class a_2 {
    public final String m;
    public String[] n;
    public b a = new b();

    public a_2(String host, String[] addresses) {
        this.m = host;
        this.n = addresses;
    }

    public static class b {
        public final AtomicInteger i = new AtomicInteger();
    }
}
