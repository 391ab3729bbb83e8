/*
 * Adapts the package's BRTC-facing calls to one TRTCCloud engine taken in the constructor. It
 * turns BRTC enums, send configs and IntValue codes into TRTCCloudDef constants and parameter
 * objects before forwarding them. joinRoom enters as audience and installs a default encoder
 * setting, and setRole later changes the role. encParam and localView let switchToCamera restore
 * the camera after screen sharing. Remote render settings build up in the shared renderParams
 * object.
 */
package rtc.video;

import android.content.Context;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;

import screenshare.ScreenShareConfig;
import app.jaltavia.sdk.IntValue;

class TRTCManager {

    /**
     * Fill maps to the engine's fill mode, and Fit or any other value maps to fit; a null argument
     * throws NullPointerException at the enum switch.
     */
    private static int toNativeFillMode(BRTCDef.BRTCVideoFillMode f) {
        switch (f) {
            case BRTCVideoFillMode_Fill:
                return TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
            case BRTCVideoFillMode_Fit:
                return TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT;
            default:
                return TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT;
        }
    }

    /**
     * Preview target saved by startLocalPreview and reused by switchToCamera.
     */
    private TXCloudVideoView localView;

    /**
     * Comes from TRTCCloud.sharedInstance, so every TRTCManager in the process drives the same
     * engine.
     */
    private TRTCCloud cloud;

    private boolean localAudioEnabled = true;

    private final String sdkVersion = TRTCCloud.getSDKVersion();

    /**
     * One object shared by all remote users: rotation and fill mode written by setRemoteRotation
     * and setRemoteFillMode stay here and are sent with the mirror setting on the next
     * setRemoteRenderParams call, whatever uid that call names.
     */
    private TRTCCloudDef.TRTCRenderParams renderParams = new TRTCCloudDef.TRTCRenderParams();
    /**
     * Last camera encoder setting, written by joinRoom and setEncoderConfig and reapplied by
     * switchToCamera when non-null.
     */
    private TRTCCloudDef.TRTCVideoEncParam encParam;

    TRTCManager(Context context) {
        cloud = TRTCCloud.sharedInstance(context);
    }

    /**
     * A null config gives null; otherwise the size object's a and b become a resolution code, c
     * the bitrate, b the frame rate, and e, through orientationToInt, the resolution mode.
     */
    private TRTCCloudDef.TRTCVideoEncParam buildEncParam(BRTCSendVideoConfig config) {
        if (config == null) {
            return null;
        }
        TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();

        BRTCSendVideoConfig.a_2 size = config.d;
        int width = size.a;
        int height = size.b;
        int kbs = config.c;
        param.videoResolution = getResolutionCode(width, height);
        param.videoBitrate = kbs;
        param.videoFps = config.b;
        param.videoResolutionMode = orientationToInt(config.e);
        return param;
    }

    /**
     * Portrait gives 1; landscape, any other mode and null give 0.
     */
    private int orientationToInt(BRTCSendVideoConfig.ORIENTATION_MODE mode) {
        if (mode == BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_PORTRAIT) {
            return 1;
        } else if (mode == BRTCSendVideoConfig.ORIENTATION_MODE.ORIENTATION_MODE_LANDSACPE) {
            return 0;
        }
        return 0;
    }

    /**
     * Uses the shorter side as width and the longer as height, so 640x360 and 360x640 give the
     * same code. Squares get 1, 3, 5 or 7 by side length (0x0 gives 1), ratios under 1.4 get 50 to
     * 64, and longer ratios get 100 to 114.
     */
    private int getResolutionCode(int a, int b) {
        int width = Math.min(a, b);
        int height = Math.max(a, b);
        if (width == height) {
            if (width <= 120) {
                return 1;
            } else if (width <= 160) {
                return 3;
            } else if (width <= 270) {
                return 5;
            } else {
                return 7;
            }
        } else {
            // Example: 640x360 gives ratio about 1.78 and short side 360, so the code is 108,
            // while 640x480 gives about 1.33 and 480, so 62. A zero short side with a non-zero
            // long side gives positive infinity and the code 100.
            double ratio = height * 1.0d / width;
            if (ratio < 1.4) {
                if (width <= 120) {
                    return 50;
                } else if (width <= 180) {
                    return 52;
                } else if (width <= 210) {
                    return 54;
                } else if (width <= 240) {
                    return 56;
                } else if (width <= 300) {
                    return 58;
                } else if (width <= 360) {
                    return 60;
                } else if (width <= 480) {
                    return 62;
                } else {
                    return 64;
                }
            } else {
                if (width <= 90) {
                    return 100;
                } else if (width <= 144) {
                    return 102;
                } else if (width <= 180) {
                    return 104;
                } else if (width <= 270) {
                    return 106;
                } else if (width <= 360) {
                    return 108;
                } else if (width <= 540) {
                    return 110;
                } else if (width <= 720) {
                    return 112;
                } else {
                    return 114;
                }
            }
        }
    }

