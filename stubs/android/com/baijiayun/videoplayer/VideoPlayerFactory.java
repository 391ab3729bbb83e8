// Stand-in for the BaiJiaYun video player SDK (com.baijiayun.videoplayer, vendor SDK no registry here serves): only the members this app calls.
package com.baijiayun.videoplayer;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

public class VideoPlayerFactory {
    public static class Builder {
        public Builder setContext(Context context) {
            return this;
        }

        public Builder setSupportBackgroundAudio(boolean support) {
            return this;
        }

        public Builder setSupportBreakPointPlay(boolean support) {
            return this;
        }

        public Builder setSupportLooping(boolean support) {
            return this;
        }

        public Builder setLifecycle(Lifecycle lifecycle) {
            return this;
        }

        public IBJYVideoPlayer build() {
            return new IBJYVideoPlayer();
        }
    }
}
