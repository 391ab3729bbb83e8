/*
 * Bridges the public connection API to a native connection object through JNI. The constructor
 * asks native code to create a connection from an engine handle, a user id and an event handler,
 * and keeps the returned handle in mNativeInstance. Every public method then forwards that handle
 * plus its arguments to a matching private native method and returns the int or String result
 * unchanged. Enum arguments cross the boundary as their ordinal() values, so the order of
 * constants in those enums is part of the contract with native code. release() frees the native
 * side and zeroes the handle, after which isReady() reports false.
 */
package com.huawei.rtc.internal;

import android.view.SurfaceView;

import com.huawei.allplatform.HRTCPlatFormAndroid;
import com.huawei.allplatform.audiorouter.HWAudioManager;
import com.huawei.rtc.HRTCConnection;
import com.huawei.rtc.IHRTCConnectionEventHandler;
import com.huawei.rtc.models.HRTCEncryptionConfig;
import com.huawei.rtc.models.HRTCImageBufferFormat;
import com.huawei.rtc.models.HRTCJoinParam;
import com.huawei.rtc.models.HRTCUserInfo;
import com.huawei.rtc.utils.HRTCEnums;

public class HRTCConnectionImpl extends HRTCConnection {

    /**
     * Opaque native handle; 0 means no native connection exists, either because creation returned
     * 0 or because release() has run. Every jni call below takes it as its first argument.
     */
    private long mNativeInstance = 0;

    /**
     * Protected, so instances come from this package or from subclasses; the engine value is a
     * native engine handle passed straight to jniCreateConnection with the user id and handler,
     * and whatever handle that returns, including 0, is stored.
     */
    protected HRTCConnectionImpl(long engine, String userId, IHRTCConnectionEventHandler handler) {
        mNativeInstance = jniCreateConnection(engine, userId, handler);
    }

    /**
     * Only checks the stored handle; it does not ask native code whether a room is joined.
     */
    public boolean isReady() {
        return mNativeInstance != 0;
    }

    @Override
    public String getRoomId() {
        return jniGetRoomId(mNativeInstance);
    }

    @Override
    public int renewAuthorization(String authorization, long timeoutS) {
        return jniRenewSignature(mNativeInstance, authorization, timeoutS);
    }

    @Override
    public int leaveRoom() {
        // Resets the platform's external screen-share flag to 0 before the native leave, so the
        // reset happens even when jniLeaveRoom then returns a failure code.
        HRTCPlatFormAndroid.setScreenShareExternalFlag(0);
        return jniLeaveRoom(mNativeInstance);
    }

    @Override
    public void release() {
        // Order matters: the handle must reach jniRelease before it is cleared, and clearing it
        // afterwards makes isReady() return false. Calling release() a second time passes 0 to
        // native code.
        jniRelease(mNativeInstance);
        mNativeInstance = 0;
    }

    @Override
    public int joinRoom(HRTCJoinParam hrtcJoinParam) {
        return jniJoinRoom(mNativeInstance, hrtcJoinParam);
    }

    @Override
    public int setEncryption(HRTCEncryptionConfig encryptionConfig) {
        // Each getter is dereferenced here, so a null config throws NullPointerException before
        // any native call; mode and suite travel as ordinals and the secret string is passed as
        // is.
        return jniSetEncryption(mNativeInstance, encryptionConfig.getCryptionMode().ordinal(),
            encryptionConfig.getSuiteType().ordinal(), encryptionConfig.getCryptionSec());
    }

    @Override
    public int disableRejoinRoom(boolean disable) {
        return jniDisableRejoinRoom(mNativeInstance, disable);
    }

    @Override
    public int changeUserName(String userName) {
        return jniChangeUserName(mNativeInstance, userName);
    }

    @Override
    public int setupRemoteView(String rmtUserId, SurfaceView surfaceView) {
        return jniSetupRemoteView(mNativeInstance, rmtUserId, surfaceView);
    }

    @Override
    public int updateLocalRenderMode(HRTCEnums.HRTCVideoDisplayMode renderMode,
        HRTCEnums.HRTCVideoMirrorType mirrorType) {
        // Enums become their declaration positions: a display mode declared first reaches native
        // code as 0, the second as 1, and the same holds for the mirror type.
        return jniUpdateLocalRenderMode(mNativeInstance, renderMode.ordinal(), mirrorType.ordinal());
    }

    @Override
    public int updateRemoteRenderMode(String rmtUserId, HRTCEnums.HRTCVideoDisplayMode renderMode,
        HRTCEnums.HRTCVideoMirrorType mirrorType) {
        return jniUpdateRemoteRenderMode(mNativeInstance, rmtUserId, renderMode.ordinal(), mirrorType.ordinal());
    }

    @Override
    public int setRemoteViewRotation(String rmtUserId, int rotate) {
        return jniSetRemoteViewRotation(mNativeInstance, rmtUserId, rotate);
    }

