/*
 * Bridges a TRTC cloud session to the BRTC adapter API. Most public calls are posted to the work
 * handler and forwarded to a TRTCManager, while TRTC callbacks arrive in the inner CloudListener
 * and are relayed to the RtcListener given to setListener. Alongside the media path, state changes
 * become JSON commands and each statistics sample becomes per-stream stats messages, all sent over
 * a VloudDataChannel opened in enterRoom and closed in onExitRoom. Per-user state lives in
 * remoteStreams, keyed by integer uid and also holding the local user's slot, while several maps
 * track requested and last-processed mute values. The expected order is create, setListener,
 * enterRoom, then media calls, with leaveRoom and destroy last.
 */
package rtc.video;

import android.os.Bundle;
import android.util.Log;

import com.baijiayun.Logging;
import com.baijiayun.utils.LogUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.boom.webrtc.sdk.VloudClient;
import org.boom.webrtc.sdk.VloudDataChannel;
import org.boom.webrtc.sdk.util.CpuUtil;
import org.boom.webrtc.sdk.util.WifiUtil;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.sdk.adapter.BRTCAdapterParams;
import org.jaltavia.sdk.adapter.BRTCBaseAdapter;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.json.JSONException;
import org.json.JSONObject;

import brtc.api.JoinParams;
import brtc.api.RtcListener;
import brtc.api.VolumeInfo;
import app.jaltavia.sdk.IntValue;
import util.IdUtil;
import screen.ScreenShareConfig;
import model.RtcStats;
import model.StreamState;
import log.LogLevelConverter;

/**
 * Instances come from create, because the constructor is private and create also registers the
 * TRTC listener once the object is built.
 */
public class TRTCAdapter extends BRTCBaseAdapter {

    /**
     * Target of every relayed callback. It is assigned on the work handler by setListener and used
     * without a null check in most callbacks, so it must be set before the session raises events.
     */
    private RtcListener eventListener;

    /**
     * Built during field initialization, which Java runs right after the superclass constructor
     * returns, so it sees context as that constructor left it. destroy sets this field to null;
     * the manager getters and the two audio tasks check for that.
     */
    TRTCManager trtcCloud = new TRTCManager(context);

    /**
     * Receives TRTC callbacks, logs most of them, keeps remoteStreams and remoteVideoAvailable in
     * step with users entering, leaving and toggling streams, and forwards the events to
     * eventListener; callbacks with empty bodies are not forwarded at all.
     */
    public class CloudListener extends TRTCCloudListener {

        @Override
        public void onError(int errCode, String errMsg, Bundle bundle) {
            LogUtil.e("TXRTC-Listener", "onError, errCode:" + errCode + ", errMsg:" + errMsg);
            // 出现 -1308 错误时停止屏幕分享
            if (errCode == -1308) {
                // switchToCamera is the same call stopScreenCapture uses, so for this code the
                // share ends before the error reaches the listener.
                trtcCloud.switchToCamera();
            }
            // The TRTC bundle is not passed on; listeners always receive null as the third
            // argument.
            eventListener.onError(errCode, errMsg, null);
        }

        @Override
        public void onWarning(int code, String msg, Bundle extraInfo) {
            // Warnings are only logged and never reach eventListener.
            LogUtil.w("TXRTC-Listener", "onWarning, code:" + code + ", msg:" + msg);
        }

        /////////////////////////////////////////////////////////////////////////////////
        //
        //                        房间事件回调
        //
        /////////////////////////////////////////////////////////////////////////////////
        @Override
        public void onEnterRoom(long elapsed) {
            LogUtil.i("TXRTC-Listener", "onEnterRoom, result:" + elapsed);
            // The joinRoom command goes out only after TRTC confirms entry and relies on the data
            // channel made in enterRoom, since sendCommand drops commands when there is none. Both
            // timestamps are the current time and the sequence number is 1, as for every command
            // here.
            sendCommand("joinRoom", buildJoinRoomParams(), System.currentTimeMillis(), System.currentTimeMillis(), 1);
            eventListener.onEnterRoom(elapsed);
        }

        @Override
        public void onExitRoom(int reason) {
            LogUtil.i("TXRTC-Listener", "onExitRoom, reason:" + reason);
            // The listener hears the exit before the leaveRoom command is sent and before the data
            // channel is torn down.
            eventListener.onExitRoom(reason);
            String reason_msg = "Quit";
            // Turns the numeric reason into the label for the leaveRoom command: 0 gives Quit, 1
            // Evicted, 2 room_close, and any other value falls back to Quit, so reason 5 is
            // reported as Quit.
            switch (reason) {
                case 0:
                    reason_msg = "Quit";
                    break;
                case 1:
                    reason_msg = "Evicted";
                    break;
                case 2:
                    reason_msg = "room_close";
                    break;
                default:
                    reason_msg = "Quit";
                    break;
            }
            // Must come before the channel is closed below: once dataChannel is null, sendCommand
            // returns without sending.
            sendCommand("leaveRoom", buildLeaveRoomParams(reason_msg), System.currentTimeMillis(), System.currentTimeMillis(), 1);
            // The channel is closed, destroyed and cleared here, so the next enterRoom has to
            // create a fresh one, which it does.
            if (null != dataChannel) {
                dataChannel.close();
                VloudDataChannel.destroy(dataChannel);
                dataChannel = null;
            }
        }

        @Override
        public void onConnectOtherRoom(String userId, int err, String errMsg) {
            // Cross-room connect and disconnect results are logged only and change no state.
            LogUtil.i("TXRTC-Listener", "onConnectOtherRoom, userId:" + userId + ", errCode:" + err + ", errMsg" + errMsg);
        }

        @Override
        public void onDisConnectOtherRoom(int err, String errMsg) {
            LogUtil.i("TXRTC-Listener", "onDisConnectOtherRoom, errCode:" + err  + ", errMsg:" + errMsg);
        }

        @Override
        public void onConnectionLost() {
            // Connection lost, retry and recovery events are forwarded as they come without
            // touching adapter state.
            LogUtil.w("TXRTC-Listener", "onConnectionLost");
            eventListener.onConnectionLost();
        }

        @Override
        public void onTryToReconnect() {
            LogUtil.i("TXRTC-Listener", "onTryToReconnect");
            eventListener.onTryToReconnect();
        }

        @Override
        public void onConnectionRecovery() {
            LogUtil.i("TXRTC-Listener", "onConnectionRecovery");
            eventListener.onConnectionRecovery();
        }

        @Override
        public void onCameraDidReady() {
            // Device readiness is only logged; nothing in the adapter waits on it.
            LogUtil.i("TXRTC", "onCameraDidReady");
        }

        @Override
        public void onMicDidReady() {
            LogUtil.i("TXRTC", "onMicDidReady");
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes, int totalVolume) {
            // A new list is built on every call, so a null volumes list still reaches the listener
            // as an empty list together with the original total volume.
            ArrayList<VolumeInfo> infos = new ArrayList<VolumeInfo>();
            if (null != volumes) {
                for (TRTCCloudDef.TRTCVolumeInfo volume : volumes) {
                    infos.add(new VolumeInfo(volume.userId, volume.volume));
                }
            }
            eventListener.onUserVoiceVolume(infos, totalVolume);
        }

        @Override
        public void onSendFirstLocalAudioFrame() {
            LogUtil.i("TXRTC-Listener", "onSendFirstLocalAudioFrame,");
            eventListener.onSendFirstLocalAudioFrame();
        }