    /**
     * Also kept in the shared renderParams, so the next setRemoteRenderParams call sends this
     * rotation too.
     */
    void setRemoteRotation(String uid, int degree) {
        renderParams.rotation = degree;
        cloud.setRemoteViewRotation(uid, degree);
    }

    /**
     * Null is ignored. Code 1 means no rotation with mirroring, 2 means 180 degrees with
     * mirroring, 3 means 180 without, and any other value means neither. Gravity-sensor mode is
     * turned off before the fixed rotation is applied.
     */
    public void setEncoderOrientation(IntValue value) {
        if (value == null) {
            return;
        }
        int rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
        boolean v = false;
        if (value.getValue() == 1) {
            rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
            v = true;
        } else if (value.getValue() == 2) {
            rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
            v = true;
        } else if (value.getValue() == 3) {
            rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
            v = false;
        }
        cloud.setVideoEncoderMirror(v);
        cloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        cloud.setVideoEncoderRotation(rotation);
    }

    /**
     * Stores the parameters for switchToCamera and applies the same values to the engine; a null
     * config gives null for both.
     */
    void setEncoderConfig(BRTCSendVideoConfig config) {
        encParam = buildEncParam(config);
        cloud.setVideoEncoderParam(buildEncParam(config));
    }

    /**
     * Turns off gravity-sensor mode first; a value outside the four listed, including null, sets
     * no rotation.
     */
    public void setEncoderRotation(BRTCDef.BRTCVideoRotation rotation) {
        cloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        if (rotation == BRTCDef.BRTCVideoRotation.BRTCVideoRotation_0) {
            cloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
        } else if (rotation == BRTCDef.BRTCVideoRotation.BRTCVideoRotation_90) {
            cloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_90);
        } else if (rotation == BRTCDef.BRTCVideoRotation.BRTCVideoRotation_180) {
            cloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_180);
        } else if (rotation == BRTCDef.BRTCVideoRotation.BRTCVideoRotation_270) {
            cloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_270);
        }
    }

    void startAudio(int type) {
        cloud.startLocalAudio(type);
    }

    /**
     * The view's a() result is cast to TXCloudVideoView and kept for switchToCamera.
     */
    void startLocalPreview(boolean frontCamera, BRTCVideoView view) {
        localView = (TXCloudVideoView) view.a();
        cloud.startLocalPreview(frontCamera, localView);
    }

    void startRemoteView(final String uid, BRTCVideoView view) {
        cloud.startRemoteView(uid, (TXCloudVideoView) view.a());
    }

    /**
     * Stops the camera preview before capturing the screen with parameters built from config.
     * screenShareConfig must be non-null, and encParam is left as it was for switchToCamera.
     */
    public void startScreenShare(BRTCSendVideoConfig config, ScreenShareConfig screenShareConfig) {
        TRTCCloudDef.TRTCScreenShareParams p = new TRTCCloudDef.TRTCScreenShareParams();
        p.floatingView = screenShareConfig.floatingView;
        cloud.stopLocalPreview();
        cloud.startScreenCapture(buildEncParam(config), p);
    }

    void stopAudio() {
        cloud.stopLocalAudio();
    }

    void stopLocalPreview() {
        cloud.stopLocalPreview();
    }

    void stopRemoteView(String uid) {
        cloud.stopRemoteView(uid);
    }

    /**
     * Undoes startScreenShare: stops capture, reapplies the saved camera parameters if any, and
     * restarts the front-camera preview into the saved view.
     */
    public void switchToCamera() {
        cloud.stopScreenCapture();
        if (encParam != null) {
            cloud.setVideoEncoderParam(encParam);
        }
        cloud.startLocalPreview(true, localView);
    }

    void setRole(boolean enabled) {
        cloud.switchRole(enabled ? TRTCCloudDef.TRTCRoleAnchor : TRTCCloudDef.TRTCRoleAudience);
    }

    /**
     * Releases the shared engine that every TRTCManager in the process uses.
     */
    void destroy() {
        TRTCCloud.destroySharedInstance();
    }

    int enableSmallStream(boolean enabled, BRTCSendVideoConfig config) {
        return cloud.enableEncSmallVideoStream(enabled, buildEncParam(config));
    }

    public TXBeautyManager getBeautyManager() {
        if (cloud != null) {
            return cloud.getBeautyManager();
        }
        return null;
    }

    public TXDeviceManager getDeviceManager() {
        if (cloud != null) {
            return cloud.getDeviceManager();
        }
        return null;
    }


    /**
     * Remote audio and video start muted, and stay so until muteAllAudio, muteAllVideo or a
     * per-user unmute is called with false.
     */
    void setCallbackListener(TRTCCloudListener h) {
        cloud.muteAllRemoteAudio(true);
        cloud.muteAllRemoteVideoStreams(true);
        cloud.setListener(h);
    }

    /**
     * The user stays an audience member until setRole(true). A default-constructed
     * BRTCSendVideoConfig gives the first encoder parameters, which are also kept for
     * switchToCamera.
     */
    void joinRoom(TRTCCloudDef.TRTCParams params) {
        cloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
        cloud.switchRole(TRTCCloudDef.TRTCRoleAudience);
        encParam = buildEncParam(new BRTCSendVideoConfig());
        cloud.setVideoEncoderParam(encParam);
    }

    void leaveRoom() {
        cloud.exitRoom();
    }

    void muteAllAudio(boolean on) {
        cloud.muteAllRemoteAudio(on);
    }

    void muteAllVideo(boolean on) {
        cloud.muteAllRemoteVideoStreams(on);
    }

    void muteLocalAudio(boolean on) {
        cloud.muteLocalAudio(on);
    }

    void muteLocalVideo(boolean on) {
        cloud.muteLocalVideo(on);
    }

    void muteRemoteAudio(String uid, boolean on) {
        cloud.muteRemoteAudio(uid, on);
    }

    void muteRemoteVideo(String uid, boolean on) {
        cloud.muteRemoteVideoStream(uid, on);
    }

    public void pauseScreenShare() {
        cloud.pauseScreenCapture();
    }

    public void resumeScreenShare() {
        cloud.resumeScreenCapture();
    }

    void setLocalFillMode(BRTCDef.BRTCVideoFillMode fillMode) {
        cloud.setLocalViewFillMode(toNativeFillMode(fillMode));
    }

    /**
     * Uses the same code mapping as setEncoderOrientation, but for the local preview. A fresh
     * params object is built each time, so the shared remote renderParams is not changed. A null
     * cloud or null orientation does nothing.
     */
    void setLocalRenderParams(IntValue orientation) {
        if (cloud == null || orientation == null) {
            return;
        }
        TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
        params.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
        params.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE;
        if (orientation.getValue() == 1) {
            params.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
            params.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
        } else if (orientation.getValue() == 2) {
            params.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
            params.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
        } else if (orientation.getValue() == 3) {
            params.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
            params.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE;
        }
        cloud.setLocalRenderParams(params);
    }

    void setLocalRotation(int degree) {
        cloud.setLocalViewRotation(degree);
    }

    public void setLogLevel(BRTCDef.BRTCLogLevel level) {
        TRTCCloud.setLogLevel(level.a());
    }

    /**
     * Applies the mode to this uid now and also keeps it in renderParams, so later
     * setRemoteRenderParams calls send it.
     */
    void setRemoteFillMode(String uid, BRTCDef.BRTCVideoFillMode fillMode) {
        renderParams.fillMode = toNativeFillMode(fillMode);
        cloud.setRemoteViewFillMode(uid, toNativeFillMode(fillMode));
    }

    /**
     * Big maps to 0, and every other type, including Sub and null, maps to 1; the engine's result
     * code is returned.
     */
    int setRemoteStreamType(String uid, BRTCDef.BRTCVideoStreamType streamType) {
        return cloud.setRemoteVideoStreamType(uid, streamType == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig ? 0 : 1);
    }

    /**
     * Only Sub changes the target from the big stream. A mirror value outside the three handled
     * keeps the earlier mirrorType. Rotation and fill mode stored earlier, possibly for another
     * uid, are sent too.
     */
    public void setRemoteRenderParams(String uid, BRTCDef.BRTCVideoStreamType streamType, BRTCDef.BRTCVideoMirrorType mirror) {
        int type = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        if (streamType == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig) {
            type = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        } else if (streamType == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub) {
            type = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;
        }
        if (mirror == BRTCDef.BRTCVideoMirrorType.BRTCVideoMirrorTypeAuto) {
            renderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
        } else if (mirror == BRTCDef.BRTCVideoMirrorType.BRTCVideoMirrorTypeEnable) {
            renderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
        } else if (mirror == BRTCDef.BRTCVideoMirrorType.BRTCVideoMirrorTypeDisable) {
            renderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE;
        }
        cloud.setRemoteRenderParams(uid, type, renderParams);
    }

}
