/*
 * Relays each RtcListener callback it overrides onto the thread of a given Handler's Looper, so
 * the wrapped listener is only invoked there. Every override captures its arguments as final
 * values, posts a Runnable that forwards the same arguments unchanged, and returns at once without
 * waiting. In all but the volume callback, that Runnable also logs the event. The Handler and
 * listener are set once in the constructor and shared by all callbacks; when either is null,
 * events are dropped. Callbacks posted from one thread reach the listener in the order they were
 * posted.
 */
package app.jaltavia.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import brtc.api.RtcListener;
import brtc.api.VolumeInfo;

import com.baijiayun.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.jaltavia.sdk.BRTCDef;

import stats.RtcStats;

public class MainThreadEventHandler implements RtcListener {
    /**
     * Exactly 23 characters, the longest log tag that older Android releases accept.
     */
    private static String TAG = "MainThreadProxyEventHan";
    /**
     * Target Handler; each forwarded callback runs on the thread whose Looper this Handler is
     * bound to.
     */
    private Handler mainHandler ;
    /**
     * Wrapped listener; it is never reassigned in this class, so a null passed to the constructor
     * disables every callback.
     */
    private RtcListener listener;


    /**
     * Neither argument is checked here; passing null does not fail now, but it makes each callback
     * a no-op, and only two of them log that.
     */
    public MainThreadEventHandler(Handler mainHandler, RtcListener rtcListener) {
        this.mainHandler = mainHandler;
        this.listener = rtcListener;
    }

