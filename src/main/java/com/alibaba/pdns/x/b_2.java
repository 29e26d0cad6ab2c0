/*
 * Looks up a DNS result in an optional local store and, when nothing usable is stored and
 * recursion is requested, resolves it through the DNSResolver singleton and saves it. The
 * four-argument overload reads the store, and the five-argument one adds the hit count and the
 * fallback.
 */
package com.alibaba.pdns.x;

import com.alibaba.pdns.DNSResolver;
import com.alibaba.pdns.log.Logger;
import com.alibaba.pdns.u.e;

public class b_2 implements a_2 {

    private e localStorage;

    public b_2(e localStorage) {
        this.localStorage = localStorage;

    }

    @Override
    public com.alibaba.pdns.model.a_2 a(String hostname, String requestId, String query, boolean enableHttps,
                                   boolean isRecursive) {

        try {

            try {
                // Without a store this yields null, so only the recursive branch can produce a
                // result.
                com.alibaba.pdns.model.a_2 cached = a(hostname, requestId, query, enableHttps);
                // An entry with n set but a null a falls through to the final null and is not
                // resolved again.
                if (cached != null && cached.n != null) {
                    // stored entry is usable: count the hit and hand it out
                    if (cached.a != null) {
                        cached.a.i.incrementAndGet();
                        return cached;
                    }
                } else if (isRecursive) {
                    com.alibaba.pdns.model.a_2 resolved = DNSResolver.getInstance().getPDnsData(requestId, query);

                    // Without a store the fresh result is handed out unsaved.
                    if(localStorage != null){
                        localStorage.b(resolved);
                    }
                    return resolved;
                }


            } catch (Exception throwable) {
                if (Logger.IS_DEBUG) {
                    throwable.printStackTrace();
                }

            }

        } catch (Error error) {
            if (Logger.IS_DEBUG) {
                error.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public com.alibaba.pdns.model.a_2 a(String hostname, String requestId, String query, boolean enableHttps) {
        if(localStorage != null){
            return localStorage.a(hostname, requestId, query, enableHttps);
        }

        return null;
    }
}
