/*
 * Bridges the public engine API to a native SDK over JNI. One process-wide instance loads the
 * rtc_sdk library, asks native code to create the SDK object, and keeps the returned handle in a
 * static field that nearly every method passes as its first argument. Most methods are thin
 * forwarders: they turn Java enums into ordinals or numeric values and return the native status
 * code, and the audio file and clip group also logs any nonzero result. A few methods check their
 * input first and return 105 for bad arguments, or set platform-side state before forwarding.
 * Connections and the media engine are built from the same handle, so callers get the instance
 * first and stop using it after doDestroy clears the handle.
 */
package com.huawei.rtc.internal;

import android.content.Context;
import android.opengl.EGLContext;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.huawei.allplatform.HRTCPlatFormAndroid;
import com.huawei.allplatform.audiorouter.HWAudioManager;
import com.huawei.rtc.HRTCConnection;
import com.huawei.rtc.HRTCEngine;
import com.huawei.rtc.IHRTCConnectionEventHandler;
import com.huawei.rtc.IHRTCEngineEventHandler;
import com.huawei.rtc.IHRTCMediaEngine;
import com.huawei.rtc.models.HRTCCameraConfig;
import com.huawei.rtc.models.HRTCEngineConfig;
import com.huawei.rtc.models.HRTCImageBufferFormat;
import com.huawei.rtc.models.HRTCJoinParam;
import com.huawei.rtc.models.HRTCLogInfo;
import com.huawei.rtc.models.HRTCNetworkTestConfig;
import com.huawei.rtc.models.HRTCRtmpConfig;
import com.huawei.rtc.models.HRTCTranscodeConfig;
import com.huawei.rtc.models.HRTCUserInfo;
import com.huawei.rtc.models.HRTCUserStreamType;
import com.huawei.rtc.models.HRTCVideoAuxiliarEncParam;
import com.huawei.rtc.models.HRTCVideoEncParam;
import com.huawei.rtc.models.HRTCVideoFrame;
import com.huawei.rtc.utils.HRTBeautyOptions;
import com.huawei.rtc.utils.HRTCEnums;

import java.util.List;

/**
 * Singleton subclass of HRTCEngine with a private constructor, so getInstance is the only way to
 * obtain one; each instance creates exactly one native SDK object when built.
 */
public class HRTCEngineImpl extends HRTCEngine {
    private static final String TAG = "HRTCEngine";

    private static HRTCLogInfo mLogInfo;

    /**
     * Current singleton. getInstance sets it and doDestroy resets it to null, after which the next
     * getInstance builds a new engine and a new native object.
     */
    private static HRTCEngineImpl instance = null;

    /**
     * Handle to the native SDK object returned by jniCreate, shared by the whole class because it
     * is static. It is zero before creation and after doDestroy. Connections and the media engine
     * receive this long by value when they are built, so later changes to this field do not reach
     * them.
     */
    private static long mNativePtr = 0;

    /**
     * Created lazily by getMediaEngine from the handle current at that moment, then returned on
     * every later call.
     */
    private HRTCMediaEngineImpl mediaEngine = null;

    /**
     * Order matters here: jniCreate is bound from rtc_sdk, so calling it before loadLibs would
     * throw UnsatisfiedLinkError instead of returning a handle.
     */
    private HRTCEngineImpl() {
        // 加载库
        loadLibs();
        // 调用jni,c++中创建SDK实例并返回其指针
        mNativePtr = jniCreate();
    }

    /**
     * Synchronized on the class, the same lock doDestroy takes, so creating and tearing down the
     * singleton cannot interleave and two threads cannot both build a native object.
     */
    public static synchronized HRTCEngineImpl getInstance() {
        if (instance == null) {
            instance = new HRTCEngineImpl();
        }
        return instance;
    }

    /**
     * A repeat load of the same library in the same class loader is ignored by the runtime, so an
     * engine rebuilt after doDestroy can safely call this again.
     */
    private static synchronized void loadLibs() {
        System.loadLibrary("rtc_sdk");
    }

    /**
     * Static and needs no engine handle, but jniGetVersion is bound from rtc_sdk, which this class
     * loads only in its constructor.
     */
    public static String getVersion() {
        return jniGetVersion();
    }

    @Override
    public SurfaceView createRenderer(Context context) {
        // Native code builds and returns the render view for the given Context, using the handle
        // that is current when this is called.
        return jniCreateRenderer(mNativePtr, context);
    }

    /**
     * Passes domain and url straight to native code without the engine handle, so this call is not
     * tied to a particular SDK object.
     */
    public void rtnpInit(String domain, String url) {
      jniRtnpInit(domain, url);
    }

    /**
     * Validation here only logs; it never rejects a config. Whatever the appId and domain hold,
     * jniInit receives the config together with the event handler and returns the native status.
     */
    public int init(HRTCEngineConfig config, IHRTCEngineEventHandler mHander) {
        Log.e(TAG, "HRTCEngineImpl : mHander:");
        // A null or whitespace-only appId is warned about, but execution still continues to
        // jniInit with that value.
        if (config.getAppId() == null || "".equals(config.getAppId().trim())) {
            Log.w(TAG, "appId null");
        }
        // The null domain is replaced on the caller's own config object, so after the call the
        // caller sees an empty string where null was before.
        if (config.getDomain() == null) {
            config.setDomain("");
        }
        return jniInit(mNativePtr, config, mHander);
    }


    @Override
    public HRTCConnection createConnection(String connectionId,
        IHRTCConnectionEventHandler connectionEventHandler) {
        // The connection is bound to the engine handle at this moment. If it reports not ready,
        // null is returned instead of a half-built object, so callers must check the result for
        // null.
        HRTCConnectionImpl connectionImp =
            new HRTCConnectionImpl(mNativePtr, connectionId, connectionEventHandler);
        if (connectionImp.isReady()) {
            return connectionImp;
        }
        return null;
    }

    @Override
    public IHRTCMediaEngine getMediaEngine() {
        // The first call builds the wrapper over the current handle; every later call returns that
        // same object.
        if (mediaEngine == null) {
            mediaEngine = new HRTCMediaEngineImpl(mNativePtr);
        }
        return mediaEngine;
    }

    @Override
    public int adjustPlaybackVolume(String userId, int volume) {
        // Volume for one remote user; the overload without userId further down reaches the same
        // native entry with a null user id.
        return jniAdjustPlaybackVolume(mNativePtr, userId, volume);
    }

    @Override
    public int adjustRecordingVolume(int volume) {
        // Forwards the volume unchanged, with no range check on this side.
        return jniAdjustRecordingVolume(mNativePtr, volume);

    }

