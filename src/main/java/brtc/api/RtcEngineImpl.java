/*
 * Implements the public engine as a process-wide singleton that forwards calls to one BRTCAdapter.
 * The adapter is created with the first Context passed to getOrCreateInstance and released by
 * destroy. Nearly every method logs the call and then returns early, or yields -1 or null, when
 * the adapter is gone, so calls on an instance kept after destroy do nothing instead of failing.
 * Public parameter types are translated for the adapter: encode parameters are copied into a
 * BRTCSendVideoConfig, enums are sent as ordinals, and fill modes other than Fill and Fit fall
 * back to Fill.
 */
package brtc.api;

import android.content.Context;
import android.util.Log;

import com.baijiayun.utils.LogUtil;

import org.jaltavia.sdk.BRTCDef$BRTCAudioQuality;
import org.jaltavia.sdk.BRTCDef$BRTCLogLevel;
import org.jaltavia.sdk.BRTCDef$BRTCVideoFillMode;
import org.jaltavia.sdk.BRTCDef$BRTCVideoResolutionMode;
import org.jaltavia.sdk.BRTCDef$BRTCVideoRotation;
import org.jaltavia.sdk.BRTCDef$BRTCVideoStreamType;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.BRTCAdapter;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import screen.ScreenShareParams;

public class RtcEngineImpl extends RtcEngine {
    /**
     * Volatile so that a thread reading it outside the lock sees the engine only after initAdapter
     * has finished.
     */
    private static volatile RtcEngineImpl instance;
    /**
     * Guards both the creation and the destruction of the instance.
     */
    private static final Object lock = new Object();

    /**
     * Set by initAdapter and cleared by destroy; each forwarding method checks it for null first.
     */
    private BRTCAdapter adapter;

    /**
     * Creates an adapter only when none exists, so a repeated call keeps the first one.
     */
    private void initAdapter(Context ctx) {
        if (adapter == null) {
            adapter = new BRTCAdapter(ctx);
        }
        LogUtil.i("BRTC-root", "init with adapter:" + adapter);
    }