    @Override
    public int pullAllRemoteVideo(boolean pull) {
        return jniPullAllRemoteVideo(mNativeInstance, pull);
    }

    @Override
    public int pullRemoteVideo(String rmtUserId, boolean pull) {
        return jniPullRemoteVideo(mNativeInstance, rmtUserId, pull);
    }

    @Override
    public int muteAllRemoteAudio(boolean muted) {
        return jniMuteAllRemoteAudio(mNativeInstance, muted);
    }

    @Override
    public int muteRemoteAudio(String rmtUserId, boolean muted) {
        return jniMuteRemoteAudio(mNativeInstance, rmtUserId, muted);
    }

    @Override
    public int stopRemoteStreamView(String rmtUserId) {
        return jniStopRemoteStreamView(mNativeInstance, rmtUserId);
    }

    @Override
    public int startRemoteStreamView(String rmtUserId, SurfaceView surfaceView, HRTCEnums.HRTCStreamType streamType,
                                     boolean pull) {
        // The stream type goes as its ordinal and the pull flag is forwarded as the final
        // argument.
        return jniStartRemoteStreamView(mNativeInstance, rmtUserId, surfaceView, streamType.ordinal(), pull);
    }

    @Override
    public int setPriorRemoteVideoStreamType(HRTCEnums.HRTCVideoStreamType hrtcVideoStreamType) {
        // Sets the preferred stream type for remote video in general, while
        // setRemoteVideoStreamType below targets one remote user; both send the ordinal.
        return jniSetPriorRemoteVideoStreamType(mNativeInstance, hrtcVideoStreamType.ordinal());
    }

    @Override
    public int setRemoteVideoStreamType(String rmtUserId, HRTCEnums.HRTCVideoStreamType hrtcVideoStreamType) {
        return jniSetRemoteVideoStreamType(mNativeInstance, rmtUserId, hrtcVideoStreamType.ordinal());
    }

    @Override
    public int enableStreamRecvPacketNotify(boolean isEnable, int notifyInterval) {
        // The interval is passed through unchecked; no range is enforced on the Java side.
        return jniEnableStreamRecvPacketNotify(mNativeInstance, isEnable, notifyInterval);
    }

    @Override
    public int setAudioConfig(HRTCEnums.HRTCAudioQualityLevel audioQualityLevel,
                              HRTCEnums.HRTCAudioSceneType audioSceneType) {
        // The audio manager singleton is given the scene ordinal first, so it is updated even when
        // jniSetAudioConfig then returns an error; both calls receive the same ordinal.
        HWAudioManager.getInstance().setCurrentScenario(audioSceneType.ordinal());
        return jniSetAudioConfig(mNativeInstance, audioQualityLevel.ordinal(), audioSceneType.ordinal());
    }

    @Override
    public int setExternalVideoFrameOutputEnable(boolean enable, boolean isObserved) {
        // The two-argument form builds a fresh HRTCImageBufferFormat with its default constructor
        // and makes the same native call as the three-argument overload below.
        HRTCImageBufferFormat format = new HRTCImageBufferFormat();
        return jniSetExternalVideoFrameOutputEnable(mNativeInstance, enable, isObserved, format);
    }

    @Override
    public int setExternalVideoFrameOutputEnable(boolean enable, boolean isObserved, HRTCImageBufferFormat format) {
        return jniSetExternalVideoFrameOutputEnable(mNativeInstance, enable, isObserved, format);
    }

    @Override
    public int setExternalAudioFrameOutputEnable(boolean enable, boolean isObserved) {
        return jniSetExternalAudioFrameOutputEnable(mNativeInstance, enable, isObserved);
    }

    @Override
    public int setRemoteVideoAdjustResolution(boolean isAdjust) {
        return jniSetRemoteVideoAdjustResolution(mNativeInstance, isAdjust);
    }

    @Override
    public int adjustPlaybackVolume(String userId, int volume) {
        // User id and volume go to native code untouched; this layer applies no bounds to the
        // volume value.
        return jniAdjustPlaybackVolume(mNativeInstance, userId, volume);
    }

    @Override
    public int startRemoteAuxiliaryStreamView(String rmtUserId, SurfaceView surfaceView) {
        return jniStartRemoteAuxiliaryStreamView(mNativeInstance, rmtUserId, surfaceView);
    }

    @Override
    public int setRemoteAuxiliaryStreamViewRotation(String rmtUserId, HRTCEnums.HRTCRotationType hrtcRotationType) {
        // Auxiliary-stream rotation is sent as the rotation enum's ordinal, whereas
        // setRemoteViewRotation above passes a raw int.
        return jniSetRemoteAuxiliaryStreamViewRotation(mNativeInstance, rmtUserId, hrtcRotationType.ordinal());
    }

