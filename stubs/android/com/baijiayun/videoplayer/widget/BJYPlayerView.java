// Stand-in for the BaiJiaYun video player SDK (com.baijiayun.videoplayer, vendor SDK no registry here serves): only the members this app calls.
// The replay's video surface: a plain frame here.
package com.baijiayun.videoplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BJYPlayerView extends FrameLayout {
    public BJYPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
