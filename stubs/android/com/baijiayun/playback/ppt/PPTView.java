// Stand-in for the BaiJiaYun playback SDK (com.baijiayun.playback, vendor SDK no registry here serves): only the members this app calls.
// The replay's slides: a plain frame here.
package com.baijiayun.playback.ppt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.playback.PBRoom;

public class PPTView extends FrameLayout {
    public PPTView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachRoom(PBRoom room) {
    }

    public void destroy() {
    }
}