    @Override
    public int updateRemoteAuxiliaryStreamRenderMode(String rmtUserId, HRTCEnums.HRTCVideoDisplayMode renderMode,
        HRTCEnums.HRTCVideoMirrorType mirrorType) {
        return jniUpdateRemoteAuxiliaryStreamRenderMode(mNativeInstance, rmtUserId, renderMode.ordinal(), mirrorType.ordinal());
    }

    @Override
    public int stopRemoteAuxiliaryStreamView(String rmtUserId) {
        return jniStopRemoteAuxiliaryStreamView(mNativeInstance, rmtUserId);
    }

    @Override
    public int changeUserRole(HRTCUserInfo.HRTCRoleType newRole, String signature, long timeout) {
        // The new role crosses as its ordinal together with the signature and timeout, in that
        // order.
        return jnichangeUserRole(mNativeInstance, newRole.ordinal(), signature, timeout);
    }

    @Override
    public int setAuxiliaryExternalVideoFrameOutputEnable(boolean enable, boolean isObserved) {
        // Unlike the main-video variant, this auxiliary form takes no image buffer format.
        return jniSetAuxiliaryExternalVideoFrameOutputEnable(mNativeInstance, enable, isObserved);
    }

    /**
     * Native entry points mirror the public methods one to one; each takes the connection handle
     * first, except creation, which takes the engine handle and returns the new connection handle.
     */
    private native long jniCreateConnection(long nativePtr, String userId, IHRTCConnectionEventHandler eventHandler);

    private native int jniRenewSignature(long nativeInstance, String arg, long timeout);

    private native void jniRelease(long nativeInstance);

    private native int jniLeaveRoom(long nativeInstance);

    private native int jniJoinRoom(long nativeInstance, HRTCJoinParam param);

    private native int jniSetEncryption(long nativeInstance, int mode, int type, String secret);

    private native int jniDisableRejoinRoom(long nativeInstance, boolean disable);

    private native int jnichangeUserRole(long nativeInstance, int userRole, String signature, long timeout);

    private native String jniGetRoomId(long nativeInstance);

    private native int jniSetRemoteViewRotation(long nativeInstance, String rmtUserId, int rotation);

    private native int jniChangeUserName(long nativeInstance, String userName);

    private native int jniSetupRemoteView(long nativeInstance, String rmtUserId, SurfaceView surfaceView);

    private native int jniPullAllRemoteVideo(long nativeInstance, boolean pull);

    private native int jniPullRemoteVideo(long nativeInstance, String rmtUserId, boolean pull);

    private native int jniUpdateRemoteRenderMode(long nativeInstance, String rmtUserId, int renderMode, int mirrorType);

    private native int jniUpdateLocalRenderMode(long nativeInstance, int renderMode, int mirrorType);

    private native int jniMuteAllRemoteAudio(long nativeInstance, boolean muted);

    private native int jniMuteRemoteAudio(long nativeInstance, String rmtUserId, boolean muted);

    private native int jniSetRemoteVideoAdjustResolution(long nativeInstance, boolean isAdjust);

    private native int jniEnableStreamRecvPacketNotify(long nativeInstance, boolean isNofity, int interval);

    private native int jniStopRemoteStreamView(long nativeInstance, String rmtUserId);

    private native int jniStartRemoteStreamView(long nativeInstance, String rmtUserId, SurfaceView surfaceView,
                                                int streamType, boolean mute);

    private native int jniSetPriorRemoteVideoStreamType(long nativeInstance, int hrtcVideoStreamType);

    private native int jniSetRemoteVideoStreamType(long nativeInstance, String rmtUserId, int hrtcVideoStreamType);

    private native int jniSetAudioConfig(long nativeInstance, int audioQualityLevel, int audioSceneType);

    /**
     * Receives either the caller's format or the default-constructed one built by the two-argument
     * overload above.
     */
    private native int jniSetExternalVideoFrameOutputEnable(long nativeInstance, boolean isReport,
        boolean isObserved, HRTCImageBufferFormat format);

    private native int jniSetAuxiliaryExternalVideoFrameOutputEnable(long nativeInstance, boolean isReport,
        boolean isObserved);

    private native int jniSetExternalAudioFrameOutputEnable(long nativeInstance, boolean isReport, boolean isObserved);

    private native int jniStartRemoteAuxiliaryStreamView(long nativeInstance, String rmtUserId, SurfaceView surfaceView);

    private native int jniSetRemoteAuxiliaryStreamViewRotation(long nativeInstance, String rmtUserId, int rotation);

    private native int jniStopRemoteAuxiliaryStreamView(long nativeInstance, String rmtUserId);

    private native int jniUpdateRemoteAuxiliaryStreamRenderMode(long nativeInstance, String rmtUserId, int renderMode, int mirrorType);

    private native int jniAdjustPlaybackVolume(long nativeInstance, String userId, int volume);
}
