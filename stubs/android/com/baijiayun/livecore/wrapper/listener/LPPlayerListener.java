// Stand-in for the BaiJiaYun live SDK (com.baijiayun.livecore, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.livecore.wrapper.listener;

public interface LPPlayerListener {
    void onReadyToPlay(String type);

    void onPlayVideoSuccess(String videoPathOrUrl);

    void onPlayAudioSuccess(String audioPathOrUrl);

    void onPlayClose(String message);

    void onStreamConnectionChange(String isConnecting, boolean isConnected);
}