        @Override
        public void onSendFirstLocalVideoFrame(int streamType) {
            LogUtil.i("TXRTC-Listener", "onSendFirstLocalVideoFrame, streamType:" + streamType);
            // streamType is only logged; the listener gets the local uid instead, so first frames
            // of any local stream type look the same to it.
            eventListener.onSendFirstLocalVideoFrame(localUser.getUid());
        }

        @Override
        public void onFirstAudioFrame(String userId) {
            LogUtil.i("TXRTC-Listener", "onFirstAudioFrame, userId:" + userId);
            // Frames for null ids or ids IdUtil rejects are dropped before the listener is called.
            if (userId == null || !IdUtil.isValidUserId(userId))
                return;
            eventListener.onFirstAudioFrame(userId);
        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            LogUtil.i("TXRTC-Listener", "onFirstVideoFrame, userId:" + userId + ", streamType:" + streamType + ", width:" + width + ", height:" + height);
            localUser.getUid();
            // Unlike onFirstAudioFrame, only a non-null invalid id returns early here; a null id
            // continues on to toUid.
            if (userId != null && !IdUtil.isValidUserId(userId))
                return;
            int uid = toUid(userId);
            // The frame size is cached on the user's slot when one exists; a user without a slot
            // still gets the callback.
            VideoSlot slot = remoteStreams.get(uid);
            if (slot != null) {
                slot.setVideoSize(width, height);
            }
            // The listener always receives stream type 0, whatever streamType was reported.
            eventListener.onFirstVideoFrame(userId, 0, width, height);
        }

        // 远端用户进入房间
        @Override
        public void onRemoteUserEnterRoom(String userId) {
            LogUtil.i("TXRTC-Listener", "onRemoteUserEnterRoom, userId:" + userId);
            // put replaces any slot already held for this uid, so state stored in the old slot is
            // lost; the user id is used for both slot arguments.
            if (IdUtil.isValidUserId(userId)) {
                remoteStreams.put(toUid(userId), new VideoSlot(userId, userId));
                eventListener.onRemoteUserEnterRoom(userId);
            }
        }

        // 远端用户是否存在可播放的主路（视频）画面
        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            LogUtil.i("TXRTC-Listener", "onUserVideoAvailable, userId:" + userId + ", available:" + available);
            if (IdUtil.isValidUserId(userId)) {
                // toUid gives the integer key that remoteStreams and the state helpers use.
                int streamID = toUid(userId);
                updateRemoteState(streamID, Boolean.valueOf(available), null, null, null);
                eventListener.onUserVideoAvailable(userId, available);
                // Availability is stored by string id after the listener call; convertStatistics
                // reads it to set the video_stutter flag of that user's pull message.
                remoteVideoAvailable.put(userId, Boolean.valueOf(available));
            }
        }

