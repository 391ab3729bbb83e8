// Stand-in for PersistentCookieJar (com.github.franmontiel:PersistentCookieJar v1.0.1), which no registry here serves: only the members this app calls.
// Keeps cookies in memory, one per identity (name, domain, path, secure, host-only); a newer cookie replaces the older.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import okhttp3.Cookie;

public class SetCookieCache implements CookieCache {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    @Override
    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            String key = cookie.name() + '|' + cookie.domain() + '|' + cookie.path()
                    + '|' + cookie.secure() + '|' + cookie.hostOnly();
            cookies.remove(key);
            cookies.put(key, cookie);
        }
    }

    @Override
    public Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }
}
