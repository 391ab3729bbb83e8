// Stand-in for GSYVideoPlayer 7.x (com.github.CarGuo.GSYVideoPlayer:gsyVideoPlayer-java, jitpack only), which no registry here serves: only the members this app calls.
// What the shared engine (GSYVideoManager) tells the player view that holds it.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYMediaPlayerListener {
    void onPrepared();

    void onAutoCompletion();

    void onBackFullscreen();
}
