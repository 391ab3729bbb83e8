// Stand-in for the BaiJiaYun live UI base kit (com.baijiayun.liveuibase, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.liveuibase.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

public class DisplayUtils {
    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }
}
