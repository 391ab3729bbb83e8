/*
 * Defines the callback surface for engine events: room join, leave and rejoin, connection and
 * media state, local and remote stream state, statistics, audio and video frames, stream
 * publishing, volume, howling detection and screen sharing. Every method has an empty body, so a
 * subclass overrides only the events it cares about, and any event it leaves alone is ignored. The
 * class holds no state and calls nothing itself; all data arrives as arguments from whoever
 * invokes these methods.
 */
package com.huawei.rtc;

import com.huawei.rtc.models.HRTCAudioFrame;
import com.huawei.rtc.models.HRTCLocalAudioStats;
import com.huawei.rtc.models.HRTCLocalVideoStats;
import com.huawei.rtc.models.HRTCNetworkTestResult;
import com.huawei.rtc.models.HRTCOnStats;
import com.huawei.rtc.models.HRTCQualityInfo;
import com.huawei.rtc.models.HRTCRemoteAudioStats;
import com.huawei.rtc.models.HRTCRemoteVideoStats;
import com.huawei.rtc.models.HRTCRtmpUrlInfo;
import com.huawei.rtc.models.HRTCStatsInfo;
import com.huawei.rtc.models.HRTCStreamPacketInfo;
import com.huawei.rtc.models.HRTCUserInfo;
import com.huawei.rtc.models.HRTCVideoFrame;
import com.huawei.rtc.models.HRTCVolumeInfo;
import com.huawei.rtc.utils.HRTCEnums;

import java.util.List;

/**
 * Abstract although it declares no abstract methods, so it cannot be instantiated directly; a
 * handler that wants no events at all must still be a subclass, for example an empty anonymous
 * class.
 */
public abstract class IHRTCEngineEventHandler {

    public void onJoinRoomSuccess(String roomId, String userId) {
    }

    /**
     * Failure details come as a raw int code plus message text; no mapping to an enum is done
     * here, unlike the state callbacks below.
     */
    public void onJoinRoomFailure(int errCode, String errMsg) {
    }

    public void onRenderSuccessNotify(String roomId, boolean useTextureRender) {
    }

    public void onWarning(int warn, String msg) {
    }

    public void onError(int err, String msg) {
    }

    public void onRejoinRoomSuccess(String roomId, String userId) {
    }

    /**
     * Receives both the reason for leaving and a stats snapshot; the default body discards both.
     */
    public void onLeaveRoom(HRTCEnums.HRTCLeaveReason reason, HRTCStatsInfo statsInfo) {
    }

    public void onLocalVideoStateChangedNotify(HRTCEnums.HRTCLocalVideoStreamState state,
        HRTCEnums.HRTCLocalVideoStreamStateReason reason) {
    }

    public void onLocalAudioStateChangedNotify(HRTCEnums.HRTCLocalAudioStreamState state,
        HRTCEnums.HRTCLocalAudioStreamStateReason reason) {
    }

    public void onRemoteUserOnline(String roomId, String userId, String userName) {
    }

    public void onRemoteUserOffline(String roomId, String userId, int offlineReason) {
    }

    public void onRemoteVideoStateChangedNotify(String roomId, String userId, HRTCEnums.HRTCRemoteVideoStreamState state,
        HRTCEnums.HRTCRemoteVideoStreamStateReason reason) {
    }

    public void onRemoteAudioStateChangedNotify(String roomId, String userId, HRTCEnums.HRTCRemoteAudioStreamState state,
        HRTCEnums.HRTCRemoteAudioStreamStateReason reason) {
    }

    public void onFirstLocalVideoFrameNotify(int elapsed) {
    }

    public void onFirstLocalAudioFrame(int elapsed) {
    }

    public void onUserAuxiliaryStreamAvailable(String userId, String streamId, boolean available) {
    }

    /**
     * Two overloads exist that differ only by the trailing elapsed value, and each has its own
     * empty default, so a subclass that overrides only one form receives nothing delivered through
     * the other.
     */
    public void onFirstRemoteAuxiliaryStreamDecoded(String userId, String streamId, int width, int height) {
    }

    public void onFirstRemoteAuxiliaryStreamDecoded(String userId, String streamId, int width, int height, int elapsed) {
    }

    /**
     * Same overload pairing as the auxiliary-stream callbacks above: override both forms to be
     * sure of seeing first-frame decode events for the main video.
     */
    public void onFirstRemoteVideoDecoded(String userId, String streamId, int width, int height) {
    }

    public void onFirstRemoteVideoDecoded(String userId, String streamId, int width, int height, int elapsed) {
    }

    public void onVideoResolutionChangedNotify(String roomId, int width, int height) {
    }

    public void onUserNameChangedNotify(String roomId, String newName) {
    }

