// Stand-in for MMKV (com.tencent:mmkv 1.2.x), whose native library cannot load on the JVM: only the members this app calls.
// Each MMKV id is kept persistently in the platform SharedPreferences named "mmkv_<id>".
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static Context appContext;
    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Returns the root directory, as the real one does; the data itself lives in SharedPreferences. */
    public static String initialize(Context context, String rootDir) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        return rootDir;
    }

    public static MMKV mmkvWithID(String mmapID) {
        if (appContext == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        return new MMKV(appContext.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE));
    }

    /** A null value removes the key, as in MMKV. */
    public boolean encode(String key, String value) {
        prefs.edit().putString(key, value).apply();
        return true;
    }

    public boolean encode(String key, int value) {
        prefs.edit().putInt(key, value).apply();
        return true;
    }

    public boolean encode(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
        return true;
    }

    public String decodeString(String key) {
        return prefs.getString(key, null);
    }

    public int decodeInt(String key) {
        return prefs.getInt(key, 0);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
