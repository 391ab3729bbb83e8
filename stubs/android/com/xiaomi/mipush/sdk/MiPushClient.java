// Stand-in for the Xiaomi MiPush SDK client (vendor jar, never on a registry), a push service that cannot run here: only the members this app calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    /** No push service here: registers nothing and calls nothing back. */
    public static void registerPush(Context context, String appID, String appToken) {
    }
}
