// Stand-in for Toaster (com.github.getActivity:Toaster 12.x), which no registry here serves: only the members this app calls.
// show() puts up an android.widget.Toast on the main thread, with the gravity given to setGravity.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public final class Toaster {
    private static Application sApplication;
    private static int sGravity;
    private static int sXOffset;
    private static int sYOffset;

    private Toaster() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        sGravity = gravity;
        sXOffset = xOffset;
        sYOffset = yOffset;
    }

    /** Empty text shows nothing. */
    public static void show(CharSequence text) {
        if (sApplication == null) throw new IllegalStateException("Toaster has not been initialized");
        if (TextUtils.isEmpty(text)) return;
        Runnable showToast = () -> {
            Toast toast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
            if (sGravity != 0) toast.setGravity(sGravity, sXOffset, sYOffset);
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) showToast.run();
        else new Handler(Looper.getMainLooper()).post(showToast);
    }
}
