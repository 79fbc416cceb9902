/*
 * Stand-in for OkGo's MemoryCookieStore (com.lzy.okgo, not served by any registry): cookies kept in
 * memory per host.
 */
package com.lzy.okgo.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies in memory per host only: saving replaces any stored cookie with the same name, and
 * loading returns copies without expired ones.
 */
public class MemoryCookieStore {
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    public synchronized void saveCookie(HttpUrl url, List<Cookie> received) {
        List<Cookie> kept = loadCookie(url);
        for (Cookie cookie : received) {
            for (int i = kept.size() - 1; i >= 0; i--) {
                if (kept.get(i).name().equals(cookie.name())) {
                    kept.remove(i);
                }
            }
            kept.add(cookie);
        }
        cookies.put(url.host(), kept);
    }

    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> kept = new ArrayList<>();
        List<Cookie> stored = cookies.get(url.host());
        if (stored != null) {
            for (Cookie cookie : stored) {
                if (cookie.expiresAt() > System.currentTimeMillis()) {
                    kept.add(cookie);
                }
            }
        }
        return kept;
    }
}
