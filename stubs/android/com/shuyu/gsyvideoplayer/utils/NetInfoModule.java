// Stand-in for GSYVideoPlayer 7.x (com.github.CarGuo.GSYVideoPlayer:gsyVideoPlayer-java, jitpack only), which no registry here serves: only the members this app calls.
// The network-state watcher; the app clears these two private fields by reflection. Nothing watches the network here.
package com.shuyu.gsyvideoplayer.utils;

import android.content.BroadcastReceiver;

public class NetInfoModule {
    private BroadcastReceiver mConnectivityBroadcastReceiver;
    private Object mNetChangeListener;
}
