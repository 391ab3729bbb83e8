// Stand-in for the BaiJiaYun video player SDK (com.baijiayun.videoplayer, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.videoplayer.listeners;

import com.baijiayun.videoplayer.player.PlayerStatus;

public interface OnPlayerStatusChangeListener {
    void onStatusChange(PlayerStatus status);
}
