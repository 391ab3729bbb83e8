/*
 * Extends the standard video player with a playback speed menu, optional download and full-screen
 * buttons, a logo label and custom start or pause icons. The more and download buttons report to a
 * VideoPlayerListener. Each show flag is stored even when its view is missing, and cloneParams
 * applies the flags again through the setters, so a cloned player shows the same buttons.
 * releaseResources gives up audio focus and clears the network module's fields by reflection.
 */
package sx.player.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.utils.NetInfoModule;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;

import sx.control.ListPopupWindow;
import sx.player.R;

import listener.VideoPlayerListener;

public class VideoPlayerView extends StandardGSYVideoPlayer {

    /**
     * May be null; both click handlers check it first.
     */
    public VideoPlayerListener playerListener = null;

    protected TextView speedView, logoView;
    protected ImageView downloadView;

    /**
     * 0 means no speed has been picked, so setIsShowSpeedBtn leaves the speed label as it is.
     */
    protected float speed = 0;
    /**
     * Each label must parse as a float once "x" is removed, because applySpeed relies on that.
     */
    protected final String[] speedOptions = {"1.0x", "1.25x", "1.5x", "2.0x"};

    protected boolean showSpeedBtn = false;
    protected boolean showDownloadBtn = false;
    protected boolean showFullBtn = true;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_player_layout;
    }

    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        VideoPlayerView sf = (VideoPlayerView) from;
        VideoPlayerView st = (VideoPlayerView) to;
        st.mShowFullAnimation = sf.mShowFullAnimation;
        st.speed = sf.speed;
        st.setIsShowSpeedBtn(sf.showSpeedBtn);
        st.setIsShowDownloadBtn(sf.showDownloadBtn);
        st.setIsShowFullBtn(sf.showFullBtn);
        // setLogoText ignores empty text, so an empty source logo leaves the target's logo
        // unchanged.
        st.setLogoText(sf.logoView.getText());
        st.playerListener = sf.playerListener;
        st.mSeekOnStart = sf.mSeekOnStart;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        speedView = findViewById(R.id.speed);
        logoView = findViewById(R.id.logo);
        downloadView = findViewById(R.id.download);

        View moreView = findViewById(R.id.more);
        // The layout may lack the more and download views, so a listener is only attached when the
        // view exists.
        if (moreView != null) {
            moreView.setOnClickListener(this::onMoreClicked);
        }

        if (downloadView != null) {
            downloadView.setOnClickListener(this::onDownloadClicked);
        }
    }

    private void onMoreClicked(View v) {
        if (playerListener != null) {
            playerListener.onMoreClick();
        }
    }

    private void onDownloadClicked(View v) {
        if (playerListener != null) {
            playerListener.onDownloadClick();
        }
    }

    public void setIsShowSpeedBtn(boolean isShowSpeed) {
        this.showSpeedBtn = isShowSpeed;
        if (speedView != null) {
            if (isShowSpeed) {
                if (speed > 0) {
                    // The float is formatted back into a label, for example 1.25f gives "1.25x"
                    // and 2.0f gives "2.0x".
                    speedView.setText(String.format("%sx", speed));
                }
                if (mTotalTimeTextView != null) {
                    // While the speed button is shown, the total-time text is hidden; hiding the
                    // button shows the total time again.
                    mTotalTimeTextView.setVisibility(GONE);
                }
                speedView.setVisibility(VISIBLE);
                speedView.setOnClickListener(v -> showSpeedMenu(v));
            }
            else {
                speedView.setVisibility(GONE);
                if (mTotalTimeTextView != null) {
                    mTotalTimeTextView.setVisibility(VISIBLE);
                }
            }
        }
    }

    public boolean getIsShowSpeedBtn() {
        return showSpeedBtn;
    }

    public void setIsShowDownloadBtn(boolean isShowDownload) {
        this.showDownloadBtn = isShowDownload;
        if (downloadView != null) {
            downloadView.setVisibility(isShowDownload ? VISIBLE : GONE);
        }
    }

    public boolean getIsShowDownloadBtn() {
        return showDownloadBtn;
    }

    public void setIsShowFullBtn(boolean isShowFull) {
        this.showFullBtn = isShowFull;
        if (mFullscreenButton != null) {
            mFullscreenButton.setVisibility(isShowFull ? VISIBLE : GONE);
        }
    }

    public boolean getIsShowFullBtn() {
        return showFullBtn;
    }

    public void setLogoText(CharSequence logo) {
        // Null or empty text does not hide the logo; it keeps whatever visibility and text it had
        // before.
        if (!TextUtils.isEmpty(logo)) {
            logoView.setVisibility(VISIBLE);
            logoView.setText(logo);
        }
    }

    public CharSequence getLogoText() {
        return logoView.getText();
    }

    @Override
    protected void updateStartImage() {
        super.updateStartImage();
        // Icons are only changed when the start button is an ImageView; the error state and all
        // states other than playing get the start icon.
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.mipmap.icon_player_stop);
            }
            else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.mipmap.icon_player_start);
            }
            else {
                imageView.setImageResource(R.mipmap.icon_player_start);
            }
        }
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        // Keeps the start button visible while the video is preparing.
        setViewShowState(mStartButton, VISIBLE);
    }

    private void showSpeedMenu(View anchor) {
        new ListPopupWindow(getContext())
                .setItems(Arrays.asList(speedOptions))
                .setOnItemSelectedListener(this::applySpeed)
                .show(anchor);
    }

    private void applySpeed(String text) {
        speedView.setText(text);
        // For "1.25x" the stored speed becomes 1.25f, and that value is passed to setSpeed.
        speed = Float.parseFloat(text.replace("x", ""));
        setSpeed(speed);
    }

    /**
     * 释放音频焦点，并通过反射将网络监听的接收器和回调置为null
     */
    public void releaseResources() {
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        try {
            if (mNetInfoModule != null) {
                // Any failure, such as a missing field, is caught and printed, so the audio focus
                // released above stays released.
                Field mReceiverField = NetInfoModule.class.getDeclaredField("mConnectivityBroadcastReceiver");
                mReceiverField.setAccessible(true);
                mReceiverField.set(mNetInfoModule, null);
                Field mListenerField = NetInfoModule.class.getDeclaredField("mNetChangeListener");
                mListenerField.setAccessible(true);
                mListenerField.set(mNetInfoModule, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
