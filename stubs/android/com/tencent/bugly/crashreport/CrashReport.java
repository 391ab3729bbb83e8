// Stand-in for Bugly CrashReport (com.tencent.bugly:crashreport 4.x), a crash-reporting service that cannot run here: only the members this app calls.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    /** No crash reporting service here: does nothing. */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
