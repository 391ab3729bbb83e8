// Stand-in for the BaiJiaYun video player SDK (com.baijiayun.videoplayer, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.videoplayer.player;

public enum PlayerStatus {
    STATE_ERROR,
    STATE_INITIALIZED,
    STATE_STARTED,
    STATE_PAUSED,
    STATE_STOPPED,
    STATE_PLAYBACK_COMPLETED
}