    /**
     * Uses double-checked locking. The unsynchronized check keeps later calls cheap, and the check
     * inside the lock stops two threads that both saw null from building two engines. The context
     * is used only on first creation, and later calls ignore it.
     */
    public static RtcEngineImpl getOrCreateInstance(Context ctx) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    RtcEngineImpl engine = new RtcEngineImpl();
                    engine.initAdapter(ctx);
                    // The engine is published only after its adapter exists, so no caller gets an
                    // engine whose adapter is still being set up.
                    instance = engine;
                    LogUtil.i("BRTC-root", "init a new brtc instance");
                }
            }
        }
        return instance;
    }

    /**
     * Releases the adapter and drops the singleton under the same lock used for creation; the next
     * getOrCreateInstance builds a fresh engine and adapter.
     */
    public static void destroy() {
        synchronized (lock) {
            if (instance != null) {
                if (instance.adapter != null) {
                    instance.adapter.release();
                    // Clearing the field turns any method still called through an old reference
                    // into a no-op.
                    instance.adapter = null;
                }
                instance = null;
            }
        }
    }

    @Override
    public void startLocalAudio(BRTCDef$BRTCAudioQuality quality) {
        LogUtil.i("BRTC-root", "startLocalAudio:" + quality);
        if (adapter == null) return;
        adapter.startLocalAudio(quality);
    }

    @Override
    public void startLocalPreview(boolean isMirror, BRTCVideoView canvas) {
        LogUtil.i("BRTC-root", "startLocalPreview, canvas=" + canvas);
        if (adapter == null || canvas == null) return;
        adapter.startLocalPreview(isMirror, canvas);
    }

    @Override
    public void startRemoteView(String userId, BRTCDef$BRTCVideoStreamType streamType, BRTCVideoView canvas) {
        LogUtil.i("BRTC-root", "startRemoteView, userId=" + userId + ", canvas=" + canvas);
        if (adapter == null || canvas == null) return;
        // The stream type is sent as its ordinal, so the int the adapter receives follows the
        // enum's declaration order.
        adapter.startRemoteView(userId, streamType.ordinal(), canvas);
    }

    @Override
    public void startScreenCapture(VideoEncodeParams config, ScreenShareConfig shareParams) {
        LogUtil.i("BRTC-root", "startScreenCapture, video_config=" + config + ", share_config=" + shareParams);
        if (adapter == null) return;
        // Capture starts only with positive width, height, bitrate and fps and a non-null
        // resolution mode; otherwise the call is logged and ignored. The resolution mode is only
        // checked, not copied into the config, and only the view is taken from the share settings.
        if (config != null && config.width > 0 && config.height > 0 && config.bitrate > 0 && config.fps > 0 && config.resolutionMode != null) {
            BRTCSendVideoConfig cfg = new BRTCSendVideoConfig();
            cfg.bitrate = config.bitrate;
            cfg.resolution.width = config.width;
            cfg.resolution.height = config.height;
            cfg.fps = config.fps;

            ScreenShareParams screenParams = new ScreenShareParams();
            screenParams.view = shareParams.view;
            adapter.startScreenCapture(cfg, screenParams);
        }
    }

    @Override
    public void stopLocalAudio() {
        LogUtil.i("BRTC-root", "stopLocalAudio");
        if (adapter == null) return;
        adapter.stopLocalAudio();
    }

    @Override
    public void stopLocalPreview() {
        LogUtil.i("BRTC-root", "stopLocalPreview");
        if (adapter == null) return;
        adapter.stopLocalPreview();
    }

    @Override
    public void stopRemoteView(String userId, BRTCDef$BRTCVideoStreamType streamType) {
        LogUtil.i("BRTC-root", "stopRemoteView, userId:" + userId);
        if (adapter == null) return;
        adapter.stopRemoteView(userId, streamType.ordinal());
    }

    @Override
    public void stopScreenCapture() {
        LogUtil.i("BRTC-root", "stopScreenCapture");
        if (adapter == null) return;
        adapter.stopScreenCapture();
    }

    @Override
    public void callExperimentalAPI(String jsonObject) {
        LogUtil.i("BRTC-root", "callExperimentalAPI:" + jsonObject);
        if (adapter != null) adapter.callExperimentalAPI(jsonObject);
    }

    @Override
    public int enableEncSmallVideoStream(boolean enable, VideoEncodeParams smallVideoEncParam) {
        LogUtil.i("BRTC-root", "enableEncSmallVideoStream, enable:" + enable + ", config:" + smallVideoEncParam);
        if (adapter == null) return -1;
        // Copies bitrate, resolution and fps only; the small stream's resolution mode is not used.
        BRTCSendVideoConfig cfg = new BRTCSendVideoConfig();
        cfg.bitrate = smallVideoEncParam.bitrate;
        cfg.resolution.width = smallVideoEncParam.width;
        cfg.resolution.height = smallVideoEncParam.height;
        cfg.fps = smallVideoEncParam.fps;
        return adapter.enableEncSmallVideoStream(enable, cfg);
    }

    @Override
    public void joinRoom(JoinParams params) {
        LogUtil.i("BRTC-root", "joinRoom with " + params);
        // Validation runs before the adapter check. appId is rejected only when it is a negative
        // integer such as "-5", so "-0" and non-numeric ids pass. roomId must be all digits with
        // at least one non-zero digit, so "007" passes while "0" and "12a" fail. The user's int id
        // must be positive, and the signature must not be all digits, so "123" and "-45" are
        // rejected. A null params object short-circuits before any field is read.
        boolean noneValidParams = params == null || params.appId.matches("^-[0-9]*[1-9][0-9]*$") //appId 不能是负数
                || !params.roomId.matches("^[0-9]*[1-9][0-9]*$") //房间号必须是正整数
                || params.user.getIntId() <= 0 //用户 ID 必须大于 0
                || params.sign.matches("^-?\\d+$");   //签名不能是纯数字
        if (noneValidParams) {
            LogUtil.e("BRTC-root", "Invalid join room parameters");
            return;
        }
        if (adapter != null) adapter.joinRoom(params);
    }

    @Override
    public void leaveRoom() {
        LogUtil.i("BRTC-root", "leaveRoom");
        if (adapter != null) adapter.leaveRoom();
    }

    @Override
    public BeautyControl getBeautyControl() {
        if (adapter != null) {
            return adapter.getBeautyControl();
        }
        return null;
    }

    @Override
    public CameraControl getCameraControl() {
        if (adapter != null) {
            return adapter.getCameraControl();
        }
        return null;
    }

    @Override
    public String getSDKVersion() {
        if (adapter != null) {
            // Returns a fixed version string, and only while an adapter exists.
            return "1.0.4";
        }
        return null;
    }

    @Override
    public void muteAllRemoteAudio(boolean isMute) {
        LogUtil.i("BRTC-root", "muteAllRemoteAudio:" + isMute);
        if (adapter == null) return;
        adapter.muteAllRemoteAudio(isMute);
    }

    @Override
    public void muteAllRemoteVideoStreams(boolean isMute) {
        LogUtil.i("BRTC-root", "muteAllRemoteVideoStreams, mute:" + isMute);
        if (adapter == null) return;
        adapter.muteAllRemoteVideoStreams(isMute);
    }

    @Override
    public void muteLocalAudio(boolean isMute) {
        LogUtil.i("BRTC-root", "muteLocalAudio:" + isMute);
        if (adapter == null) return;
        adapter.muteLocalAudio(isMute);
    }

    @Override
    public void muteLocalVideo(boolean isMute) {
        LogUtil.i("BRTC-root", "muteLocalVideo:" + isMute);
        if (adapter == null) return;
        adapter.muteLocalVideo(isMute);
    }

    @Override
    public void muteRemoteAudio2(String userId, boolean isMute) {
        // Logs through android.util.Log at verbose level instead of LogUtil, then forwards to the
        // adapter's muteRemoteAudio.
        Log.v("BRTC-root", "muteRemoteAudio(userId:" + userId + ", mute:" + isMute + ")");
        if (adapter == null) return;
        adapter.muteRemoteAudio(userId, isMute);
    }

    @Override
    public void muteRemoteVideoStream(String userId, boolean isMute) {
        LogUtil.i("BRTC-root", "muteRemoteVideoStream, userId:" + userId + ", mute:" + isMute);
        if (adapter == null) return;
        adapter.muteRemoteVideoStream(userId, isMute);
    }

    @Override
    public void pauseScreenCapture() {
        LogUtil.i("BRTC-root", "pauseScreenCapture");
        if (adapter == null) return;
        adapter.pauseScreenCapture();
    }

    @Override
    public void resumeScreenCapture() {
        LogUtil.i("BRTC-root", "resumeScreenCapture");
        if (adapter == null) return;
        adapter.resumeScreenCapture();
    }


    @Override
    public void setConsoleEnabled(boolean enabled) {
        // Needs no adapter, because it only changes LogUtil's logcat output; setLogDirPath below
        // works the same way.
        Log.i("BRTC-root", "setConsoleEnabled:" + enabled);
        LogUtil.setOut2logcat(enabled);
    }

    @Override
    public void setListener(RtcListener listener) {
        // A null listener is ignored, so this method cannot clear a listener once one is set.
        if (adapter != null && listener != null) {
            LogUtil.i("BRTC-root", "setListener: " + listener.hashCode());
            adapter.setListener(listener);
        }
    }

    @Override
    public void setLocalRenderConfig(VideoViewConfig renderConfig) {
        if (adapter == null || renderConfig == null) return;
        BRTCDef$BRTCVideoFillMode mode = BRTCDef$BRTCVideoFillMode.BRTCVideoFillMode_Fill;
        // Only Fill and Fit are forwarded; any other fill mode falls back to Fill.
        if (renderConfig.fillMode == BRTCDef$BRTCVideoFillMode.BRTCVideoFillMode_Fill || renderConfig.fillMode == BRTCDef$BRTCVideoFillMode.BRTCVideoFillMode_Fit) {
            mode = renderConfig.fillMode;
        }
        adapter.setLocalViewFillMode(mode);

        // Rotation is sent as the enum's ordinal.
        final int rotation = renderConfig.rotation.ordinal();
        adapter.setLocalViewRotation(rotation);
    }

    @Override
    public void setLogDirPath(String storage) {
        Log.i("BRTC-root", "setLogDirPath:" + storage);
        LogUtil.setLogDirPath(storage);
    }

    @Override
    public void setLogLevel(BRTCDef$BRTCLogLevel logLevel) {
        Log.i("BRTC-root", "setLogLevel:" + logLevel);
        if (adapter != null) adapter.setLogLevel(logLevel);
    }

    @Override
    public void setRemoteRenderConfig(String userId, BRTCDef$BRTCVideoStreamType streamType, VideoViewConfig config) {
        if (adapter == null) return;
        BRTCDef$BRTCVideoFillMode mode = BRTCDef$BRTCVideoFillMode.BRTCVideoFillMode_Fill;
        if (config.fillMode == BRTCDef$BRTCVideoFillMode.BRTCVideoFillMode_Fill || config.fillMode == BRTCDef$BRTCVideoFillMode.BRTCVideoFillMode_Fit) {
            mode = config.fillMode;
        }
        // Fill mode and rotation are set per user only; the stream type is used just for the
        // mirror setting.
        adapter.setRemoteViewFillMode(userId, mode);
        adapter.setRemoteViewRotation(userId, config.rotation.ordinal());
        adapter.setRemoteViewMirror(userId, streamType, config.mirrorType);
    }

    @Override
    public int setRemoteVideoStreamType(String userId, BRTCDef$BRTCVideoStreamType streamType) {
        LogUtil.i("BRTC-root", "setRemoteVideoStreamType, userId:" + userId + ", type:" + streamType);
        if (adapter == null) return -1;
        return adapter.setRemoteVideoStreamType(userId, streamType);
    }

    @Override
    public void setVideoEncoderParam(VideoEncodeParams params) {
        LogUtil.i("BRTC-root", "setVideoEncoderParam:" + params);
        if (adapter != null && params != null) {
            BRTCSendVideoConfig cfg = new BRTCSendVideoConfig();
            cfg.bitrate = params.bitrate;
            cfg.resolution.width = params.width;
            cfg.resolution.height = params.height;
            cfg.fps = params.fps;

            // Portrait and landscape map to the adapter's orientation modes; any other mode leaves
            // whatever orientation BRTCSendVideoConfig starts with.
            if (params.resolutionMode == BRTCDef$BRTCVideoResolutionMode.BRTCVideoResolutionModePortrait) {
                cfg.orientationMode = BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_PORTRAIT;
            } else if (params.resolutionMode == BRTCDef$BRTCVideoResolutionMode.BRTCVideoResolutionModeLandscape) {
                cfg.orientationMode = BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_LANDSACPE;
            }
            adapter.setVideoEncoderParam(cfg);
        }
    }

    @Override
    public void setVideoEncoderRotation(BRTCDef$BRTCVideoRotation rotation) {
        LogUtil.i("BRTC-root", "setVideoEncoderRotation, rotation=" + rotation);
        if (adapter == null) return;
        adapter.setVideoEncoderRotation(rotation);
    }
}
