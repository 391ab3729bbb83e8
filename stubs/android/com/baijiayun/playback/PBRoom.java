// Stand-in for the BaiJiaYun playback SDK (com.baijiayun.playback, vendor SDK no registry here serves): only the members this app calls.
// A replay room, online (room, session, token) or from a finished download. Entering reports the launch
// steps and success on the main thread and then gets the bound player ready; its chat holds no messages
// (nothing is fetched).
package com.baijiayun.playback;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.playback.bean.models.imodels.IMessageModel;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.videoplayer.IBJYVideoPlayer;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

public class PBRoom {
    private final boolean offline;
    private final ChatVM chatVM = new ChatVM();
    private IBJYVideoPlayer player;

    public PBRoom(boolean offline) {
        this.offline = offline;
    }

    public boolean isPlaybackOffline() {
        return offline;
    }

    public void bindPlayer(IBJYVideoPlayer player) {
        this.player = player;
    }

    public ChatVM getChatVM() {
        return chatVM;
    }

    public void enterRoom(LPLaunchListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onLaunchSteps(1, 2));
        main.post(() -> listener.onLaunchSteps(2, 2));
        main.post(() -> {
            listener.onLaunchSuccess(this);
            if (player != null) player.prepare();
        });
    }

    public void quitRoom() {
        if (player != null) player.stop();
        player = null;
    }

    public static class ChatVM {
        public Map<String, String> getExpressions() {
            return Collections.emptyMap();
        }

        public Observable<List<IMessageModel>> getObservableOfNotifyDataChange() {
            return Observable.never();
        }
    }
}
