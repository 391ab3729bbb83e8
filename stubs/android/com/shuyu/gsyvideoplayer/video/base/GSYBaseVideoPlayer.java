// Stand-in for GSYVideoPlayer 7.x (com.github.CarGuo.GSYVideoPlayer:gsyVideoPlayer-java, jitpack only), which no registry here serves: only the members this app calls.
// Full screen: a new player of the same class, given this one's settings (cloneParams), is laid over
// the activity's content under FULLSCREEN_ID and takes over the shared engine until it is left.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public abstract class GSYBaseVideoPlayer extends GSYVideoView {
    protected boolean mShowFullAnimation = true;
    protected View.OnClickListener mBackFromFullScreenListener;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ViewGroup content() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
        return ((Activity) context).findViewById(Window.ID_ANDROID_CONTENT);
    }

    public GSYVideoPlayer getFullWindowPlayer() {
        return content().findViewById(GSYVideoManager.FULLSCREEN_ID);
    }

    /** The full-screen player while there is one, else this. */
    public GSYVideoPlayer getCurrentPlayer() {
        GSYVideoPlayer full = getFullWindowPlayer();
        return full != null ? full : (GSYVideoPlayer) this;
    }

    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        ViewGroup content = content();
        View old = content.findViewById(GSYVideoManager.FULLSCREEN_ID);
        if (old != null) content.removeView(old);
        GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        full.setId(GSYVideoManager.FULLSCREEN_ID);
        cloneParams(this, full);
        content.addView(full, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        full.setViewShowState(full.mLockScreen, mNeedLockFull ? VISIBLE : GONE);
        if (full.mFullscreenButton != null && mShrinkImageRes != -1) full.mFullscreenButton.setImageResource(mShrinkImageRes);
        if (full.mBackButton != null) full.mBackButton.setOnClickListener(v -> {
            if (mBackFromFullScreenListener != null) mBackFromFullScreenListener.onClick(v);
            else onBackFullscreen();
        });
        getGSYVideoManager().setLastListener(this);
        getGSYVideoManager().setListener(full);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, full);
        return full;
    }

    /** Leaves full screen: the full player goes, and this one takes the engine and its state back. */
    @Override
    public void onBackFullscreen() {
        GSYVideoPlayer full = getFullWindowPlayer();
        if (full == null) return;
        content().removeView(full);
        getGSYVideoManager().setListener(this);
        getGSYVideoManager().setLastListener(null);
        setStateAndUi(full.getCurrentState());
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
    }

    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mVideoAllCallBack = from.mVideoAllCallBack;
        to.mGSYVideoProgressListener = from.mGSYVideoProgressListener;
        to.mBackFromFullScreenListener = from.mBackFromFullScreenListener;
        to.mReleaseWhenLossAudio = from.mReleaseWhenLossAudio;
        to.mNeedLockFull = from.mNeedLockFull;
        to.mShrinkImageRes = from.mShrinkImageRes;
        to.mEnlargeImageRes = from.mEnlargeImageRes;
        to.mSpeed = from.mSpeed;
        to.setUp(from.mUrl, false, null, from.mTitle);
        to.setStateAndUi(from.mCurrentState);
    }

    /** Turned to landscape: full screen; back to portrait: out of it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils, boolean hideActionBar, boolean hideStatusBar) {
        boolean full = getFullWindowPlayer() != null;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !full) startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && full) GSYVideoManager.backFromWindowFull(activity);
    }

    public void setBackFromFullScreenListener(View.OnClickListener listener) {
        mBackFromFullScreenListener = listener;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    // Options of sizing and turning with the device, which this stand-in does not do: accepted only.
    public void setAutoFullWithSize(boolean autoFullWithSize) {
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
    }
}
