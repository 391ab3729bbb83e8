/*
 * A live-stream player that uses its own layout and swaps the lock icon to match the lock state.
 * releaseResources gives up audio focus and clears the network module's receiver and listener.
 * cloneParams also copies the full-screen animation flag and the seek start point to the cloned
 * player.
 */
package sx.player.view;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.utils.NetInfoModule;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.lang.reflect.Field;

import sx.player.R;

public class LivePlayerView extends StandardGSYVideoPlayer {
    public LivePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LivePlayerView(Context context) {
        super(context);
    }

    /**
     * 释放音频焦点，并通过反射将网络监听的接收器和回调置为null
     */
    public void releaseResources() {
        // Gives up the focus that was requested with onAudioFocusChangeListener.
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        try {
            if (mNetInfoModule != null) {
                // The private fields are found by name. Any reflection failure, such as a missing
                // field, is printed and swallowed, so the method never throws for that reason.
                Field mReceiver = NetInfoModule.class.getDeclaredField("mConnectivityBroadcastReceiver");
                mReceiver.setAccessible(true);
                mReceiver.set(mNetInfoModule, null);
                Field mListenerField = NetInfoModule.class.getDeclaredField("mNetChangeListener");
                mListenerField.setAccessible(true);
                mListenerField.set(mNetInfoModule, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_live_player_layout;
    }

    @Override
    protected void lockTouchLogic() {
        super.lockTouchLogic();
        // Runs after the base logic has set mLockCurScreen: the unlock icon is shown while the
        // screen is locked, and the lock icon while it is unlocked.
        if (mLockCurScreen) mLockScreen.setImageResource(R.mipmap.icon_unlock);
        else mLockScreen.setImageResource(R.mipmap.icon_lock);
    }

    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        // The cast assumes both players are LivePlayerView instances.
        LivePlayerView sf = (LivePlayerView) from;
        LivePlayerView st = (LivePlayerView) to;
        st.mShowFullAnimation = sf.mShowFullAnimation;
        st.mSeekOnStart = sf.mSeekOnStart;
    }
}