    public void onRemoteUserNameChangedNotify(String roomId, String rmtUserId, String userName) {
    }

    public void onConnectionChangedNotify(HRTCEnums.HRTCConnStateTypes state, HRTCEnums.HRTCConnChangeReason Reason,
        String msg) {
    }

    public void onAuthorizationExpired() {
    }

    public void onMediaConnectStateChangedNotify(HRTCEnums.HRTCMediaConnStateTypes state,
        HRTCEnums.HRTCMediaConnChangeReason Reason, String msg) {
    }

    /**
     * Hands over a video frame object per call; with the empty default the frame is simply dropped
     * unless a subclass overrides this.
     */
    public void onVideoFrameRender(String roomId, String userId, HRTCVideoFrame videoFrame) {
    }

    public void onNetworkTestQuality(HRTCEnums.HRTCNetworkQualityLevel quality) {
    }

    public void onNetworkTestResult(HRTCNetworkTestResult networkTestResult) {
    }

    public void onLogUploadResult(int resultCode) {
    }

    public void onLogUploadProgress(int process) {
    }

    public void onMediaStreamRecvPktNotify(List<HRTCStreamPacketInfo> statsInfos) {
    }

    /**
     * Local and remote audio stats arrive together here as two lists, while the per-direction
     * callbacks below receive them separately; each callback is independent and has its own empty
     * default.
     */
    public void onAudioStatsNotify(List<HRTCLocalAudioStats> localStats, List<HRTCRemoteAudioStats> remoteStats) {
    }

    public void onLocalVideoStatsNotify(List<HRTCLocalVideoStats> localStats) {
    }

    public void onLocalAudioStatsNotify(List<HRTCLocalAudioStats> localStats) {
    }

    public void onRemoteVideoStatsNotify(List<HRTCRemoteVideoStats> remoteStats) {
    }

    public void onRemoteAudioStatsNotify(List<HRTCRemoteAudioStats> remoteStats) {
    }

    public void onStatsNotify(HRTCOnStats hrtcStats) {
    }

    public void onNetworkQualityNotify(List<HRTCQualityInfo> localQualityInfos, List<HRTCQualityInfo> remoteQualityInfos) {
    }

    public void onVideoStatsNotify(List<HRTCLocalVideoStats> localStats,
        List<HRTCRemoteVideoStats> remoteStats) {
    }

    public void onAuxiliaryStreamStatsNotify(List<HRTCLocalVideoStats> localVideoStats,
        List<HRTCRemoteVideoStats> remoteVideoStats) {
    }

    public void onSeiRecvMsg(String roomId, String message) {
    }

    public void onSeiSendMsgSuccess(String msgId) {
    }

    public void onStartPublishStream(int errCode, String taskId) {
    }

    public void onStopPublishStream(int errCode, String taskId) {
    }

    public void onUpdateTransCoding(int errCode, String taskId) {
    }

    /**
     * The publish state arrives as a plain int rather than an enum, together with the url it
     * concerns and a list of per-url info.
     */
    public void onStreamPublishStateChange(int state, String url, List<HRTCRtmpUrlInfo> urlInfos) {
    }


    public void onUserVolumeStatsNotify(List<HRTCVolumeInfo> hrtcVolumeInfos, int totalVolume) {
    }

    public void onLocalVolumeChangedNotify(int changeReason, int volume) {
    }

    public void onAudioFramePlayback(HRTCAudioFrame audioFrame) {
    }

    /**
     * The direction argument tells which side of the media path the external audio frame belongs
     * to, alongside the user it is for.
     */
    public void onPlaybackExternalAudioFrame(String userId, HRTCEnums.HRTCMediaDirection direction,
        HRTCAudioFrame audioFrame) {
    }

    public void onRenderExternalVideoFrame(String roomId, HRTCEnums.HRTCMediaDirection direction, String userId,
        HRTCVideoFrame videoFrame) {
    }

    public void onUserRoleChangedNotify(HRTCUserInfo.HRTCRoleType oldRole, HRTCUserInfo.HRTCRoleType newRole) {
    }

    public void onHowlingUpDetected(int detectType) {
    }

    public void onHowlingDownDetected(int detectType) {
    }

    public void onAudioMixStateChangedNotify(HRTCEnums.HRTCAudioFileState fileState, HRTCEnums.HRTCAudioFileReason fileReason,
        long duration) {
    }

    public void onAudioClipFinished(int errCode) {
    }

    public void onAudioRouteStateChangedNotify(HRTCEnums.HRTCAudioRoute state) {
    }

    public void onScreenShareStarted() {
    }

    /**
     * The stop reason is a raw int; the matching start callback carries no arguments.
     */
    public void onScreenShareStopped(int reason) {
    }
}
