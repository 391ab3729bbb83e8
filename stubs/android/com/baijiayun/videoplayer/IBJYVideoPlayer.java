// Stand-in for the BaiJiaYun video player SDK (com.baijiayun.videoplayer, vendor SDK no registry here serves): only the members this app calls.
// A player that decodes nothing: it is ready once its replay room is entered (prepare), play, pause and
// stop change its state and tell the status listeners, and no playing time passes.
package com.baijiayun.videoplayer;

import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

import java.util.ArrayList;
import java.util.List;

public class IBJYVideoPlayer {
    private final List<OnPlayerStatusChangeListener> statusListeners = new ArrayList<>();
    private PlayerStatus status;
    private float playRate = 1f;

    IBJYVideoPlayer() {
    }

    public void setUserInfo(String userName, String userId) {
    }

    public void bindPlayerView(BJYPlayerView view) {
    }

    public void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener) {
        statusListeners.add(listener);
    }

    public void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener) {
    }

    /** Called by the replay room once it is entered. */
    public void prepare() {
        setStatus(PlayerStatus.STATE_INITIALIZED);
    }

    public boolean isPlaying() {
        return status == PlayerStatus.STATE_STARTED;
    }

    public void play() {
        setStatus(PlayerStatus.STATE_STARTED);
    }

    public void pause() {
        setStatus(PlayerStatus.STATE_PAUSED);
    }

    public void stop() {
        setStatus(PlayerStatus.STATE_STOPPED);
    }

    public void seek(int seconds) {
    }

    public float getPlayRate() {
        return playRate;
    }

    public void setPlayRate(float playRate) {
        this.playRate = playRate;
    }

    private void setStatus(PlayerStatus status) {
        this.status = status;
        for (OnPlayerStatusChangeListener l : new ArrayList<>(statusListeners)) l.onStatusChange(status);
    }
}
