// Stand-in for GSYVideoPlayer 7.x (com.github.CarGuo.GSYVideoPlayer:gsyVideoPlayer-java, jitpack only), which no registry here serves: only the members this app calls.
// The player view: inflates getLayoutId() and finds the library's control ids in it, plays its url
// through the shared GSYVideoManager, keeps the state (normal, preparing, playing, pause, complete,
// error), and while playing ticks the progress bar, the times and the progress listener.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.NetInfoModule;

import java.io.File;
import java.util.Locale;

public abstract class GSYVideoView extends FrameLayout implements GSYMediaPlayerListener, SeekBar.OnSeekBarChangeListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = -1;
    protected long mSeekOnStart = -1;
    protected float mSpeed = 1f;
    protected String mUrl;
    protected String mTitle;
    protected boolean mReleaseWhenLossAudio = true;
    protected boolean mNeedLockFull;
    protected boolean mLockCurScreen;
    protected int mShrinkImageRes = -1;
    protected int mEnlargeImageRes = -1;
    protected AudioManager mAudioManager;
    protected NetInfoModule mNetInfoModule;
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYVideoProgressListener mGSYVideoProgressListener;
    protected View mStartButton;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected ImageView mLockScreen;
    protected TextView mTitleTextView;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected SeekBar mProgressBar;

    protected AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = focusChange -> {
        // Only a lasting loss of focus is handled here; the library also pauses on a transient
        // loss (AUDIOFOCUS_LOSS_TRANSIENT), which this stub ignores.
        if (focusChange != AudioManager.AUDIOFOCUS_LOSS) return;
        if (mReleaseWhenLossAudio) release();
        else onVideoPause();
    };

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState != CURRENT_STATE_PLAYING || getGSYVideoManager().listener() != GSYVideoView.this) return;
            setTextAndProgress();
            mHandler.postDelayed(this, 300);
        }
    };

    public GSYVideoView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    protected void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        mStartButton = findViewById(R.id.start);
        mBackButton = findViewById(R.id.back);
        mFullscreenButton = findViewById(R.id.fullscreen);
        mLockScreen = findViewById(R.id.lock_screen);
        mTitleTextView = findViewById(R.id.title);
        mCurrentTimeTextView = findViewById(R.id.current);
        mTotalTimeTextView = findViewById(R.id.total);
        mProgressBar = findViewById(R.id.progress);
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (mStartButton != null) mStartButton.setOnClickListener(v -> clickStartIcon());
        if (mProgressBar != null) mProgressBar.setOnSeekBarChangeListener(this);
        if (mLockScreen != null) mLockScreen.setOnClickListener(v -> lockTouchLogic());
        setViewShowState(mLockScreen, GONE);
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mUrl = url;
        mTitle = title;
        if (mTitleTextView != null) mTitleTextView.setText(title);
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void startPlayLogic() {
        if (mVideoAllCallBack != null) mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        prepareVideo();
    }

    protected void prepareVideo() {
        getGSYVideoManager().setListener(this);
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        getGSYVideoManager().prepare(mUrl);
        setStateAndUi(CURRENT_STATE_PREPAREING);
    }

    @Override
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;
        getGSYVideoManager().start();
        getGSYVideoManager().setSpeed(mSpeed);
        if (mSeekOnStart > 0) {
            getGSYVideoManager().seekTo(mSeekOnStart);
            mSeekOnStart = 0;
        }
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
    }

    @Override
    public void onAutoCompletion() {
        setTextAndProgress();
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
    }

    @Override
    public void onBackFullscreen() {
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        mHandler.removeCallbacks(mProgressTask);
        if (state == CURRENT_STATE_PLAYING) mHandler.postDelayed(mProgressTask, 300);
        if (state == CURRENT_STATE_PREPAREING) changeUiToPreparingShow();
        else setViewShowState(mStartButton, VISIBLE);
        updateStartImage();
    }

    protected void changeUiToPreparingShow() {
        setViewShowState(mStartButton, INVISIBLE);
    }

    /**
     * Empty in this stub, so the start button keeps one image in every state; the library's
     * standard player changes it to show play, pause or error.
     */
    protected void updateStartImage() {
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    /**
     * Only the flag flips here; the library also swaps the lock button's image when it is pressed.
     */
    protected void lockTouchLogic() {
        mLockCurScreen = !mLockCurScreen;
    }

    /** The start button: start, pause, resume, or start again. */
    protected void clickStartIcon() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            getGSYVideoManager().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStop(mUrl, mTitle, this);
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            if (mVideoAllCallBack != null) mVideoAllCallBack.onClickResume(mUrl, mTitle, this);
            getGSYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
            startButtonLogic();
        }
    }

    protected void startButtonLogic() {
        if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStartIcon(mUrl, mTitle, this);
        prepareVideo();
    }

    private void setTextAndProgress() {
        int position = getCurrentPositionWhenPlaying();
        int duration = getDuration();
        int progress = duration > 0 ? (int) (position * 100L / duration) : 0;
        if (mProgressBar != null) mProgressBar.setProgress(progress);
        if (mCurrentTimeTextView != null) mCurrentTimeTextView.setText(time(position));
        if (mTotalTimeTextView != null) mTotalTimeTextView.setText(time(duration));
        // The buffered percent is always 0 in this stub, since nothing buffers; the library
        // reports the engine's real buffered percent here.
        if (mGSYVideoProgressListener != null) mGSYVideoProgressListener.onProgress(progress, 0, position, duration);
    }

    private static String time(int ms) {
        int s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Empty in this stub, so the 300 ms ticks keep moving the progress bar while the user drags
     * it; the library stops those updates until the drag ends.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /** A drag of the progress bar seeks there. */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mCurrentState != CURRENT_STATE_PLAYING && mCurrentState != CURRENT_STATE_PAUSE) return;
        getGSYVideoManager().seekTo(seekBar.getProgress() * (long) getDuration() / 100);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onClickSeekbar(mUrl, mTitle, this);
    }

    public int getCurrentPositionWhenPlaying() {
        if (mCurrentState != CURRENT_STATE_PLAYING && mCurrentState != CURRENT_STATE_PAUSE) return 0;
        return (int) getGSYVideoManager().getCurrentPosition();
    }

    public int getDuration() {
        return (int) getGSYVideoManager().getDuration();
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public void onVideoPause() {
        if (mCurrentState != CURRENT_STATE_PLAYING) return;
        getGSYVideoManager().pause();
        setStateAndUi(CURRENT_STATE_PAUSE);
    }

    public void onVideoResume(boolean seek) {
        if (mCurrentState != CURRENT_STATE_PAUSE) return;
        getGSYVideoManager().start();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    /** Stops the engine if this view holds it. */
    public void release() {
        if (getGSYVideoManager().listener() == this) GSYVideoManager.releaseAllVideos();
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (getGSYVideoManager().listener() == this) getGSYVideoManager().setSpeed(speed);
    }

    /** Seeks the engine if this view holds it. */
    public void seekTo(long position) {
        if (getGSYVideoManager().listener() == this) getGSYVideoManager().seekTo(position);
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mGSYVideoProgressListener = listener;
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        mReleaseWhenLossAudio = releaseWhenLossAudio;
    }

    /** The lock button shows in full screen only when this is set. */
    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setShrinkImageRes(int shrinkImageRes) {
        mShrinkImageRes = shrinkImageRes;
    }

    public void setEnlargeImageRes(int enlargeImageRes) {
        mEnlargeImageRes = enlargeImageRes;
        if (mFullscreenButton != null) mFullscreenButton.setImageResource(enlargeImageRes);
    }

    // Options of tips, gestures and control hiding, which this stand-in does not show: accepted only.
    public void setNeedShowWifiTip(boolean needShowWifiTip) {
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    public void setIsTouchWigetFull(boolean isTouchWigetFull) {
    }

    public void setDismissControlTime(int dismissControlTime) {
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }
}
