/*
 * Stand-in for OkGo (com.lzy.okgo, not served by any registry). Only the members that the app calls.
 * Requests are handed on to okhttp3; callbacks come on the main looper. The system property
 * "api.server" (e.g. http://127.0.0.1:8089) replaces scheme, host and port of every request URL.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final Set<Call> calls = ConcurrentHashMap.newKeySet();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /** Cancels every request in flight; their callbacks are not called. */
    public void cancelAll() {
        for (Call call : calls) {
            call.cancel();
        }
        calls.clear();
    }

    /** Cancels the requests in flight that were sent with this tag; their callbacks are not called. */
    public void cancelTag(Object tag) {
        for (Call call : calls) {
            if (call.request().tag() == tag) {
                call.cancel();
                calls.remove(call);
            }
        }
    }

    public void track(Call call) {
        calls.add(call);
    }

    public void untrack(Call call) {
        calls.remove(call);
    }
}
