// Stand-in for the BaiJiaYun live SDK (com.baijiayun.livecore, vendor SDK no registry here serves): only the members this app calls.
// Entering a room reports the launch steps and success to the listener on the main thread; nothing is fetched.
package com.baijiayun.livecore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;

public class LiveSDK {
    public static String customEnvironmentPrefix;

    public static LiveRoom enterRoom(Context context, LPSignEnterRoomModel model, LPLaunchListener listener) {
        LiveRoom room = new LiveRoom(model);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onLaunchSteps(1, 2));
        main.post(() -> listener.onLaunchSteps(2, 2));
        main.post(() -> listener.onLaunchSuccess(room));
        return room;
    }
}
