/*
 * Adds a free-preview limit to the video player: once the position reaches freeDuration, playback
 * is stopped and an end panel is shown. The panel's back and enter buttons report to a
 * FreeVideoCompletedListener. The limit is checked both as the seek bar's progress changes and
 * when the user releases the seek bar. A blocked start button is routed to startButtonLogic.
 * freeDuration and the listener are copied in cloneParams, so a cloned player keeps the same
 * limit.
 */
package sx.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import sx.player.R;

import listener.FreeVideoCompletedListener;

public class FreeVideoPlayerView extends VideoPlayerView {

    /**
     * May be null; every callback checks it first.
     */
    protected FreeVideoCompletedListener completedListener;

    /**
     * Looked up in init and made visible when the limit is reached; nothing in this class hides it
     * again.
     */
    public View endContainer;

    /**
     * Zero or a negative value turns the limit off. It is compared with
     * getCurrentPositionWhenPlaying and with positions scaled from getDuration, so it uses their
     * unit.
     */
    public int freeDuration = 0;

    public FreeVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreeVideoPlayerView(Context context) {
        super(context);
    }

    @Override public int getLayoutId() {
        return R.layout.video_free_player_layout;
    }

    /**
     * The cast assumes both players are FreeVideoPlayerView instances.
     */
    @Override protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        FreeVideoPlayerView sf = (FreeVideoPlayerView) from;
        FreeVideoPlayerView st = (FreeVideoPlayerView) to;
        st.freeDuration = sf.freeDuration;
        st.completedListener = sf.completedListener;
    }

    @Override protected void init(Context context) {
        super.init(context);
        // The layout must contain end_container, end_back and end_enter, or the next lines call
        // methods on null.
        endContainer = findViewById(R.id.end_container);
        View back = endContainer.findViewById(R.id.end_back);
        View enter = endContainer.findViewById(R.id.end_enter);
        // The back button goes to onEndBack and the enter button to onEndEnter, through the two
        // private handlers below.
        back.setOnClickListener(v -> onMoreClicked(v));
        enter.setOnClickListener(v -> onDownloadClicked(v));
    }



    private void onDownloadClicked(View v) {
        if (completedListener != null) {
            completedListener.onEndEnter();
        }
    }

    private void onMoreClicked(View v) {
        if (completedListener != null) {
            completedListener.onEndBack();
        }
    }


    /**
     * 试看限制
     */
    @Override
    protected void clickStartIcon() {
        // Start is blocked only when a limit is set, the player is idle, in error or paused, and
        // the position is already at or past the limit. Otherwise the normal start path runs.
        if (freeDuration > 0
                && (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR ||
                    mCurrentState == CURRENT_STATE_PAUSE)
                && getCurrentPositionWhenPlaying() >= freeDuration) {
            startButtonLogic();
            return;
        }
        super.clickStartIcon();
    }

    /**
     * 试看限制
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        if (freeDuration > 0) {
            // Progress is a percentage of the duration. For example, progress 50 with duration
            // 200000 gives pos 100000, which passes a freeDuration of 60000.
            int pos = progress * getDuration() / 100;
            if (mCurrentState == CURRENT_STATE_PLAYING && pos >= freeDuration) {
                // Calls the base start handler, not the overridden one, so the limit check above
                // does not block it; this stops playback while the player is playing.
                super.clickStartIcon();
                endContainer.setVisibility(View.VISIBLE);
                if (completedListener != null) {
                    completedListener.onFreeVideoCompleted();
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        if (freeDuration > 0) {
            // Same check as onProgressChanged, but it uses the position where the user let go of
            // the seek bar.
            int pos = seekBar.getProgress() * getDuration() / 100;
            if (mCurrentState == CURRENT_STATE_PLAYING && pos >= freeDuration) {
                super.clickStartIcon();
                endContainer.setVisibility(View.VISIBLE);
                if (completedListener != null) {
                    completedListener.onFreeVideoCompleted();
                }
            }
        }
    }

    public void setFreeVideoCompletedListener(FreeVideoCompletedListener listener){
        this.completedListener = listener;
    }
}
