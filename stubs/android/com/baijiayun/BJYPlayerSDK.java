// Stand-in for the BaiJiaYun video player SDK (com.baijiayun.BJYPlayerSDK, vendor SDK no registry here serves): only the members this app calls.
// Its set-up keeps nothing; the replay rooms it makes are plain PBRoom stand-ins.
package com.baijiayun;

import android.content.Context;

import com.baijiayun.download.DownloadModel;
import com.baijiayun.playback.PBRoom;

public class BJYPlayerSDK {
    public static PBRoom newPlaybackRoom(Context context, long roomId, long sessionId, String token) {
        return new PBRoom(false);
    }

    /** A replay room from a finished download: its video and its signal (slides and chat) files. */
    public static PBRoom newPlaybackRoom(Context context, DownloadModel video, DownloadModel signal) {
        return new PBRoom(true);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setDisableBJYMediaPlayer(boolean disable) {
            return this;
        }

        public Builder setDevelopMode(boolean developMode) {
            return this;
        }

        public Builder setEncrypt(boolean encrypt) {
            return this;
        }

        public void build() {
        }
    }
}