    @Override
    public void onConnectionLost() {
        // Guard repeated in each callback: the event is queued only when there is both a Handler
        // to post to and a listener to receive it, otherwise it is discarded.
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Logging runs on the Handler thread right before delivery, so its timestamp
                    // marks when the listener was called, which may lag behind when the engine
                    // raised the event.
                    LogUtil.d(TAG, "onConnectionLost");
                    listener.onConnectionLost();
                }
            });
        }
    }

    @Override
    public void onConnectionRecovery() {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "onConnectionRecovery");
                    listener.onConnectionRecovery();
                }
            });
        }
    }

    @Override
    public void onEnterRoom(final long result) {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "onEnterRoom: result-" + result);
                    listener.onEnterRoom(result);
                }
            });
        }
    }

    @Override
    public void onError(final int errorCode, final String errorMsg, final Bundle extras) {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the code is logged, at error level; errorMsg and extras reach the
                    // listener alone.
                    LogUtil.e(TAG, "onError: errorCode-" + errorCode);
                    listener.onError(errorCode, errorMsg, extras);
                }
            });
        }
    }

    @Override
    public void onExitRoom(final int reason) {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i(TAG, "onLeaveRoom: reason-" + reason);
                    listener.onExitRoom(reason);
                }
            });
        }
    }

    @Override
    public void onFirstAudioFrame(final String userId) {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "onFirstAudioFrame: uid-" + userId);
                    listener.onFirstAudioFrame(userId);
                }
            });
        }
    }

    @Override
    public void onFirstVideoFrame(final String userId, final int streamType, final int width, final int height) {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "onFirstVideoFrame: uid-" + userId + ", width-" + width + ", height-" + height);
                    listener.onFirstVideoFrame(userId, streamType, width, height);
                }
            });
        }else {
            // Unlike most callbacks, a dropped first-video-frame event is reported at error level,
            // together with which of the two references was null.
            LogUtil.e(TAG, "onFirstVideoFrame mainHandler: "+mainHandler  + " listener: "+ listener);
        }
    }

    @Override
    public void onRecvCustomCmdMsg(final String userId, final int cmdID, final int seq, final byte[] msg) {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Arrays.toString prints every byte of msg, so the log line grows with the
                    // payload; the array itself is forwarded as the same instance.
                    LogUtil.d(TAG, "onRecvSEIMsg: userId-" + userId + ", data-" + Arrays.toString(msg));
                    listener.onRecvCustomCmdMsg(userId, cmdID, seq, msg);
                }
            });
        }
    }

    @Override
    public void onRecvSEIMsg(final String userId, final byte[] data) {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Same full-array logging as for custom commands above.
                    LogUtil.d(TAG, "onRecvSEIMsg: userId-" + userId + ", data-" + Arrays.toString(data));
                    listener.onRecvSEIMsg(userId, data);
                }
            });
        }
    }

    @Override
    public void onRemoteUserEnterRoom(final String userId) {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "onRemoteUserEnterRoom: uid-" + userId);
                    listener.onRemoteUserEnterRoom(userId);
                }
            });
        }
    }

    @Override
    public void onRemoteUserLeaveRoom(final String userId, final int reason) {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "onUserLeave: userId-" + userId + ", reason-" + reason);
                    listener.onRemoteUserLeaveRoom(userId, reason);
                }
            });
        } else {
            // As with onFirstVideoFrame, a dropped leave event is logged at error level.
            LogUtil.e(TAG, "onRemoteUserLeaveRoom mainHandler: "+mainHandler  + " listener: "+ listener);
        }
    }

    @Override
    public void onScreenCapturePaused() {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "onScreenCapturePaused()");
                    listener.onScreenCapturePaused();
                }
            });
        }
    }

    @Override
    public void onScreenCaptureResumed() {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "onScreenCaptureResumed()");
                    listener.onScreenCaptureResumed();
                }
            });
        }
    }

    @Override
    public void onScreenCaptureStarted() {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "onScreenCaptureStarted()");
                    listener.onScreenCaptureStarted();
                }
            });
        }
    }

    @Override
    public void onScreenCaptureStoped(final int reason) {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "onScreenCaptureStopped: reason-" + reason);
                    // The listener method name is the one RtcListener declares and must match it
                    // exactly for the override to compile; only the log text is spelled
                    // differently.
                    listener.onScreenCaptureStoped(reason);
                }
            });
        }
    }

    @Override
    public void onSendFirstLocalAudioFrame() {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "onSendFirstLocalAudioFrame");
                    listener.onSendFirstLocalAudioFrame();
                }
            });
        }
    }

    @Override
    public void onSendFirstLocalVideoFrame(final int streamType) {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "onSendFirstLocalVideoFrame: streamType-" + streamType);
                    listener.onSendFirstLocalVideoFrame(streamType);
                }
            });
        }
    }

    @Override
    public void onStatistics(final RtcStats stats) {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Uses android.util.Log at verbose level instead of LogUtil, so each stats
                    // object's toString output goes straight to logcat.
                    Log.v(TAG, stats.toString());
                    listener.onStatistics(stats);
                }
            });
        }
    }

    @Override
    public void onStreamConnectionChange(final String userId, final BRTCDef.BRTCStreamState state) {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // String.valueOf shows a null state as the text null.
                    LogUtil.d(TAG, "onStreamConnectionChange: userId-" + userId + ", state-" + String.valueOf(state));
                    listener.onStreamConnectionChange(userId, state);
                }
            });
        }
    }

    @Override
    public void onTryToReconnect() {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "onTryToReconnect");
                    listener.onTryToReconnect();
                }
            });
        }
    }

    @Override
    public void onUserAudioAvailable(final String userId, final boolean available) {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "onUserAudioAvailable: uid-" + userId + ", available-" + available);
                    listener.onUserAudioAvailable(userId, available);
                }
            });
        }
    }

    @Override
    public void onUserSubStreamAvailable(final String userId, final boolean available) {
        if (mainHandler != null && listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "onUserSubStreamAvailable: uid-" + userId + ", available-" + available);
                    listener.onUserSubStreamAvailable(userId, available);
                }
            });
        }
    }

    @Override
    public void onUserVideoAvailable(final String userId, final boolean available) {
        if(mainHandler!=null && listener!=null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the Handler thread at delivery time, in addition to the
                    // check made when the Runnable was posted.
                    if(listener != null){
                        LogUtil.d(TAG, "onUserVideoAvailable, uid:" + userId + ", available:" + available);
                        listener.onUserVideoAvailable(userId,available);
                    }
                }
            });
        }
    }

    @Override
    public void onUserVoiceVolume(final ArrayList<VolumeInfo> volumes, final int totalVolume) {
        if(mainHandler!=null && listener!=null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Forwarded without any log line, unlike the other callbacks; the volumes list
                    // is passed on as the same instance, with no copy.
                    listener.onUserVoiceVolume(volumes,totalVolume);
                }
            });
        }
    }
}
