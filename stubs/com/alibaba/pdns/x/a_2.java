/*
 * Part of the small working replacement for Alibaba's public-DNS SDK: a lookup of resolved
 * entries, which b_2 does over the local store.
 */
package com.alibaba.pdns.x;

public interface a_2 {
    com.alibaba.pdns.model.a_2 a(String hostname, String requestId, String query, boolean enableHttps,
                                 boolean isRecursive);

    com.alibaba.pdns.model.a_2 a(String hostname, String requestId, String query, boolean enableHttps);
}
