// Stand-in for PersistentCookieJar (com.github.franmontiel:PersistentCookieJar v1.0.1), which no registry here serves: only what PersistentCookieJar needs.
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;
import okhttp3.Cookie;

public interface CookiePersistor {
    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);
}
