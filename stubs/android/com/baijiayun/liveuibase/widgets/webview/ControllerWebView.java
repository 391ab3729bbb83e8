// Stand-in for the BaiJiaYun live UI base kit (com.baijiayun.liveuibase, vendor SDK no registry here serves): only the members this app calls.
// A page with a close bar; the page itself is not loaded here.
package com.baijiayun.liveuibase.widgets.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ControllerWebView extends FrameLayout {
    public interface OnOptListener {
        void onClose();
    }

    public ControllerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No page is shown here, so the close bar is never used. */
    public void setOnOptListener(OnOptListener listener) {
    }
}