    @Override
    public int isPlayMixMyself(boolean isPlayMyself) {
        // A nonzero native status is logged and passed back unchanged, and zero stays zero. The
        // same log-and-return pattern is used by isMixWithMicrophone and by every audio file and
        // clip method down to unloadAudioClip.
        int result = jniIsPlayMixMyself(mNativePtr, isPlayMyself);
        if (result != 0) {
            Log.e(TAG, "jniIsPlayMixMyself fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int isSpeakerphoneEnabled() {
        // Plain forward without logging; the int returned is the native value itself.
        return jniIsSpeakerphoneEnabled(mNativePtr);

    }

    @Override
    public int isMixWithMicrophone(boolean mixWithMicrophone) {
        // Same log-on-nonzero wrapper as isPlayMixMyself; the boolean is passed through unchanged.
        int result = jniIsMixWithMicrophone(mNativePtr, mixWithMicrophone);
        if (result != 0) {
            Log.e(TAG, "jniIsMixWithMicrophone fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int adjustAudioFilePublishVolume(int volume) {
        // The public "audio file" names map to native "audio mixing" entries; this one sets the
        // published volume with no range check here.
        int result = jniAdjustAudioMixingPublishVolume(mNativePtr, volume);
        if (result != 0) {
            Log.e(TAG, "jniAdjustAudioMixingPublishVolume fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int getAudioFilePublishVolume() {
        // For getters in this group the native value is both a reading and a status. Any nonzero
        // value is logged under the failure text and returned as is, and a native zero is returned
        // as zero, so the result always equals what native code returned.
        int result = jniGetAudioMixingPublishVolume(mNativePtr);
        if (result != 0) {
            Log.e(TAG, "jniGetAudioMixingPublishVolume fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int adjustAudioFilePlayoutVolume(int volume) {
        // Playout volume counterpart of adjustAudioFilePublishVolume, with the same wrapper.
        int result = jniAdjustAudioMixingPlayoutVolume(mNativePtr, volume);
        if (result != 0) {
            Log.e(TAG, "jniAdjustAudioMixingPlayoutVolume fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int getAudioFilePlayoutVolume() {
        int result = jniGetAudioMixingPlayoutVolume(mNativePtr);
        if (result != 0) {
            Log.e(TAG, "jniGetAudioMixingPlayoutVolume fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int adjustAudioFileVolume(int volume) {
        // Sets the mixing volume as a whole, separately from the publish and playout volumes
        // above.
        int result = jniAdjustAudioMixingVolume(mNativePtr, volume);
        if (result != 0) {
            Log.e(TAG, "jniAdjustAudioMixingVolume fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int getAudioFileVolume() {
        int result = jniGetAudioMixingVolume(mNativePtr);
        if (result != 0) {
            Log.e(TAG, "jniGetAudioMixingVolume fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int startAudioFile(String path, int loopCount, int publishFlag, int playFlag) {
        // The caller's order publishFlag, playFlag is swapped here because jniStartAudioMixing
        // takes playback before publish; this overload always starts at position 0. Example:
        // startAudioFile(p, 1, 1, 0) sends playback 0 and publish 1.
        int result = jniStartAudioMixing(mNativePtr, path, loopCount, playFlag, publishFlag, 0);
        if (result != 0) {
            Log.e(TAG, "jniStartAudioMixing fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int startAudioFile(String path, int loopCount, int publishFlag, int playFlag, int startPos) {
        // Same play and publish swap as the overload above, with the caller's startPos sent
        // instead of 0.
        int result = jniStartAudioMixing(mNativePtr, path, loopCount, playFlag, publishFlag, startPos);
        if (result != 0) {
            Log.e(TAG, "jniStartAudioMixing fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int stopAudioFile() {
        // Stop, pause and resume take no arguments because they act on the single mixing track
        // held by the native object.
        int result = jniStopAudioMixing(mNativePtr);
        if (result != 0) {
            Log.e(TAG, "jniStopAudioMixing fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int pauseAudioFile() {
        int result = jniPauseAudioMixing(mNativePtr);
        if (result != 0) {
            Log.e(TAG, "jniPauseAudioMixing fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int resumeAudioFile() {
        int result = jniResumeAudioMixing(mNativePtr);
        if (result != 0) {
            Log.e(TAG, "jniResumeAudioMixing fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int getAudioFileDuration() {
        // Like the other getters, a nonzero duration is logged as a failure and still returned as
        // the result.
        int result = jniGetAudioMixingDuration(mNativePtr);
        if (result != 0) {
            Log.e(TAG, "jniGetAudioMixingDuration fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int getAudioFilePosition() {
        int result = jniGetAudioMixingPosition(mNativePtr);
        if (result != 0) {
            Log.e(TAG, "jniGetAudioMixingPosition fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int setAudioFilePosition(int milliSecond) {
        // No range check is made here; milliSecond goes straight to jniSetAudioMixingPosition.
        int result = jniSetAudioMixingPosition(mNativePtr, milliSecond);
        if (result != 0) {
            Log.e(TAG, "jniSetAudioMixingPosition fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int setAudioClipsVolume(double volume) {
        // Volume for all clips is a double here, while the matching getter returns an int read
        // from jniGetEffectsVolume.
        int result = jniSetEffectsVolume(mNativePtr, volume);
        if (result != 0) {
            Log.e(TAG, "jniSetEffectsVolume fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int getAudioClipsVolume() {
        int result = jniGetEffectsVolume(mNativePtr);
        if (result != 0) {
            Log.e(TAG, "jniGetEffectsVolume fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int setVolumeOfAudioClip(int soundId, double volume) {
        // Per-clip volume keyed by soundId, passed as a double like the global clip volume.
        int result = jniSetVolumeOfEffect(mNativePtr, soundId, volume);
        if (result != 0) {
            Log.e(TAG, "jniSetVolumeOfEffect fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int getVolumeOfAudioClip(int soundId) {
        int result = jniGetVolumeOfEffect(mNativePtr, soundId);
        if (result != 0) {
            Log.e(TAG, "jniGetVolumeOfEffect fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int preloadAudioClip(int soundId, String path) {
        // Sends the clip id and its path to native preloading; the other clip methods identify a
        // clip by this same soundId.
        int result = jniPreloadEffect(mNativePtr, soundId, path);
        if (result != 0) {
            Log.e(TAG, "jniPreloadEffect fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int playAudioClip(int soundId, String path, int loopcount, double pitch, double pan,
            double gain, int publish, int startPos) {
        // The four integer arguments are packed into one array in the fixed order soundId,
        // loopcount, publish, startPos, and native code reads them by position. For example
        // soundId 3, loopcount 2, publish 1, startPos 500 becomes {3, 2, 1, 500}, so reordering
        // this array changes what native code receives.
        int option[] = new int[]{soundId, loopcount, publish, startPos};

        // The doubles pitch, pan and gain travel as separate arguments beside the packed int
        // array.
        int result = jniPlayEffect(mNativePtr, path, pitch, pan, gain, option);
        if (result != 0) {
            Log.e(TAG, "jniPlayEffect fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int getAudioClipDuration(String path) {
        // Unlike the other clip getters, this one is keyed by file path rather than soundId.
        int result = jniGetEffectDuration(mNativePtr, path);
        if (result != 0) {
            Log.e(TAG, "jniGetEffectDuration fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int getAudioClipCurrentPosition(int soundId) {
        // Position of one playing clip, returned through the same log-on-nonzero wrapper.
        int result = jniGetEffectCurrentPosition(mNativePtr, soundId);
        if (result != 0) {
            Log.e(TAG, "jniGetEffectCurrentPosition fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int setAudioClipPosition(int soundId, int milliSecond) {
        // The clip position in milliseconds goes through unchecked, as with setAudioFilePosition.
        int result = jniSetEffectPosition(mNativePtr, soundId, milliSecond);
        if (result != 0) {
            Log.e(TAG, "jniSetEffectPosition fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int pauseAudioClip(int soundId) {
        int result = jniPauseEffect(mNativePtr, soundId);
        if (result != 0) {
            Log.e(TAG, "jniPauseEffect fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int resumeAudioClip(int soundId) {
        int result = jniResumeEffect(mNativePtr, soundId);
        if (result != 0) {
            Log.e(TAG, "jniResumeEffect fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int pauseAllAudioClips() {
        // Acts on every loaded clip at once; the per-clip variants above take a soundId.
        int result = jniPauseAllEffects(mNativePtr);
        if (result != 0) {
            Log.e(TAG, "jniPauseAllEffects fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int resumeAllAudioClips() {
        int result = jniResumeAllEffects(mNativePtr);
        if (result != 0) {
            Log.e(TAG, "jniResumeAllEffects fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int stopAudioClip(int soundId) {
        int result = jniStopEffect(mNativePtr, soundId);
        if (result != 0) {
            Log.e(TAG, "jniStopEffect fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int stopAllAudioClips() {
        int result = jniStopAllEffects(mNativePtr);
        if (result != 0) {
            Log.e(TAG, "jniStopAllEffects fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int unloadAudioClip(int soundId) {
        // Unloading is per clip id; no call in this class unloads all clips at once.
        int result = jniUnloadEffect(mNativePtr, soundId);
        if (result != 0) {
            Log.e(TAG, "jniUnloadEffect fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int enableHowlingDetect(boolean enable) {
        // From here on most methods forward the native status directly, without the log-on-failure
        // wrapper.
        return jniEnableHowlingDetect(mNativePtr, enable);
    }

    @Override
    public int logUpload() {
        // Takes no arguments beyond the handle and returns the native status.
        return jniLogUpload(mNativePtr);
    }

    @Override
    public int enableLocalAudioStream(boolean enable) {
        // 音频流编码
        return jniEnableLocalAudioStream(mNativePtr, enable);
    }

    @Override
    public int pushExternalAudioFrame(byte[] data) {
        // No length or null check is made here; the byte array goes straight to native code.
        return jniPushExternalAudioFrame(mNativePtr, data);

    }

    @Override
    public int setExternalAudioCapture(boolean enable, int sampleRate, int channelCount) {
        // Sample rate and channel count are forwarded unchanged along with the enable flag.
        return jniSetExternalAudioCapture(mNativePtr, enable, sampleRate, channelCount);
    }

    @Override
    public int setExternalAudioFrameOutputEnable(boolean enable, boolean afterEnable) {
        // Both booleans are forwarded in the same order the native declaration names them.
        return jniSetExternalAudioFrameOutputEnable(mNativePtr, enable, afterEnable);
    }

    @Override
    public int setAudioFrameRecordParameters(int sampleRate, int channel,
            HRTCEnums.HRTCAudioOperateMode mode, int samplesPerCall) {
        // The mode enum goes as its ordinal, so the number sent depends on the declaration order
        // of HRTCAudioOperateMode; a null mode throws NullPointerException before any native call.
        int result = jniSetAudioRecordingParams(mNativePtr, sampleRate, channel,
                mode.ordinal(), samplesPerCall);
        if (result != 0) {
            Log.e(TAG, "jniSetAudioRecordingParams fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int enableUserVolumeNotify(int enableIntervalMs) {
        // The interval in milliseconds is forwarded unchanged, with no range check here.
        return jniEnableUserVolumeNotify(mNativePtr, enableIntervalMs);
    }

    @Override
    public int changeUserName(String userName) {
        return jniChangeUserName(mNativePtr, userName);
    }

    @Override
    public int changeUserRole(HRTCUserInfo.HRTCRoleType role, String s,
        long periodOfValidity) {
        // The role goes as its ordinal; s and periodOfValidity are forwarded unchanged.
        return jnichangeUserRole(mNativePtr, role.ordinal(), s, periodOfValidity);
    }

    @Override
    public int pushExternalVideoFrame(HRTCVideoFrame hRTCVideoFrame) {
        // Two native paths are chosen by format. The 2D texture format sends the frame's EGL
        // context and texture id, with 0 as the texture target and the width passed for both the
        // width and stride arguments. Every other format sends the frame's byte buffer with width
        // and height. For a 1280x720 texture frame the call gets width 1280, stride 1280, height
        // 720.
        if (hRTCVideoFrame.getFormat() == HRTCEnums.HRTCVideoFrameFormat.HRTC_VIDEO_IMAGE_FORMAT_2D) {
            return jniPushExternalVideoFrameTexture(mNativePtr, hRTCVideoFrame.getFormat().getNumVal(),
                hRTCVideoFrame.getEGLContext(),hRTCVideoFrame.getTextureId(),0,
                hRTCVideoFrame.getWidth(), hRTCVideoFrame.getWidth(), hRTCVideoFrame.getHeight());
        } else {
            return jniPushExternalVideoFrame(mNativePtr, hRTCVideoFrame.getFormat().getNumVal(),
                hRTCVideoFrame.getVideoData(), hRTCVideoFrame.getWidth(), hRTCVideoFrame.getHeight());
        }
    }

    @Override
    public int setExternalVideoCapture(boolean enable, HRTCEnums.HRTCVideoFrameFormat videoFrameFormat) {
        // Uses the format's getNumVal rather than its ordinal, unlike most enum arguments in this
        // class.
        return jniSetExternalVideoCapture(mNativePtr, enable, videoFrameFormat.getNumVal());

    }
    @Override
    public int setExternalVideoFrameOutputEnable(boolean enable, boolean afterRotation) {
        // Delegates to the three-argument overload with a newly constructed HRTCImageBufferFormat,
        // so the pixel format and buffer type come from that class's defaults.
        return this.setExternalVideoFrameOutputEnable(enable, afterRotation, new HRTCImageBufferFormat());
    }

    @Override
    public int setExternalVideoFrameOutputEnable(boolean enable, boolean afterRotation, HRTCImageBufferFormat format) {
        // Pixel format goes as getNumVal while buffer type goes as ordinal, even though both come
        // from the same format object.
        return jniSetExternalVideoFrameOutputEnable(mNativePtr, enable, afterRotation,
          format.getFormat().getNumVal(),format.getBufferType().ordinal());
    }

    @Override
    public int setCameraConfig(HRTCCameraConfig cameraConfig) {
        // Only the camera direction is read from the config, and it is sent as its ordinal.
        return jniSetCameraConfig(mNativePtr, cameraConfig.getCameraDirection().ordinal());
    }

    @Override
    public int setVideoPaddingImage(String base64Image, int fillMode) {
        // The image arrives as a base64 string and is forwarded without decoding; fillMode is
        // passed as a raw int.
        return jniSetVideoPaddingImage(mNativePtr, base64Image, fillMode);

    }

    @Override
    public void setLayoutDirect(HRTCEnums.HRTCOrientationMode orientationMode) {
        // Returns nothing, so a native failure cannot be reported to the caller from here.
        jniSetLayoutDirect(mNativePtr, orientationMode.ordinal());
    }

    @Override
    public int startLocalPreview() {
        return jniStartLocalPreview(mNativePtr);
    }

    @Override
    public int switchCamera() {
        return jniSwitchCamera(mNativePtr);
    }

    @Override
    public int enableLocalVideo(boolean enable) {
        return jniEnableLocalVideo(mNativePtr, enable);
    }

    /**
     * Checks every argument in Java before the native call and returns 105 at the first failed
     * check. Native code therefore only sees a non-empty task id, 1 to 5 non-empty URLs of at most
     * 1024 characters each, a non-null transcode config with in-range RTMP settings, and a
     * non-empty user stream list.
     */
    @Override
    public int startPublishStream(String taskId,
        List<String> rtmpUrlList, HRTCTranscodeConfig transcodeConfig) {
        if (android.text.TextUtils.isEmpty(taskId)) {
            Log.e(TAG, "startPublishStream taskId is null");
            return 105;
        }
        // Accepted list sizes are 1 to 5; a list of 6 URLs returns 105 here.
        if (rtmpUrlList == null || rtmpUrlList.size() == 0 || rtmpUrlList.size() > 5) {
            Log.e(TAG, "rtmpUrlList null or rtmpUrlList size is 0");
            return 105;
        }
        for (String rtmpUrl : rtmpUrlList) {
            // Each URL is checked in turn; a null or empty entry, or one 1025 characters long,
            // stops the loop and returns 105.
            if (android.text.TextUtils.isEmpty(rtmpUrl) || rtmpUrl.length() > 1024) {
                Log.e(TAG, "rtmpUrlList url error ");
                return 105;
            }
        }
        if (transcodeConfig == null) {
            Log.e(TAG, "transcodeConfig is null");
            return 105;
        }
        HRTCRtmpConfig config = transcodeConfig.getConfig();
        if (config == null) {
            Log.e(TAG, "config is null");
            return 105;
        }

        // All bounds are inclusive: width and height 64 to 4096, video bitrate 32 to 2760, frame
        // rate 10 to 30, GOP 1 to 300, audio sample rate 16000 to 96000, audio bitrate 1 to 128,
        // channels 1 to 5, and template 0 to 2. For example width 1920, height 1080 at frame rate
        // 15 passes, while frame rate 60 or width 63 returns 105.
        if (config.getWidth() < 64 || config.getWidth() > 4096 || config.getHeight() < 64
            || config.getHeight() > 4096
            || config.getVideoBitrate() < 32 || config.getVideoBitrate() > 2760
            || config.getVideoFramerate() < 10 || config.getVideoFramerate() > 30
            || config.getVideoGop() < 1 || config.getVideoGop() > 300
            || config.getAudioSampleRate() < 16000 || config.getAudioSampleRate() > 96000
            || config.getAudioBitrate() < 1 || config.getAudioBitrate() > 128
            || config.getAudioChannels() < 1 || config.getAudioChannels() > 5
            || config.getTmplate() < 0 || config.getTmplate() > 2) {
            Log.e(TAG, "config params is error");
            return 105;
        }

        List<HRTCUserStreamType> userStreamTypeList = transcodeConfig.getUserStreamTypeList();
        // Only a null or empty list is rejected; the individual entries are not inspected here,
        // unlike in updateTransCoding.
        if (userStreamTypeList == null || userStreamTypeList.size() == 0) {
            Log.e(TAG, "userStreamTypeList is null");
            return 105;
        }

        // The URL list and transcode config are passed as Java objects rather than flattened
        // values.
        int result = jniStartPublishStream(mNativePtr, taskId, rtmpUrlList,
            transcodeConfig);
        if (result != 0) {
            Log.e(TAG, "jniStartPublishStream fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int stopPublishStream(String taskId) {
        // Only the task id is checked; a null or empty id returns 105 without any native call.
        if (TextUtils.isEmpty(taskId)) {
            Log.e(TAG, "stopPublishStream...error:taskId is empty");
            return 105;
        }
        int result = jniStopPublishStream(mNativePtr, taskId);
        if (result != 0) {
            Log.e(TAG, "jniStopPublishStream fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int updateTransCoding(String taskId, HRTCTranscodeConfig transcodeConfig) {
        // Checks are lighter than in startPublishStream. The RTMP config must be present, but its
        // numeric ranges are not checked, and an empty user stream list is accepted; any null
        // entry, or an entry with a null user id, returns 105.
        if (TextUtils.isEmpty(taskId)) {
            Log.e(TAG, "updateTransCoding...error:taskId is empty");
            return 105;
        }
        if (transcodeConfig == null) {
            Log.e(TAG, "updateTransCoding...error: transcodeConfig is null");
            return 105;
        }
        if (transcodeConfig.getConfig() == null) {
            Log.e(TAG, "updateTransCoding...error: config is null");
            return 105;
        }
        List<HRTCUserStreamType> userStreamTypeList = transcodeConfig.getUserStreamTypeList();
        if (userStreamTypeList == null) {
            Log.e(TAG, "updateTransCoding...error: userStreamTypeList is null");
            return 105;
        }
        for (HRTCUserStreamType userStreamType : userStreamTypeList) {
            if (userStreamType == null) {
                Log.e(TAG, "updateTransCoding...error: userId is null");
                return 105;
            }
            if (userStreamType.getUserId() == null) {
                Log.e(TAG, "updateTransCoding...error: userId is null");
                return 105;
            }
        }
        int result = jniUpdateTransCoding(mNativePtr, taskId, transcodeConfig);
        if (result != 0) {
            Log.e(TAG, "jniUpdateTransCoding fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int setAudioConfig(HRTCEnums.HRTCAudioQualityLevel audioQualityLevel,
            HRTCEnums.HRTCAudioSceneType audioSceneType) {
        Log.e(TAG, "setAudioConfig level:" + audioQualityLevel + " , scene:" + audioSceneType);
        // The audio manager's scenario is set from the scene ordinal before the native call and
        // regardless of its result, so it keeps the new scenario even when jniSetAudioConfig
        // fails.
        HWAudioManager.getInstance().setCurrentScenario(audioSceneType.ordinal());
        int result = jniSetAudioConfig(mNativePtr, audioQualityLevel.ordinal(),
                audioSceneType.ordinal());
        if (result != 0) {
            Log.e(TAG, "jniSetAudioConfig fail:" + result);
            return result;
        }
        return 0;
    }

    @Override
    public int pushAuxExternalVideoFrame(HRTCVideoFrame hRTCVideoFrame) {
        // Same texture-or-buffer split as pushExternalVideoFrame, for the auxiliary stream, again
        // with width passed as stride and 0 as the texture target.
        if (hRTCVideoFrame.getFormat() == HRTCEnums.HRTCVideoFrameFormat.HRTC_VIDEO_IMAGE_FORMAT_2D) {
            return jniPushAuxExternalVideoFrameTexture(mNativePtr, hRTCVideoFrame.getFormat().getNumVal(),
                hRTCVideoFrame.getEGLContext(),hRTCVideoFrame.getTextureId(),0,
                hRTCVideoFrame.getWidth(), hRTCVideoFrame.getWidth(), hRTCVideoFrame.getHeight());
        } else {
            return jniPushAuxExternalVideoFrame(mNativePtr, hRTCVideoFrame.getFormat().getNumVal(),
                hRTCVideoFrame.getVideoData(), hRTCVideoFrame.getWidth(), hRTCVideoFrame.getHeight());
        }
    }

    @Override
    public int setAuxExternalVideoCapture(boolean enable, HRTCEnums.HRTCVideoFrameFormat videoFrameFormat) {
        // Before the native call the platform flag is set to 1 for the 2D texture format and 0 for
        // any other format, whether enable is true or false.
        if (videoFrameFormat == HRTCEnums.HRTCVideoFrameFormat.HRTC_VIDEO_IMAGE_FORMAT_2D) {
            HRTCPlatFormAndroid.setScreenShareExternalFlag(1);
        } else{
          HRTCPlatFormAndroid.setScreenShareExternalFlag(0);
        }
        return jniSetAuxExternalVideoCapture(mNativePtr, enable, videoFrameFormat.getNumVal());
    }

    @Override
    public int setAuxiliaryExternalVideoFrameOutputEnable(boolean enable, boolean afterRotation) {
        return jniSetAuxiliaryExternalVideoFrameOutputEnable(mNativePtr, enable, afterRotation);
    }

    @Override
    public int startScreenShare() {
        return jniStartScreenShare(mNativePtr);
    }

    @Override
    public int stopScreenShare() {
        return jniStopScreenShare(mNativePtr);
    }

    @Override
    public int updateLocalRenderMode(HRTCEnums.HRTCVideoDisplayMode renderMode,
            HRTCEnums.HRTCVideoMirrorType mirrorType) {
        // Both enums go as ordinals, so their declaration order defines the numbers the native
        // side receives.
        return jniUpdateLocalRenderMode(mNativePtr, renderMode.ordinal(), mirrorType.ordinal());
    }

    @Override
    public int updateRemoteRenderMode(String userId, HRTCEnums.HRTCVideoDisplayMode renderMode,
            HRTCEnums.HRTCVideoMirrorType mirrorType) {
        // Same ordinal mapping as the local variant, scoped to one remote user id.
        return jniUpdateRemoteRenderMode(mNativePtr, userId, renderMode.ordinal(),
                mirrorType.ordinal());
    }

    @Override
    public int updateRemoteAuxiliaryStreamRenderMode(String userId,
            HRTCEnums.HRTCVideoDisplayMode renderMode, HRTCEnums.HRTCVideoMirrorType mirrorType) {
        return jniUpdateRemoteAuxiliaryStreamRenderMode(mNativePtr, userId, renderMode.ordinal(),
                mirrorType.ordinal());
    }

    @Override
    public int startRemoteStreamView(String userId, SurfaceView surfaceView,
            HRTCEnums.HRTCStreamType streamType, boolean isCrop) {
        // streamType goes as its ordinal and isCrop is forwarded unchanged.
        return jniStartRemoteStreamView(mNativePtr, userId, surfaceView, streamType.ordinal(),
            isCrop);
    }

    @Override
    public int stopRemoteStreamView(String userId) {
        return jniStopRemoteStreamView(mNativePtr, userId);
    }

    @Override
    public int startRemoteAuxiliaryStreamView(String userId, SurfaceView surfaceView) {
        // Binds the given view to one user's auxiliary stream; stopRemoteAuxiliaryStreamView
        // releases it by the same user id.
        return jniStartRemoteAuxiliaryStreamView(mNativePtr, userId, surfaceView);
    }

    @Override
    public int stopRemoteAuxiliaryStreamView(String userId) {
        return jniStopRemoteAuxiliaryStreamView(mNativePtr, userId);
    }

    @Override
    public int setRemoteViewRotation(String userId, int rotation) {
        // The rotation is a raw int here, while the auxiliary-stream variant takes an enum
        // ordinal.
        return jniSetRemoteViewRotation(mNativePtr, userId, rotation);
    }

    @Override
    public int setVideoEncoderMirror(HRTCEnums.HRTCVideoMirrorType mirrorType) {
        return jniSetVideoEncoderMirror(mNativePtr, mirrorType.ordinal());
    }

    @Override
    public int muteLocalAudio(boolean mute) {
        return jniMuteLocalAudio(mNativePtr, mute);
    }

    @Override
    public int muteAllRemoteAudio(boolean mute) {
        return jniMuteAllRemoteAudio(mNativePtr, mute);
    }

    @Override
    public int muteRemoteAudio(String userId, boolean mute) {
        return jniMuteRemoteAudio(mNativePtr, userId, mute);
    }

    @Override
    public int setupLocalView(SurfaceView surfaceView) {
        // The one-argument overload fixes the display mode to HIDDEN.
        return setupLocalView(surfaceView, HRTCEnums.HRTCVideoDisplayMode.HRTC_VIDEO_DISPLAY_MODE_HIDDEN);
    }

    @Override
    public int setupLocalView(SurfaceView surfaceView, HRTCEnums.HRTCVideoDisplayMode renderMode) {
        // renderMode goes as its ordinal, matching the native clientRenderMode parameter.
        return jniSetupLocalVideo(mNativePtr, surfaceView, renderMode.ordinal());
    }

    @Override
    public int setRemoteAuxiliaryStreamViewRotation(String uid,
            HRTCEnums.HRTCRotationType rotationType) {
        return jniSetRemoteAuxiliaryStreamViewRotation(mNativePtr, uid, rotationType.ordinal());
    }

    @Override
    public int enableSmallVideoStream(boolean enable, HRTCVideoEncParam videoEncParam) {
        // The whole encode-param object is handed to native code together with the enable flag.
        return jniEnableSmallVideoStream(mNativePtr, enable, videoEncParam);
    }

    @Override
    public int setPriorRemoteVideoStreamType(HRTCEnums.HRTCVideoStreamType videoStreamType) {
        // Default preference for all remote streams; setRemoteVideoStreamType below overrides it
        // for one user.
        return jniSetPriorRemoteVideoStreamType(mNativePtr, videoStreamType.ordinal());
    }

    @Override
    public int setRemoteVideoStreamType(String uid, HRTCEnums.HRTCVideoStreamType videoStreamType) {
        return jniSetRemoteVideoStreamType(mNativePtr, uid, videoStreamType.ordinal());
    }

    @Override
    public int setupRemoteView(String uid, SurfaceView surfaceView) {
        return jniSetupRemoteView(mNativePtr, uid, surfaceView);
    }

    @Override
    public int pushLocalVideo(boolean push) {
        return jniPushLocalVideo(mNativePtr, push);
    }

    @Override
    public int setVideoEncoderConfig(int index,
            List<HRTCVideoEncParam> hrtcVideoEncParams) {
        // The list is copied into an array of exactly its size, and that size is also sent as the
        // length; a null list throws NullPointerException at size(). index is forwarded as the
        // native streamType.
        HRTCVideoEncParam[] temp = new HRTCVideoEncParam[hrtcVideoEncParams.size()];
        hrtcVideoEncParams.toArray(temp);
        return jniSetVideoEncoder(mNativePtr, index, temp, hrtcVideoEncParams.size());
    }

    @Override
    public int setVideoEncoderConfig(HRTCVideoEncParam encParam) {
        // The one-parameter overload goes to jniSetVideoEncoderForDualStream, not to
        // jniSetVideoEncoder.
        return jniSetVideoEncoderForDualStream(mNativePtr, encParam);
    }

    @Override
    public int setSpeakerModel(HRTCEnums.HRTCSpeakerModel type) {
        // Logged under its own tag rather than TAG, then sent as an ordinal.
        Log.d("speaker", "setSpeakerModel: " + type);
        return jniSetSpeakerModel(mNativePtr, type.ordinal());
    }

    @Override
    public int setDefaultSpeakerModel(HRTCEnums.HRTCSpeakerModel type) {
        return jniSetDefaultSpeakerModel(mNativePtr, type.ordinal());
    }

    @Override
    public int joinRoom(HRTCJoinParam joinParam) {
        // The join parameters travel as one object; there is no Java-side check here.
        return jniJoinRoom(mNativePtr, joinParam);
    }

    @Override
    public int leaveRoom() {
        return jniLeaveRoom(mNativePtr);
    }

    @Override
    public int startNetworkTest(HRTCNetworkTestConfig hrtcNetworkTestConfig) {
        // The test config is passed as an object, and stopNetworkTest takes no arguments.
        return jniStartNetworkTest(mNativePtr, hrtcNetworkTestConfig);
    }

    @Override
    public int stopNetworkTest() {
        return jniStopNetworkTest(mNativePtr);
    }

    @Override
    public int renewAuthorization(String authorization, long period) {
        // Forwards to the native signature-renewal entry with the period unchanged.
        return jniRenewSignature(mNativePtr, authorization, period);
    }

    @Override
    public int setVideoEncodeResolutionMode(
        HRTCEnums.HRTCVideoEncodeResolutionMode adaptResolution) {
        // The resolution mode goes as its ordinal.
        return jniSetVideoEncodeResolutionMode(mNativePtr, adaptResolution.ordinal());
    }

    @Override
    public int setParameters(String param) {
        // The parameter string is forwarded as is, without parsing on this side.
        return jniSetParameters(mNativePtr, param);
    }

    @Override
    public int sendAudioSeiMsg(String message, int repeatCount) {
        // message and repeatCount are forwarded unchanged.
        return jniSendAudioSeiMsg(mNativePtr, message, repeatCount);
    }

    @Override
    public int setRemoteVideoAdjustResolution(boolean canAdjust) {
        return jniSetRemoteVideoAdjustResolution(mNativePtr, canAdjust);
    }

    @Override
    public int disableRejoinRoom(boolean disabled) {
        return jniDisableRejoinRoom(mNativePtr, disabled);
    }

    @Override
    public int pullRemoteVideo(String uid, boolean pull) {
        // Per-user pull; pullAllRemoteVideo below applies the same flag to every remote user.
        return jniPullRemoteVideo(mNativePtr, uid, pull);
    }

    @Override
    public int pullAllRemoteVideo(boolean pull) {
        return jniPullAllRemoteVideo(mNativePtr, pull);
    }

    public void doDestroy() {
        // Holds the same class lock as getInstance. An object that is no longer the current
        // instance returns without touching the handle, so calling this twice, or after a new
        // engine was created, cannot destroy the newer native object.
        synchronized (HRTCEngineImpl.class) {
            if (instance != this) {
                return;
            }
            // 调用加载的库中的jni方法
            jniDestroy(mNativePtr);
            // Clearing both fields lets the next getInstance create afresh, and later calls made
            // through this class pass zero rather than the old pointer value.
            instance = null;
            mNativePtr = 0;
        }
    }

    @Override
    public int setAuxiliaryVideoEncoderConfig(HRTCVideoAuxiliarEncParam videoAuxiliarEncParam) {
        // Takes frame rate, width, height and bitrate from the param object and passes them as
        // four ints in that order, matching the native signature.
        return jniSetSubStreamEncParam(mNativePtr, videoAuxiliarEncParam.getFrameRate(),
            videoAuxiliarEncParam.getWidth(), videoAuxiliarEncParam.getHeight(),
            videoAuxiliarEncParam.getBitrate());
    }

    @Override
    public int setAuxiliaryVideoEncodeSmooth(boolean isSmooth) {

        return jnisetAuxiliaryVideoEncodeSmooth(mNativePtr, isSmooth);
    }

    @Override
    public int setBeautyRetouchOption(boolean enable, HRTBeautyOptions beautyOptions) {
        // The options object is handed over together with the enable flag.
        return jniSetBeautyRetouchOption(mNativePtr, enable, beautyOptions);
    }

    @Override
    public int adjustPlaybackVolume(int volume) {
        // The null user id reaches native code unchecked; the per-user overload shares this same
        // native entry.
        return jniAdjustPlaybackVolume(mNativePtr, null, volume);
    }

    @Override
    public int stopLocalPreview() {
        return jniStopLocalPreview(mNativePtr);
    }

    @Override
    public int enableVideoSuperResolution(boolean enable) {
        return jniEnableVideoSuperResolution(mNativePtr, enable);
    }

    @Override
    public int enableStats(boolean enable) {
        // Forwards to jniEnableRtcStats.
        return jniEnableRtcStats(mNativePtr, enable);
    }

    @Override
    public int enableStreamRecvPacketNotify(boolean enable, int notifyTime) {
        // notifyTime is forwarded unchanged along with the flag.
        return jniEnableStreamRecvPacketNotify(mNativePtr, enable, notifyTime);
    }

    /**
     * Native entry points bound from rtc_sdk. Except for jniGetVersion, jniCreate and jniRtnpInit,
     * each takes the engine handle as its first argument.
     */
    private native void jniDestroy(long appCtx);

    private native static String jniGetVersion();

    /**
     * Takes no arguments; its result becomes the shared handle.
     */
    private native long jniCreate();

    private native int jniLeaveRoom(long appCtx);

    private native int jniSetUserRole(long appCtx, int type);

    private native int jniSetRemoteViewRotation(long appCtx, String uid, int rotation);


    private native int jniMuteAllRemoteAudio(long appCtx, boolean mute);

    private native int jniMuteRemoteAudio(long appCtx, String uid, boolean mute);

    private native int jniEnableSmallVideoStream(long appCtx, boolean enable,
        HRTCVideoEncParam videoEncParam);

    private native int jniSetRemoteAuxiliaryStreamViewRotation(long appCtx, String uid,
        int rotationType);

    private native int jniSetVideoEncoderForDualStream(long appCtx, HRTCVideoEncParam param);

    private native int jniSetRemoteVideoStreamType(long appCtx, String uid, int videoStreamType);

    private native int jniSetRemoteVideoAdjustResolution(long appCtx, boolean canAdjust);

    private native int jniSetPriorRemoteVideoStreamType(long appCtx, int videoStreamType);

    private native int jniSetSpeakerModel(long appCtx, int type);

    private native int jniSetDefaultSpeakerModel(long appCtx, int type);

    private native int jniMuteLocalAudio(long appCtx, boolean mute);

    private native int jniStartRemoteStreamView(long appCtx, String uid, SurfaceView surfaceView,
            int streamType, boolean isCrop);

    private native int jniUpdateLocalRenderMode(long appCtx, int renderMode, int mirrorType);

    private native int jniUpdateRemoteRenderMode(long appCtx, String uid, int renderMode,
            int mirrorType);

    private native int jniUpdateRemoteAuxiliaryStreamRenderMode(long appCtx, String uid,
            int renderMode, int mirrorType);

    private native SurfaceView jniCreateRenderer(long appCtx, Context context);

    private native void jniSetLayoutDirect(long appCtx, int orientationMode);

    private native int jniSetVideoEncoderMirror(long appCtx, int localVideoMirrorMode);

    private native int jniStopRemoteStreamView(long appCtx, String uid);

    private native int jniStartRemoteAuxiliaryStreamView(long appCtx, String uid,
            SurfaceView surfaceView);

    private native int jniStopRemoteAuxiliaryStreamView(long appCtx, String uid);

    private native int jniSetupRemoteView(long appCtx, String uid, SurfaceView surfaceView);

    private native int jniInit(long appCtx, HRTCEngineConfig config,
            IHRTCEngineEventHandler mHander);

    private native int jniPushLocalVideo(long appCtx, boolean push);

    private native int jniStartScreenShare(long appCtx);

    private native int jniStopScreenShare(long appCtx);

    private native int jniSetupLocalVideo(long appCtx, SurfaceView surfaceView,
            int clientRenderMode);

    /**
     * length carries the array size supplied by setVideoEncoderConfig.
     */
    private native int jniSetVideoEncoder(long appCtx, int streamType,
            HRTCVideoEncParam[] hrtcVideoEncParams, int length);

    private native int jniStartLocalPreview(long appCtx);

    private native int jniStopLocalPreview(long appCtx);

    private native int jniJoinRoom(long appCtx, HRTCJoinParam joinParam);

    private native int jniEnableLocalAudioStream(long appCtx, boolean enable);

    private native int jniPushExternalAudioFrame(long appCtx, byte[] data);

    private native int jniPushExternalVideoFrame(long appCtx, int format, byte[] data, int width,
            int height);

    /**
     * Arguments arrive as format, EGL context, texture id, texture target, width, stride, height;
     * the Java callers fill stride with the frame width.
     */
    private native int jniPushExternalVideoFrameTexture(long mNativePtr, int number, EGLContext eglContext,
                                                        int textureId, int textureTarget, int width, int stride, int height);

    private native int jniSetCameraConfig(long appCtx, int cameraDirection);

    private native int jniSetVideoPaddingImage(long appCtx, String base64Image, int fillMode);

    private native int jniSetExternalVideoCapture(long appCtx, boolean enable, int videoFrameFormat);

    /**
     * pixelFormat receives a getNumVal value and bufferInput an ordinal, as set by
     * setExternalVideoFrameOutputEnable.
     */
    private native int jniSetExternalVideoFrameOutputEnable(long appCtx, boolean enable,
            boolean afterEnable, int pixelFormat, int bufferInput);

    private native int jniPushAuxExternalVideoFrame(long appCtx, int format,
            byte[] data, int width, int height);

    private native int jniPushAuxExternalVideoFrameTexture(long appCtx, int format,
            EGLContext eglContext, int textureId, int textureTarget, int width, int stride, int height);

    private native int jniSetAuxExternalVideoCapture(long appCtx, boolean enable, int format);

    private native int jniSetAuxiliaryExternalVideoFrameOutputEnable(long appCtx, boolean enable,
        boolean afterEnable);

    private native int jniUpdateTransCoding(long appCtx, String taskId,
        HRTCTranscodeConfig hrtcTranscodeConfig);

    private native int jniStartPublishStream(long appCtx, String taskId,
        List<String> rtmpUrlList, HRTCTranscodeConfig hrtcTranscodeConfig);

        private native int jniStopPublishStream(long appCtx, String taskId);

        private native void jniRtnpInit(String domain, String url);

    private native int jniSetAudioConfig(long appCtx, int qualityLevel, int sceneType);

    private native int jniSetBeautyRetouchOption(long appCtx, boolean enable,
        HRTBeautyOptions beautyOptions);


    private native int jniAdjustPlaybackVolume(long appCtx, String uid, int volume);

    private native int jniAdjustRecordingVolume(long appCtx, int volume);

    private native int jniIsPlayMixMyself(long appCtx, boolean playMyself);

    private native int jniIsSpeakerphoneEnabled(long appCtx);

    private native int jniIsMixWithMicrophone(long appCtx, boolean mixWithMicrophone);

    private native int jniAdjustAudioMixingPublishVolume(long appCtx, int volume);

    private native int jniGetAudioMixingPublishVolume(long appCtx);

    private native int jniAdjustAudioMixingPlayoutVolume(long appCtx, int volume);

    private native int jniGetAudioMixingPlayoutVolume(long appCtx);

    private native int jniAdjustAudioMixingVolume(long appCtx, int volume);

    private native int jniGetAudioMixingVolume(long appCtx);

    /**
     * Native order is playback before publish, which is why startAudioFile swaps its two flags.
     */
    private native int jniStartAudioMixing(long appCtx, String filePath, int loopcount,
            int playback, int publish, int startPos);

    private native int jniStopAudioMixing(long appCtx);

    private native int jniPauseAudioMixing(long appCtx);

    private native int jniResumeAudioMixing(long appCtx);

    private native int jniGetAudioMixingDuration(long appCtx);

    private native int jniGetAudioMixingPosition(long appCtx);

    private native int jniSetAudioMixingPosition(long appCtx, int pos);

    private native int jniSetEffectsVolume(long appCtx, double volume);

    private native int jniGetEffectsVolume(long appCtx);

    private native int jniSetVolumeOfEffect(long appCtx, int soundId, double volume);

    private native int jniGetVolumeOfEffect(long appCtx, int soundId);

    private native int jniPreloadEffect(long appCtx, int soundId, String filePath);

    /**
     * option carries soundId, loopcount, publish and startPos by position, as packed in
     * playAudioClip.
     */
    private native int jniPlayEffect(long appCtx, String filePath, double pitch, double pan,
            double gain, int[] option);

    private native int jniGetEffectDuration(long appCtx, String filePath);

    private native int jniGetEffectCurrentPosition(long appCtx, int soundId);

    private native int jniSetEffectPosition(long appCtx, int soundId, int pos);

    private native int jniPauseEffect(long appCtx, int soundId);

    private native int jniResumeEffect(long appCtx, int soundId);

    private native int jniPauseAllEffects(long appCtx);

    private native int jniResumeAllEffects(long appCtx);

    private native int jniStopEffect(long appCtx, int soundId);

    private native int jniStopAllEffects(long appCtx);

    private native int jniUnloadEffect(long appCtx, int soundId);

    private native int jniLoadVideoSuperResolutionModel(long appCtx, String modelPath);

    private native int jniUnloadVideoSuperResolutionModel(long appCtx);

    private native int jniEnableVideoSuperResolution(long appCtx, boolean enable);

    private native int jniEnableHowlingDetect(long appCtx, boolean enable);

    private native int jniLogUpload(long appCtx);

    private native int jniSetExternalAudioCapture(long appCtx, boolean enable, int sampleRate,
            int channels);

    private native int jniSetExternalAudioFrameOutputEnable(long appCtx, boolean enable,
            boolean outputRotate);

    private native int jniSetAudioRecordingParams(long appCtx, int sampleRate, int channel,
            int mode, int samplesPerCall);

    private native int jniEnableUserVolumeNotify(long appCtx, int enableIntervalMs);

    private native int jniEnableStreamRecvPacketNotify(long appCtx, boolean enable, int notifyTime);

    private native int jniChangeUserName(long appCtx, String name);

    /**
     * role is the ordinal supplied by changeUserRole.
     */
    private native int jnichangeUserRole(long appCtx, int role, String s, long periodOfValidity);

    private native int jniSwitchCamera(long appCtx);

    private native int jniEnableLocalVideo(long appCtx, boolean enable);

    private native int jniSetVideoEncodeResolutionMode(long appCtx, int adaptResolution);

    private native int jniRenewSignature(long appCtx, String authorization, long period);

    private native int jniStartNetworkTest(long appCtx,
            HRTCNetworkTestConfig hrtcNetworkTestConfig);

    private native int jniStopNetworkTest(long appCtx);

    private native int jniDisableRejoinRoom(long appCtx, boolean disabled);

    private native int jniSetParameters(long appCtx, String param);

    private native int jniSetLogParam(long appCtx, boolean consoleEnable, int logLevel,
            String logFilePath);

    private native int jniSendAudioSeiMsg(long appCtx, String message, int repeatCount);

    /**
     * Four ints in the order frame rate, width, height, bitrate, as unpacked in
     * setAuxiliaryVideoEncoderConfig.
     */
    private native int jniSetSubStreamEncParam(long appCtx, int frameRate, int width, int height, int bitRate);

    private native int jnisetAuxiliaryVideoEncodeSmooth(long appCtx, boolean isSmooth);

    private native int jniEnableRtcStats(long appCtx, boolean enable);

    private native int jniPullRemoteVideo(long appCtx, String userId, boolean pull);

    /**
     * Takes only the flag, applying it to all remote users; jniPullRemoteVideo is the per-user
     * form.
     */
    private native int jniPullAllRemoteVideo(long appCtx, boolean pull);
}