        // 远端用户是否存在可播放的辅路（屏幕分享）画面
        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            LogUtil.i("TXRTC-Listener", "onUserSubStreamAvailable, userId:" + userId + ", available:" + available);
            // Sub-stream availability is forwarded only; unlike main video and audio, it changes
            // no StreamState.
            if (IdUtil.isValidUserId(userId)) {
                eventListener.onUserSubStreamAvailable(userId, available);
            }

        }

        //////////////////////////////////////////////////////////
        //
        // 远端用户是否存在可播放的音频数据
        //
        //////////////////////////////////////////////////////////
        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            LogUtil.i("TXRTC-Listener", "onUserAudioAvailable, userId:" + userId + ", available:" + available);
            if (IdUtil.isValidUserId(userId)) {
                int streamID = toUid(userId);
                // Only the audio-enabled field changes; the null arguments leave video enabled and
                // both mute flags as they were.
                updateRemoteState(streamID, null, Boolean.valueOf(available), null, null);
                eventListener.onUserAudioAvailable(userId, available);
            }
        }

        // 接收到自定义消息
        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
            // Custom messages and SEI data are passed through without the user id check the other
            // callbacks apply.
            eventListener.onRecvCustomCmdMsg(userId, cmdID, seq, message);
        }

        // 消息丢失
        @Override
        public void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {

        }

        // 接收 SEI 消息
        @Override
        public void onRecvSEIMsg(String userId, byte[] data) {
            eventListener.onRecvSEIMsg(userId, data);
        }

        @Override
        public void onStartPublishing(int err, String errMsg) {

        }

        @Override
        public void onStopPublishing(int err, String errMsg) {

        }

        // 远端用户退出房间
        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            LogUtil.i("TXRTC-Listener", "onRemoteUserLeaveRoom, userId:" + userId + ", reason:" + reason);
            if (IdUtil.isValidUserId(userId)) {
                // With the slot removed, later startRemoteView or stopRemoteView calls for this
                // user log an error and return until the user enters again.
                remoteStreams.remove(toUid(userId));
                eventListener.onRemoteUserLeaveRoom(userId, reason);
            }
        }

        @Override
        public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult trtcSpeedTestResult, int finishedCount, int totalCount) {

        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {

        }

        @Override
        public void onSetMixTranscodingConfig(int err, String errMsg) {

        }

        @Override
        public void onAudioEffectFinished(int effectId, int code) {

        }

        @Override
        public void onScreenCaptureStarted() {
            // Screen capture lifecycle events are forwarded one to one without changing adapter
            // state.
            eventListener.onScreenCaptureStarted();
        }

        @Override
        public void onScreenCapturePaused() {
            eventListener.onScreenCapturePaused();
        }

        @Override
        public void onScreenCaptureResumed() {
            eventListener.onScreenCaptureResumed();
        }

        @Override
        public void onScreenCaptureStopped(int reason) {
            // The stop reason is handed on unchanged to the listener's onScreenCaptureStoped.
            eventListener.onScreenCaptureStoped(reason);
        }

        @Override
        public void onStartPublishCDNStream(int err, String errMsg) {

        }

        @Override
        public void onStopPublishCDNStream(int err, String errMsg) {

        }

        @Override
        public void onSwitchRole(int errCode, String errMsg) {
            // Role changes requested through updateMute report back here and are only logged.
            LogUtil.i("TXRTC-Listener", "onSwitchRole, errCode:" + errCode + ", errMsg:" + errMsg);
        }

        @Override
        public void onAudioRouteChanged(int newRoute, int oldRoute) {
            LogUtil.i("TXRTC-Listener", "onAudioRouteChanged, newRoute:" + newRoute + ", oldRoute:" + oldRoute);
        }

        // 收到统计数据
        @Override
        public void onStatistics(TRTCStatistics statics) {
            // convertStatistics both builds the RtcStats for the listener and sends one stats
            // message per local and remote entry over the data channel.
            RtcStats stats = convertStatistics(statics);
            eventListener.onStatistics(stats);
        }
    }

    /**
     * Created at field initialization so initEngine can register it; as an inner class it reaches
     * the adapter's maps and data channel directly.
     */
    private CloudListener cloudListener = new CloudListener();

    /**
     * Keyed by the integer uid from toUid; holds a slot for each valid remote user in the room
     * and, once enterRoom or startLocalPreview has run, one for the local user. It is read and
     * written both from TRTC callbacks and from posted tasks.
     */
    ConcurrentHashMap<Integer, VideoSlot> remoteStreams;
    /**
     * Global mute flags: while set, per-user unmute requests are forced to mute in muteRemoteAudio
     * and muteRemoteVideoStream, and they supply the other medium's flag in subscribe commands.
     */
    private boolean allRemoteVideoMuted = false;
    private boolean allRemoteAudioMuted = false;

    /**
     * Frame-rate threshold for computeStreamFlag; starts at 2 and is replaced by the join params
     * in enterRoom.
     */
    private int smallStreamLimit = 2;
    /**
     * groupId and callId tag every command and stats message; both stay null until enterRoom sets
     * them.
     */
    private String groupId;
    private String callId;
    private String dataChannelName;

    /**
     * Created and connected in enterRoom, closed and cleared in onExitRoom; sendCommand skips
     * sending while it is null.
     */
    private VloudDataChannel dataChannel;

    /**
     * videoConfig is the last encoder config from setVideoEncoderParam and describes the camera
     * stream in publish commands; smallVideoConfig is the last enabled small-stream config,
     * re-applied when local video is unmuted.
     */
    private BRTCSendVideoConfig videoConfig;
    private BRTCSendVideoConfig smallVideoConfig;

    private int sendFrameRate = 30;
    private int recvFrameRate = 30;
    private int encodeFrameRate = 30;
    private int decodeFrameRate = 30;

    /**
     * Free text taken from the brtc.app.config section in setExtraParameters and copied into every
     * later command and stats message.
     */
    private String comments;
    /**
     * Compared as a string in convertStatistics: "8.8.10260".compareTo("7.5") is positive because
     * '8' sorts after '7', so layerNum is left untouched.
     */
    private String sdkVersion = "8.8.10260";

    /**
     * Last mute value requested per uid for each medium; read as the other medium's state when
     * building subscribe commands, with a missing entry treated as muted.
     */
    private ConcurrentHashMap<Integer, Boolean> remoteVideoMuteState = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, Boolean> remoteAudioMuteState = new ConcurrentHashMap<>();
    /**
     * Last mute value per uid for which a subscribe decision was made; when a new request equals
     * it, the request ends before sending any command.
     */
    private ConcurrentHashMap<Integer, Boolean> subscribedVideoState = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, Boolean> subscribedAudioState = new ConcurrentHashMap<>();
    /**
     * Keyed by string user id rather than uid because convertStatistics looks it up with the
     * userId from TRTC remote statistics.
     */
    private ConcurrentHashMap<String, Boolean> remoteVideoAvailable = new ConcurrentHashMap<>();

    /**
     * Both start muted, so the first unmute of either medium sends the publish command; published
     * records whether that command was sent without a later unpublish.
     */
    private boolean localVideoMuted = true;
    private boolean localAudioMuted = true;

    private boolean published = false;

    /**
     * statsLogEnabled turns on a debug log of every stats message; nativeLogEnabled and logLevel
     * are filled from the native_log block in setExtraParameters.
     */
    private boolean statsLogEnabled;
    private boolean nativeLogEnabled;
    private BRTCDef.BRTCLogLevel logLevel = BRTCDef.BRTCLogLevel.BRTCLogLevelVerbose;

    private TRTCAdapter(BRTCAdapterParams config) {
        super(config, "TBRTC");
        // Vloud client logging is capped at errors, and the client is initialized before enterRoom
        // can create a data channel.
        VloudClient.setLoggingLevel(Logging.Severity.LS_ERROR);
        VloudClient.initClient(context);
        remoteStreams = new ConcurrentHashMap<>();
    }

    public static TRTCAdapter create(BRTCAdapterParams config) {
        TRTCAdapter engine = new TRTCAdapter(config);
        // The TRTC listener is registered only after the constructor has finished.
        engine.initEngine();
        return engine;
    }

    private void initEngine() {
        // register the TRTC callback listener
        trtcCloud.setCallbackListener(cloudListener);
    }

    public TXBeautyManager getBeautyManager() {
        // Reading the field once into a local keeps the null check and the call on the same
        // reference even if destroy clears the field meanwhile; after destroy this returns null.
        TRTCManager manager = trtcCloud;
        if (manager != null) {
            return manager.getBeautyManager();
        }
        return null;
    }

    public TXDeviceManager getDeviceManager() {
        TRTCManager manager = trtcCloud;
        if (manager != null) {
            return manager.getDeviceManager();
        }
        return null;
    }

    /*
     * 将底层返回结构体转化为上层结构体
     * */
    private RtcStats convertStatistics(TRTCStatistics statics) {
        // Builds the RtcStats for the listener and, for each local and remote entry, one JSON
        // stats message sent through dataChannel; dataChannel must be non-null whenever statistics
        // arrive, as send is called without a check.
        RtcStats stats = new RtcStats();
        stats.appCpu = statics.appCpu;
        stats.rtt = statics.rtt;
        // Loss values are capped at 100, so a reported upLoss of 130 becomes 100; the capped
        // values also fill upLossRate and downLossRate in the messages.
        stats.upLoss = Math.min(100, statics.upLoss);
        stats.downLoss = Math.min(100, statics.downLoss);
        stats.sendBytes = statics.sendBytes;
        stats.receiveBytes = statics.receiveBytes;

        stats.localStats = new ArrayList<RtcStats.LocalStats>();
        stats.remoteStats = new ArrayList<RtcStats.RemoteStats>();

        // set transport 信息
        JsonObject extendInfo = new JsonObject();
        // extendInfo is one shared object: every loop iteration below overwrites its framerate,
        // bitrate, resolution and extend keys and serializes it at once, so each sent message
        // carries only that iteration's values.
        JsonArray transportArray = new JsonArray();
        JsonObject transportInfo = new JsonObject();
        JsonObject cpuInfo = new JsonObject();
        JsonObject packetInfo = new JsonObject();
        JsonObject audioPacketInfo = new JsonObject();
        JsonObject videoPacketInfo = new JsonObject();
        JsonObject qualityInfo = new JsonObject();
        JsonObject audioQuality = new JsonObject();
        JsonObject videoQuality = new JsonObject();
        JsonObject statisticsInfo = new JsonObject();
        JsonObject audioStatsInfo = new JsonObject();
        JsonObject videoStatsInfo = new JsonObject();
        JsonObject bandwidthInfo = new JsonObject();
        // Transport fields other than rtt are empty strings, and the packet, quality, statistics
        // and bandwidth blocks below hold only zeros; measured values come from rtt, CPU and the
        // per-stream entries.
        transportInfo.addProperty("ip", "");
        transportInfo.addProperty("type", "");
        transportInfo.addProperty("localIp", "");
        transportInfo.addProperty("localCandidateType", "");
        transportInfo.addProperty("remoteCandidateType", "");
        transportInfo.addProperty("networkType", "");
        transportInfo.addProperty("rtt", stats.rtt);
        transportArray.add(transportInfo);
        cpuInfo.addProperty("appCpu", stats.appCpu);
        // System CPU is read once per statistics callback and shared by every message built from
        // it.
        cpuInfo.addProperty("systemCpu", CpuUtil.getSystemCpuUsage());
        audioPacketInfo.addProperty("upload", 0);
        audioPacketInfo.addProperty("download", 0);
        videoPacketInfo.addProperty("upload", 0);
        videoPacketInfo.addProperty("download", 0);
        packetInfo.add("audio", audioPacketInfo);
        packetInfo.add("video", videoPacketInfo);
        audioQuality.addProperty("jitter", 0);
        audioQuality.addProperty("interruptionCount", 0);
        audioQuality.addProperty("interruptionDuration", 0);
        videoQuality.addProperty("jitter", 0);
        videoQuality.addProperty("interruptionCount", 0);
        videoQuality.addProperty("interruptionDuration", 0);
        qualityInfo.add("audio", audioQuality);
        qualityInfo.add("video", videoQuality);
        audioStatsInfo.addProperty("packetsSent", 0);
        audioStatsInfo.addProperty("packetsReceived", 0);
        audioStatsInfo.addProperty("bytesSent", 0);
        audioStatsInfo.addProperty("bytesReceived", 0);
        audioStatsInfo.addProperty("framesEncoded", 0);
        audioStatsInfo.addProperty("framesDecoded", 0);
        audioStatsInfo.addProperty("framesSent", 0);
        videoStatsInfo.addProperty("packetsSent", 0);
        videoStatsInfo.addProperty("packetsReceived", 0);
        videoStatsInfo.addProperty("bytesSent", 0);
        videoStatsInfo.addProperty("bytesReceived", 0);
        videoStatsInfo.addProperty("framesEncoded", 0);
        videoStatsInfo.addProperty("framesDecoded", 0);
        videoStatsInfo.addProperty("framesSent", 0);
        statisticsInfo.add("audio", audioStatsInfo);
        statisticsInfo.add("video", videoStatsInfo);
        bandwidthInfo.addProperty("download", 0);
        bandwidthInfo.addProperty("upload", 0);

        extendInfo.add("transport", transportArray);
        extendInfo.add("cpu", cpuInfo);
        extendInfo.addProperty("audioLevel", 0);
        extendInfo.add("packetLoss", packetInfo);
        extendInfo.add("quality", qualityInfo);
        extendInfo.add("statistics", statisticsInfo);
        extendInfo.add("bandwidth", bandwidthInfo);

        // set local 信息
        if (!statics.localArray.isEmpty()) {
            // An empty localArray sends no push message; otherwise each local entry produces its
            // own push message.
            for (TRTCStatistics.TRTCLocalStatistics value : statics.localArray) {
                RtcStats.LocalStats localStats = new RtcStats.LocalStats();
                localStats.width = value.width;
                localStats.height = value.height;
                localStats.frameRate = value.frameRate;
                localStats.videoBitrate = value.videoBitrate;
                localStats.audioSampleRate = value.audioSampleRate;
                localStats.audioBitrate = value.audioBitrate;
                localStats.streamType = value.streamType;
                stats.localStats.add(localStats);

                JsonObject audioBitrate = new JsonObject();
                audioBitrate.addProperty("upload", localStats.audioBitrate);
                audioBitrate.addProperty("download", 0);
                JsonObject videoBitrate = new JsonObject();
                videoBitrate.addProperty("upload", localStats.videoBitrate);
                videoBitrate.addProperty("download", 0);
                JsonObject bitrateInfo = new JsonObject();
                bitrateInfo.add("audio", audioBitrate);
                bitrateInfo.add("video", videoBitrate);
                JsonObject resolution = new JsonObject();
                resolution.addProperty("width", localStats.width);
                resolution.addProperty("height", localStats.height);
                // These puts replace whatever the previous iteration left on the shared
                // extendInfo.
                extendInfo.addProperty("framerate", localStats.frameRate);
                extendInfo.add("bitrate", bitrateInfo);
                extendInfo.add("resolution", resolution);

                // local 信息
                JsonObject localExtend = new JsonObject();
                localExtend.addProperty("width", value.width);
                localExtend.addProperty("height", value.height);
                localExtend.addProperty("frameRate", value.frameRate);
                localExtend.addProperty("videoBitrate", value.videoBitrate);
                localExtend.addProperty("audioSampleRate", value.audioSampleRate);
                localExtend.addProperty("audioBitrate", value.audioBitrate);
                localExtend.addProperty("streamType", value.streamType);
                localExtend.addProperty("audioCaptureState", value.audioCaptureState);
                JsonObject localExtendInfo = new JsonObject();
                localExtendInfo.add("local", localExtend);
                JsonObject trtcExtendInfo = new JsonObject();
                trtcExtendInfo.add("trtc", localExtendInfo);
                extendInfo.add("extend", trtcExtendInfo);

                // stats
                JsonObject statsInfo = new JsonObject();
                statsInfo.addProperty("type", "stats");
                // Push messages use the local user id as both stream and user, with an empty
                // remote field.
                statsInfo.addProperty("stream", toUserId(localUser.getUid()));
                statsInfo.addProperty("ts", System.currentTimeMillis());
                statsInfo.add("stats", extendInfo);
                statsInfo.addProperty("user", toUserId(localUser.getUid()));
                statsInfo.addProperty("room", groupId);
                statsInfo.addProperty("remote", "");  // 推流的remote 为空
                statsInfo.addProperty("flow", "push");
                statsInfo.addProperty("platform", "Android");
                // Message version and webrtcType are constants and do not follow sdkVersion.
                statsInfo.addProperty("version", "1.0.4");
                statsInfo.addProperty("webrtcType", 1);
                statsInfo.addProperty("callId", callId);
                statsInfo.addProperty("audio_stutter", 0);
                statsInfo.addProperty("video_stutter", 0);
                // Memory use and wifi strength are read anew for every message.
                statsInfo.addProperty("mem", CpuUtil.getMemUsage(context));
                statsInfo.addProperty("wifi_strength", WifiUtil.getInstance(context).getWifiStrength());
                statsInfo.addProperty("comments", comments);
                statsInfo.addProperty("upLossRate", stats.upLoss);
                statsInfo.addProperty("downLossRate", 0);
                statsInfo.addProperty("downLink", 0);
                statsInfo.addProperty("blockOp", 0);

                // The log serializes the object separately from the send below; both yield the
                // same JSON because nothing changes between them.
                if (statsLogEnabled) {
                    Log.d("TXRTC-Stats", "Local stats:" + gson.toJson(statsInfo));
                }
                // 发送数据
                dataChannel.send(gson.toJson(statsInfo));
            }
        }

        // set remote 信息
        if (!statics.remoteArray.isEmpty()) {
            // Each remote entry becomes a pull message whose stream and remote fields are that
            // entry's userId.
            for (TRTCStatistics.TRTCRemoteStatistics value : statics.remoteArray) {
                RtcStats.RemoteStats remoteStats = new RtcStats.RemoteStats();
                remoteStats.userId = value.userId;
                remoteStats.finalLoss = value.finalLoss;
                remoteStats.width = value.width;
                remoteStats.height = value.height;
                remoteStats.frameRate = value.frameRate;
                remoteStats.videoBitrate = value.videoBitrate;
                remoteStats.audioSampleRate = value.audioSampleRate;
                remoteStats.audioBitrate = value.audioBitrate;

                // layerNum is set to -1 only when sdkVersion is null or sorts before "7.5";
                // otherwise it keeps whatever RtcStats starts with.
                if (sdkVersion == null || sdkVersion.compareTo("7.5") < 0) {
                    remoteStats.layerNum = -1;
                }
                remoteStats.streamType = value.streamType;
                stats.remoteStats.add(remoteStats);

                JsonObject audioBitrate = new JsonObject();
                audioBitrate.addProperty("upload", 0);
                audioBitrate.addProperty("download", remoteStats.audioBitrate);
                JsonObject videoBitrate = new JsonObject();
                videoBitrate.addProperty("upload", 0);
                videoBitrate.addProperty("download", remoteStats.videoBitrate);
                JsonObject bitrateInfo = new JsonObject();
                bitrateInfo.add("audio", audioBitrate);
                bitrateInfo.add("video", videoBitrate);
                JsonObject resolution = new JsonObject();
                resolution.addProperty("width", remoteStats.width);
                resolution.addProperty("height", remoteStats.height);
                extendInfo.addProperty("framerate", remoteStats.frameRate);
                extendInfo.add("bitrate", bitrateInfo);
                extendInfo.add("resolution", resolution);

                // remote 信息
                JsonObject remoteExtend1 = new JsonObject();
                remoteExtend1.addProperty("userId", value.userId);
                remoteExtend1.addProperty("finalLoss", value.finalLoss);
                remoteExtend1.addProperty("width",  value.width);
                remoteExtend1.addProperty("height",  value.height);
                remoteExtend1.addProperty("frameRate",  value.frameRate);
                remoteExtend1.addProperty("videoBitrate",  value.videoBitrate);
                remoteExtend1.addProperty("audioSampleRate",  value.audioSampleRate);
                remoteExtend1.addProperty("audioBitrate",  value.audioBitrate);
                remoteExtend1.addProperty("streamType",  value.streamType);
                remoteExtend1.addProperty("jitterBufferDelay",  value.jitterBufferDelay);
                remoteExtend1.addProperty("point2PointDelay",  value.point2PointDelay);
                remoteExtend1.addProperty("audioTotalBlockTime",  value.audioTotalBlockTime);
                remoteExtend1.addProperty("audioBlockRate",  value.audioBlockRate);
                remoteExtend1.addProperty("videoTotalBlockTime",  value.videoTotalBlockTime);
                remoteExtend1.addProperty("videoBlockRate",  value.videoBlockRate);

                JsonObject remoteExtendInfo1 = new JsonObject();
                remoteExtendInfo1.add("remote", remoteExtend1);
                JsonObject trtcExtendInfo1 = new JsonObject();
                trtcExtendInfo1.add("trtc", remoteExtendInfo1);
                extendInfo.add("extend", trtcExtendInfo1);

                // stats
                JsonObject statsInfo1 = new JsonObject();
                statsInfo1.addProperty("type", "stats");
                statsInfo1.addProperty("stream", value.userId);
                statsInfo1.addProperty("ts", System.currentTimeMillis());
                statsInfo1.add("stats", extendInfo);
                statsInfo1.addProperty("user", toUserId(localUser.getUid()));
                statsInfo1.addProperty("room", groupId);
                statsInfo1.addProperty("remote", value.userId);
                statsInfo1.addProperty("flow", "pull");
                statsInfo1.addProperty("platform", "Android");
                statsInfo1.addProperty("version", "1.0.4");
                statsInfo1.addProperty("webrtcType", 1);
                statsInfo1.addProperty("callId", callId);
                statsInfo1.addProperty("audio_stutter", 0);
                // A user never reported by onUserVideoAvailable counts as having no video, so its
                // video_stutter is 0.
                Boolean hasVideo = remoteVideoAvailable.containsKey(value.userId) ? remoteVideoAvailable.get(value.userId) : false;
                // video_stutter is 1 only when the user has video and the received frame rate is
                // at or below smallStreamLimit; with the default limit 2, a rate of 2 gives 1 and
                // a rate of 15 gives 0.
                statsInfo1.addProperty("video_stutter",  computeStreamFlag(hasVideo, remoteStats.frameRate));
                statsInfo1.addProperty("mem", CpuUtil.getMemUsage(context));
                statsInfo1.addProperty("wifi_strength", WifiUtil.getInstance(context).getWifiStrength());
                statsInfo1.addProperty("comments", comments);
                statsInfo1.addProperty("upLossRate", 0);
                statsInfo1.addProperty("downLossRate", stats.downLoss);
                statsInfo1.addProperty("downLink", 0);
                statsInfo1.addProperty("blockOp", 0);
                if (statsLogEnabled) {
                    Log.d("TXRTC-Stats", "Remote(" + value.userId + ") stats:" + gson.toJson(statsInfo1));
                }
                // 发送数据
                dataChannel.send(gson.toJson(statsInfo1));
            }
        }

        return stats;
    }

    @Override
    public void setListener(RtcListener listener) {
        // The assignment runs on the work handler, so callbacks arriving before this task runs
        // still see the previous listener.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                eventListener = listener;
            }
        });
    }

    @Override
    public void enterRoom(JoinParams config) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The cast requires config to be a BRTCAdapterParams; any other JoinParams throws
                // ClassCastException inside the posted task.
                BRTCAdapterParams joinInfo = (BRTCAdapterParams) config;
                groupId = joinInfo.groupId;
                localUser = joinInfo.localUser;
                dataChannelName = joinInfo.dataChannelName;
                callId = joinInfo.callId;
                sendFrameRate = joinInfo.sendFrameRate;
                recvFrameRate = joinInfo.recvFrameRate;
                encodeFrameRate = joinInfo.encodeFrameRate;
                decodeFrameRate = joinInfo.decodeFrameRate;
                smallStreamLimit = joinInfo.smallStreamLimit;
                // The channel is created and connected before joinRoom so the joinRoom command
                // sent from onEnterRoom has somewhere to go; each call creates a new channel and
                // replaces the field.
                dataChannel = VloudDataChannel.create(dataChannelServer, dataChannelName, context);
                dataChannel.connect();
                TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
                params.sdkAppId = joinInfo.sdkAppId; // 腾讯云账号
                params.userId = toUserId(localUser.getUid()); // 指定用户ID，用于标识该用户身份
                params.userSig = joinInfo.userSig; // 身份签名
                // Everyone joins as audience; updateMute later switches the role through setRole
                // when local media starts or stops publishing.
                params.role = TRTCCloudDef.TRTCRoleAudience;
                params.streamId = toUserId(localUser.getUid()); // 指定当前流ID
                params.roomId = -1;   // 房间号由 businessInfo 中的 strGroupId 指定
                // businessInfo is serialized JSON with the single key strGroupId, so a group named
                // abc gives {"strGroupId":"abc"}.
                JsonObject groupIdObj = new JsonObject();
                groupIdObj.addProperty("strGroupId", groupId);
                params.businessInfo = gson.toJson(groupIdObj);

                /**
                 * 进入房间
                 */
                trtcCloud.joinRoom(params);
                // putIfAbsent keeps a local slot that startLocalPreview may already have created,
                // along with its canvas.
                VideoSlot slot = new VideoSlot(params.userId, localUserName);
                remoteStreams.putIfAbsent(localUser.getUid(), slot);
            }
        });
    }

    /**
     * Every command carries groupId, callId and comments through buildCommand; with no channel,
     * before enterRoom or after onExitRoom, the command is dropped without notice.
     */
    private void sendCommand(String type, JsonObject data, long time, long ts, int seq) {
        if (dataChannel == null) {
            return;
        }
        dataChannel.send(TRTCAdapter.this.buildCommand(type, data, groupId, callId, time, ts, seq, comments));
    }

    /**
     * Returns null when remoteStreams has no slot for the uid.
     */
    private StreamState getStreamState(int uid) {
        StreamState streamState = null;
        VideoSlot videoSlot = remoteStreams.get(uid);
        if (videoSlot != null) {
            streamState = videoSlot.getState();
        }
        return streamState;
    }

    private void setVideoRotation(BRTCDef.BRTCVideoRotation rotation) {
        trtcCloud.setEncoderRotation(rotation);
    }

    /**
     * Applies only the non-null arguments and leaves the other fields as they were, so
     * updateRemoteState(uid, true, null, null, null) sets only video enabled.
     */
    private void updateRemoteState(int uid, Boolean vidEnable, Boolean audioEnable, Boolean vidMute, Boolean audioMute) {
        StreamState state = getStreamState(uid);
        if (state == null) {
            String userId = toUserId(uid);
            state = new StreamState(userId, userId);
        }
        if (vidEnable != null) {
            state.setVideoEnabled(vidEnable);
        }
        if (audioEnable != null) {
            state.setAudioEnabled(audioEnable);
        }
        if (vidMute != null) {
            state.setVideoMuted(vidMute);
        }
        if (audioMute != null) {
            state.setAudioMuted(audioMute);
        }
    }


    /**
     * Sets one mute flag, then derives publishing as true while audio or video is unmuted; the
     * role changes only when that value flips. With audio muted and video live it is publishing;
     * muting video too makes it false and calls setRole(false) once. state must be non-null, so
     * the local slot must exist first.
     */
    private void updateMute(StreamState state, boolean audio, boolean flag) {
        if (audio) {
            state.setAudioMuted(flag);
        } else {
            state.setVideoMuted(flag);
        }
        // This local holds the state's previous publishing flag, not the adapter's published
        // field.
        boolean published = state.isPublishing();
        if (!state.isAudioMuted() || !state.isVideoMuted()) {
            state.setPublishing(true);
        } else {
            state.setPublishing(false);
        }
        if (published != state.isPublishing()) {
            trtcCloud.setRole(state.isPublishing());
        }
    }

    @Override
    public void destroy() {
        // TRTC teardown is posted to the work handler so it runs after tasks already queued;
        // super.destroy() is called without waiting for it.
        if (workThread != null) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (trtcCloud != null) {
                        trtcCloud.destroy();
                        // Clearing the field makes startLocalAudio, stopLocalAudio and the manager
                        // getters return early afterwards.
                        trtcCloud = null;
                    }
                }
            });
        }
        super.destroy();
    }

    @Override
    public void leaveRoom() {
        LogUtil.i("TXRTC", "leaveRoom");
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The leaveRoom command and data channel cleanup happen in onExitRoom, not here.
                trtcCloud.exitRoom();
            }
        });
    }

    @Override
    public void muteLocalVideo(final boolean mute) {
        LogUtil.i("TXRTC", "muteLocalVideoStream: " + mute);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Needs the local slot from enterRoom or startLocalPreview; without it updateMute
                // receives null.
                StreamState state = getStreamState(localUser.getUid());
                updateMute(state, false, mute);
                trtcCloud.muteLocalVideo(mute);
                // Unmuting re-enables the small stream only when one was configured; muting always
                // disables it.
                if (!mute && smallVideoConfig != null) {
                    trtcCloud.enableSmallStream(true, smallVideoConfig);
                } else if (mute) {
                    trtcCloud.enableSmallStream(false, null);
                }

                // A default config is created so the publish command can read resolution, frame
                // rate and bitrate even if setVideoEncoderParam never ran.
                if (videoConfig == null) {
                    videoConfig = new BRTCSendVideoConfig();
                }
                boolean audioEnable = !localAudioMuted;
                // publish is sent once, on the first unmute while nothing is published, with audio
                // flags from localAudioMuted; unmuting video with audio still muted publishes
                // video only.
                if (!published && !mute) {
                    JsonObject cmdObj = buildPublishParams("camera", String.valueOf(localUser.getUid()), audioEnable, !mute, audioEnable, !mute, videoConfig.resolution.width, videoConfig.resolution.height, videoConfig.frameRate, videoConfig.bitrate, videoConfig.resolutionMode.name(), 0, "");
                    sendCommand("publish", cmdObj, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    published = true;
                }
                // unpublish is sent only when video is muted while audio already is, so the stream
                // stays published while either medium is live.
                if (published && mute && localAudioMuted) {
                    JsonObject cmdObjvideo = buildUnpublishParams(String.valueOf(localUser.getUid()));
                    sendCommand("unpublish", cmdObjvideo, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    published = false;
                }
                // Stored last, so muteLocalAudio sees the new video state only after this task has
                // finished.
                localVideoMuted = mute;
            }
        });
    }

    @Override
    public void muteLocalAudio(final boolean mute) {
        LogUtil.i("TXRTC", "muteLocalAudio: " + mute);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                StreamState state = getStreamState(localUser.getUid());
                updateMute(state, true, mute);
                trtcCloud.muteLocalAudio(mute);
                BRTCSendVideoConfig.Resolution config;
                int screenFrameRate;
                int screenBitrate;
                String resolutionMode;
                // When video is muted or never configured, the publish command carries the values
                // of a fresh BRTCSendVideoConfig.
                boolean videoEnable = !localVideoMuted;
                if (!videoEnable || videoConfig == null) {
                    BRTCSendVideoConfig sendVideoConfig = new BRTCSendVideoConfig();
                    config = sendVideoConfig.resolution;
                    screenFrameRate = sendVideoConfig.frameRate;
                    screenBitrate = sendVideoConfig.bitrate;
                    resolutionMode = sendVideoConfig.resolutionMode.name();
                } else {
                    config = videoConfig.resolution;
                    screenFrameRate = videoConfig.frameRate;
                    screenBitrate = videoConfig.bitrate;
                    resolutionMode = videoConfig.resolutionMode.name();
                }
                // Same rule as muteLocalVideo: publish on the first unmute while unpublished,
                // unpublish only when audio is muted and video already is.
                if (!published && !mute) {
                    JsonObject publishObj = buildPublishParams("camera", String.valueOf(localUser.getUid()), !mute, videoEnable, !mute, videoEnable, config.width, config.height, screenFrameRate, screenBitrate, resolutionMode, 0, "");
                    sendCommand("publish", publishObj, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    published = true;
                }
                if (published && mute && localVideoMuted) {
                    JsonObject unpublishObj = buildUnpublishParams(String.valueOf(localUser.getUid()));
                    sendCommand("unpublish", unpublishObj, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    published = false;
                }
                localAudioMuted = mute;
            }
        });
    }

    @Override
    public void setVideoEncoderRotation(final BRTCDef.BRTCVideoRotation degree) {
        // Posted like the other setters, so it takes effect after calls queued before it.
        workHandler.post(() -> setVideoRotation(degree));
    }

    @Override
    public void setVideoEncoderParam(final BRTCSendVideoConfig config) {
        LogUtil.i("TXRTC", "setVideoEncoderParam: " + config.toString());
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stored so later publish commands describe this config; the setVideoProfile
                // command carries only width and height.
                videoConfig = config;
                trtcCloud.setEncoderConfig(config);
                int width = config.resolution.width;
                int height = config.resolution.height;
                sendCommand("setVideoProfile", buildVideoProfileParams(width, height), System.currentTimeMillis(), System.currentTimeMillis(), 1);
            }
        });
    }

    @Override
    public int enableEncSmallVideoStream(boolean enable, BRTCSendVideoConfig config) {
        LogUtil.i("TXRTC", "enableEncSmallVideoStream, enable: " + enable + ", config: " + (config != null ? config.toString() : "null"));
        if (!enable) {
            config = null;
        }
        smallVideoConfig = config;
        return trtcCloud.enableSmallStream(enable, config);
    }

    @Override
    public void startScreenCapture(BRTCSendVideoConfig videoConfig, ScreenShareConfig screenShareConfig) {
        // Screen capture calls go straight to the manager on the calling thread, unlike most other
        // operations here.
        trtcCloud.startScreenShare(videoConfig, screenShareConfig);
    }

    @Override
    public void stopScreenCapture() {
        trtcCloud.switchToCamera();
    }

    @Override
    public void pauseScreenCapture() {
        trtcCloud.pauseScreenShare();
    }

    @Override
    public void resumeScreenCapture() {
        trtcCloud.resumeScreenShare();
    }

    @Override
    public void stopLocalAudio() {
        LogUtil.i("TXRTC", "stopLocalAudio");
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (trtcCloud == null) {
                    return;
                }
                // Returns early after destroy; the audioDisable command is sent only after capture
                // is stopped.
                trtcCloud.stopAudio();
                sendCommand("audioDisable", buildAudioDisableParams(String.valueOf(localUser.getUid())), System.currentTimeMillis(), System.currentTimeMillis(), 1);
            }
        });
    }

    @Override
    public void startLocalAudio(final BRTCDef.BRTCAudioQuality quality) {
        LogUtil.i("TXRTC", "startLocalAudio with quality :" + quality);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (trtcCloud == null) {
                    return;
                }
                // Maps quality to a profile: Speech gives 1, Default 2, Music 3, and any other
                // value, null included, stays at 2.
                int profile = 2;
                if (quality == BRTCDef.BRTCAudioQuality.BRTCAudioQualitySpeech) {
                    profile = 1;
                } else if (quality == BRTCDef.BRTCAudioQuality.BRTCAudioQualityDefault) {
                    profile = 2;
                } else if (quality == BRTCDef.BRTCAudioQuality.BRTCAudioQualityMusic) {
                    profile = 3;
                }
                trtcCloud.startAudio(profile);
                String uid = String.valueOf(localUser.getUid());
                sendCommand("audioEnable", buildAudioEnableParams(uid), System.currentTimeMillis(), System.currentTimeMillis(), 1);
            }
        });
    }

    @Override
    public void startLocalPreview(final boolean enableMirror, final BRTCVideoView view) {
        // Only BRTCAdaptCanvas views are accepted because bindCanvas and the task below cast to
        // it; other views are logged and ignored.
        if (!(view instanceof BRTCAdaptCanvas)) {
            LogUtil.e("TXRTC", "startLcoalPreview with wrong canvas type");
            return;
        }
        // The canvas is bound on the main handler, since it wraps an Android view, then the rest
        // moves to the work handler to keep its order with other queued calls.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bindCanvas(view);
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoSlot slot = remoteStreams.get(localUser.getUid());
                        if (slot == null) {
                            slot = new VideoSlot(toUserId(localUser.getUid()), localUserName);
                            remoteStreams.put(localUser.getUid(), slot);
                        }
                        // Marks local video enabled; the slot ensured just above is in
                        // remoteStreams, so getStreamState finds it.
                        updateRemoteState(localUser.getUid(), true, null, null, null);
                        StreamState state = slot.getState();
                        // A video mute requested earlier is applied again before the preview
                        // starts.
                        if (state.isVideoMuted()) {
                            trtcCloud.muteLocalVideo(true);
                        }
                        BRTCAdaptCanvas canvas = (BRTCAdaptCanvas) view;
                        // The cast relies on bindCanvas having stored a TXVideoCanvas on the
                        // adapter canvas.
                        slot.setCanvas((TXVideoCanvas) canvas.getCanvas());
                        trtcCloud.startLocalPreview(enableMirror, canvas.getCanvas());
                        sendCommand("videoEnable", buildVideoEnableParams(String.valueOf(localUser.getUid())), System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    }
                });
            }
        });
    }

    @Override
    public void stopLocalPreview() {
        LogUtil.i("TXRTC", "stopLocalPreview");
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The canvas is detached before the preview stops; a missing slot only skips that
                // step.
                VideoSlot slot = remoteStreams.get(localUser.getUid());
                if (slot != null) {
                    slot.setCanvas(null);
                }
                updateRemoteState(localUser.getUid(), false, null, null, null);
                trtcCloud.stopLocalPreview();
                sendCommand("videoDisable", buildVideoDisableParams(String.valueOf(localUser.getUid())), System.currentTimeMillis(), System.currentTimeMillis(), 1);
            }
        });
    }

    @Override
    public void setLocalViewFillMode(final BRTCDef.BRTCVideoFillMode mode) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                trtcCloud.setLocalFillMode(mode);
            }
        });
    }

    @Override
    public void setLocalViewRotation(final int orientation) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                trtcCloud.setLocalRotation(orientation);
            }
        });
    }

    @Override
    public void startRemoteView(String userId, int streamType, final BRTCVideoView view) {
        // The uid is computed on the caller's thread and captured by both posted tasks.
        final int uid = toUid(userId);
        if (!(view instanceof BRTCAdaptCanvas)) {
            LogUtil.e("TXRTC", "startRemoteView with wrong canvas type");
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                bindCanvas(view);
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoSlot slot = remoteStreams.get(uid);
                        // Slots exist only for users seen in onRemoteUserEnterRoom and for the
                        // local user, so views for any other id are refused with a log.
                        if (slot == null) {
                            LogUtil.e("TXRTC", "Want to start remote view but not found the stream with uid: " + uid);
                            return;
                        }
                        BRTCAdaptCanvas canvas = (BRTCAdaptCanvas) view;
                        slot.setCanvas((TXVideoCanvas) canvas.getCanvas());
                        trtcCloud.startRemoteView(toUserId(uid), canvas.getCanvas());
                    }
                });
            }
        });
    }

    @Override
    public void stopRemoteView(String userId, int type) {
        LogUtil.e("TXRTC", "stopRemoteView, uid: " + userId + ", type: " + type);
        final int uid = toUid(userId);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoSlot slot = remoteStreams.get(uid);
                if (slot == null) {
                    LogUtil.e("TXRTC", "Want to stop remote view but not found the stream with uid: " + uid);
                    return;
                }
                slot.setCanvas(null);
                // toUserId turns the map key back into the id form the manager takes.
                trtcCloud.stopRemoteView(toUserId(uid));
            }
        });
    }

    @Override
    public int setRemoteVideoStreamType(String uid, BRTCDef.BRTCVideoStreamType type) {
        // Forwarded synchronously on the calling thread, returning the manager's result.
        return trtcCloud.setRemoteStreamType(uid, type);
    }

    @Override
    public void setLogLevel(BRTCDef.BRTCLogLevel level) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                trtcCloud.setLogLevel(level);
            }
        });
    }

    @Override
    public void setRemoteRenderParams(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCDef.BRTCVideoMirrorType type) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                trtcCloud.setRemoteRenderParams(userId, streamType, type);
            }
        });
    }

    @Override
    public void setRemoteViewFillMode(final String userId, final BRTCDef.BRTCVideoFillMode mode) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                trtcCloud.setRemoteFillMode(userId, mode);
            }
        });
    }

    @Override
    public void setRemoteViewRotation(final String userId, final int degree) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                trtcCloud.setRemoteRotation(userId, degree);
            }
        });
    }

    @Override
    public void muteAllRemoteVideoStreams(final boolean mute) {
        LogUtil.i("TXRTC", "muteAllRemoteVideoStreams: " + mute);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The global flag is set first so per-user calls and later subscribe commands
                // honor it.
                allRemoteVideoMuted = mute;
                trtcCloud.muteAllVideo(mute);
                // Every slot, local included, gets its video mute flag updated; only remote users
                // get a subscribe or unsubscribe command.
                for (Map.Entry<Integer, VideoSlot> entry : remoteStreams.entrySet()) {
                    VideoSlot slot = entry.getValue();
                    slot.getState().setVideoMuted(mute);
                    String uid = slot.getState().getUserId();
                    // 跳过本地流
                    if (uid.equals(localUser.getUserId())) {
                        continue;
                    }

                    // Both parameter objects are built each time and only the one matching mute is
                    // sent; subscribe turns audio on unless all remote audio is muted.
                    JsonObject subCmdParams = buildSubscribeParams(!allRemoteAudioMuted, !mute, uid);
                    JsonObject unsubCmdParams = buildUnsubscribeParams(uid);
                    sendCommand(mute ? "unsubscribe" : "subscribe", mute ? unsubCmdParams : subCmdParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                }
            }
        });
    }

    @Override
    public void muteAllRemoteAudio(final boolean mute) {
        LogUtil.i("TXRTC", "muteAllRemoteAudio: " + mute);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                allRemoteAudioMuted = mute;
                trtcCloud.muteAllAudio(mute);
                for (Map.Entry<Integer, VideoSlot> entry : remoteStreams.entrySet()) {
                    VideoSlot slot = entry.getValue();
                    slot.getState().setAudioMuted(mute);
                    String uid = slot.getState().getUserId();
                    // 跳过本地流
                    if (uid.equals(localUser.getUserId())) {
                        continue;
                    }

                    JsonObject subCmdParams = buildSubscribeParams(!mute, !allRemoteVideoMuted, uid);
                    JsonObject unsubCmdParams = buildUnsubscribeParams(uid);
                    sendCommand(mute ? "unsubscribe" : "subscribe", mute ? unsubCmdParams : subCmdParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                }
            }
        });
    }

    @Override
    public void muteRemoteAudio(final String userId, final boolean mute) {
        final int uid = toUid(userId);
        LogUtil.i("TXRTC", "muteRemoteAudio, uid:" + uid + ", mute:" + mute);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // While all remote audio is muted, the SDK always gets mute true, but
                // remoteAudioMuteState still records the value asked for.
                boolean realmute = allRemoteAudioMuted ? true : mute;
                updateRemoteState(uid, null, null, null, realmute);

                // A user with no recorded video choice counts as video muted, so muting its audio
                // sends unsubscribe.
                boolean video_mute = remoteVideoMuteState.containsKey(uid) ? remoteVideoMuteState.get(uid) : true;
                remoteAudioMuteState.put(uid, mute);
                // Repeats stop here: the value just stored is compared with the last processed
                // one, so a second muteRemoteAudio(user, true) returns before touching the SDK or
                // sending a command.
                if (subscribedAudioState.containsKey(uid) && remoteAudioMuteState.containsKey(uid) && subscribedAudioState.get(uid).equals(remoteAudioMuteState.get(uid))) {
                    return;
                }
                trtcCloud.muteRemoteAudio(toUserId(uid), realmute);
                JsonObject subCmdParams = buildSubscribeParams(!mute, !video_mute, String.valueOf(uid));
                JsonObject unsubCmdParams = buildUnsubscribeParams(String.valueOf(uid));
                // Muting audio while video is still wanted sends no command at all.
                if (mute && video_mute) {
                    sendCommand("unsubscribe", unsubCmdParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                } else if (!mute) {
                    sendCommand("subscribe", subCmdParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                }
                subscribedAudioState.put(uid, mute);
            }
        });
    }

    @Override
    public void muteRemoteVideoStream(final String userId, final boolean mute) {
        final int uid = toUid(userId);
        LogUtil.i("TXRTC", "muteRemoteVideoStream, uid:" + uid + ", mute:" + mute);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean realmute = allRemoteVideoMuted ? true : mute;
                updateRemoteState(uid, null, null, realmute, null);
                // Unlike muteRemoteAudio, the SDK mute is applied before the repeat check, so
                // repeated calls still reach the SDK.
                trtcCloud.muteRemoteVideo(toUserId(uid), realmute);
                boolean audio_mute = remoteAudioMuteState.containsKey(uid) ? remoteAudioMuteState.get(uid) : true;
                remoteVideoMuteState.put(uid, mute);
                if (subscribedVideoState.containsKey(uid) && remoteVideoMuteState.containsKey(uid) && subscribedVideoState.get(uid).equals(remoteVideoMuteState.get(uid))) {
                    return;
                }
                JsonObject subCmdParams =  buildSubscribeParams(!audio_mute, !mute, String.valueOf(uid));
                JsonObject unsubCmdParams = buildUnsubscribeParams(String.valueOf(uid));
                if (mute && audio_mute) {
                    sendCommand("unsubscribe", unsubCmdParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                } else if (!mute) {
                    sendCommand("subscribe", subCmdParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                }
                subscribedVideoState.put(uid, mute);
            }
        });
    }

    @Override
    public void setExtraParameters(String json) {
        // Null or empty input is ignored.
        if (json == null || json.isEmpty()) {
            return;
        }
        try {
            // Top-level keys are sections matched ignoring case, and each must map to a JSON
            // object; a non-object value throws JSONException, which ends the loop and leaves
            // later sections unapplied.
            JSONObject obj = new JSONObject(json);
            Iterator<String> iter = obj.keys();
            while(iter.hasNext()){
                String key = iter.next();
                JSONObject json1 = obj.getJSONObject(key);
                LogUtil.d("TXRTC", "setExtraParameters, (" + key + ")=(" + json1.toString() + ")");

                // 设置native log
                if (key.compareToIgnoreCase("trtc.global.config") == 0 && json1.has("native_log")) {
                    JSONObject nativeLog = json1.getJSONObject("native_log");
                    if (nativeLog != null) {
                        Iterator<String> nativeKeys = nativeLog.keys();
                        while (nativeKeys.hasNext()) {
                            String keyName = nativeKeys.next();
                            // Inner keys are matched ignoring case as well; level goes through
                            // LogLevelConverter. Both values are only stored here, not passed to
                            // the manager.
                            if (keyName.compareToIgnoreCase("enable") == 0) {
                                nativeLogEnabled = nativeLog.getBoolean(keyName);
                            } else if (keyName.compareToIgnoreCase("level") == 0) {
                                int lvl = nativeLog.getInt(keyName);
                                logLevel = LogLevelConverter.toLogLevel(lvl);
                            }
                        }
                    }
                }

                // 设置镜像
                if (key.compareToIgnoreCase("brtc.video.params") == 0) {
                    // 本地镜像
                    if (json1.has("local_mirror")) {
                        // Mirror flags are passed as integers wrapped in IntValue, so
                        // {"brtc.video.params":{"local_mirror":1}} calls setLocalRenderParams with
                        // 1.
                        int isLocalMirror = json1.getInt("local_mirror");
                        IntValue isLocalMirrorValue = new IntValue(isLocalMirror);
                        trtcCloud.setLocalRenderParams(isLocalMirrorValue);
                    }
                    // 编码镜像
                    if (json1.has("enc_mirror")) {
                        int isEncMirror = json1.getInt("enc_mirror");
                        IntValue isEncMirrorValue = new IntValue(isEncMirror);
                        trtcCloud.setEncoderOrientation(isEncMirrorValue);
                    }
                }

                // 设置app comments
                if (key.compareToIgnoreCase("brtc.app.config") == 0 && json1.has("comments")) {
                    // comments replaces any earlier value and appears in every later command and
                    // stats message.
                    comments = json1.getString("comments");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the view in a new TXVideoCanvas with the adapter's render mode and stores it back on
     * the BRTCAdaptCanvas; callers cast getCanvas() to TXVideoCanvas, so this must run first. A
     * null view is ignored, and any other view type throws ClassCastException.
     */
    final void bindCanvas(BRTCVideoView view) {
        if (view == null) {
            return;
        }

        BRTCAdaptCanvas canvas;
        canvas = (BRTCAdaptCanvas) view;
        TXVideoCanvas videoCanvas = new TXVideoCanvas(canvas.getView());
        videoCanvas.setRenderMode(canvas.getRenderMode());
        canvas.setCanvas(videoCanvas);
    }

    /**
     * The parameter shadows the encodeFrameRate field, so the frame rate passed in is compared,
     * not the stored one.
     */
    private int computeStreamFlag(boolean hasVideo, int encodeFrameRate){
        if (hasVideo && encodeFrameRate <= smallStreamLimit) {
            return 1;
        } else {
            return 0;
        }
    }
}
