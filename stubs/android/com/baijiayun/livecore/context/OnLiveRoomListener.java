// Stand-in for the BaiJiaYun live SDK (com.baijiayun.livecore, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.livecore.context;

public interface OnLiveRoomListener {
    void onError(LPError error);
}
