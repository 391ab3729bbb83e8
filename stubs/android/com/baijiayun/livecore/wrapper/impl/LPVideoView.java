// Stand-in for the BaiJiaYun live SDK (com.baijiayun.livecore, vendor SDK no registry here serves): only the members this app calls.
// The live video's surface: a plain frame here.
package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LPVideoView extends FrameLayout {
    public LPVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
