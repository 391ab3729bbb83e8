// Stand-in for the BaiJiaYun live SDK (com.baijiayun.livecore, vendor SDK no registry here serves): only the members this app calls.
// Plays no stream: a video asked for goes to its view, which stays blank.
package com.baijiayun.livecore.wrapper;

import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;

import java.util.ArrayList;
import java.util.List;

public class LPPlayer {
    private final List<LPPlayerListener> listeners = new ArrayList<>();

    public void addPlayerListener(LPPlayerListener listener) {
        listeners.add(listener);
    }

    public void playVideo(String mediaId, LPVideoView view) {
        for (LPPlayerListener l : listeners) l.onPlayVideoSuccess(mediaId);
    }

    public void playAVClose(String mediaId) {
    }

    public void release() {
        listeners.clear();
    }
}
