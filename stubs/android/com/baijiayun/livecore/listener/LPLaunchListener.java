// Stand-in for the BaiJiaYun live SDK (com.baijiayun.livecore, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.livecore.listener;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;

public interface LPLaunchListener {
    void onLaunchError(LPError error);

    void onLaunchSteps(int step, int totalSteps);

    void onLaunchSuccess(LiveRoom liveRoom);
}
