// Stand-in for GSYVideoPlayer 7.x (com.github.CarGuo.GSYVideoPlayer:gsyVideoPlayer-java, jitpack only), which no registry here serves: only the members this app calls.
// Keeps the playback kernel chosen for the process; the stand-in engine plays alike for every kernel.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<?> sPlayManager;

    public static void setPlayManager(Class<?> playManager) {
        sPlayManager = playManager;
    }
}
