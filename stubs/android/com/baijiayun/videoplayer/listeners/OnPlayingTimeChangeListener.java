// Stand-in for the BaiJiaYun video player SDK (com.baijiayun.videoplayer, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.videoplayer.listeners;

public interface OnPlayingTimeChangeListener {
    void onPlayingTimeChange(int currentSeconds, int totalSeconds);
}
