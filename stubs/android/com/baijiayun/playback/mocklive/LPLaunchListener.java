// Stand-in for the BaiJiaYun playback SDK (com.baijiayun.playback, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.playback.mocklive;

import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.context.LPError;

public interface LPLaunchListener {
    void onLaunchError(LPError error);

    void onLaunchSteps(int step, int totalSteps);

    void onLaunchSuccess(PBRoom room);
}
