// Stand-in for PersistentCookieJar (com.github.franmontiel:PersistentCookieJar v1.0.1), which no registry here serves: only what PersistentCookieJar needs.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;
import okhttp3.Cookie;

/** The iterator supports remove(). */
public interface CookieCache extends Iterable<Cookie> {
    /** A cookie replaces any held one with the same name, domain, path, secure and host-only flags. */
    void addAll(Collection<Cookie> cookies);
}
