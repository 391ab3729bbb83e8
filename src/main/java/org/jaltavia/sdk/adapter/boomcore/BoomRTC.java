/*
 * Adapts a room-based audio/video client to the BRTCAdapter interface: it joins and leaves rooms,
 * publishes a local camera or screen stream, subscribes remote streams as they are published, and
 * forwards events and statistics to a callback. Most public calls post Runnables to workHandler,
 * so stream creation, muting and teardown run in order on that thread. Renderer setup goes through
 * callbackHandler, and screen-capture restarts go through a dedicated screen thread. The local
 * StreamHolder's state decides publishing: unmuting from both-muted publishes, muting the last
 * live track unpublishes. Stats reports accumulate under statsLock and are drained every two
 * seconds.
 */
package org.jaltavia.sdk.adapter.boomcore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.OrientationEventListener;

import com.baijiayun.Camera1Enumerator;
import com.baijiayun.Camera2Enumerator;
import com.baijiayun.CameraEnumerationAndroid;
import com.baijiayun.CameraEnumerator;
import com.baijiayun.CameraVideoCapturer;
import com.baijiayun.HardwareVideoEncoderFactory;
import com.baijiayun.Loggable;
import com.baijiayun.Logging;
import com.baijiayun.ScreenCapturerAndroid;
import com.baijiayun.Size;
import com.baijiayun.VideoCapturer;
import com.baijiayun.VideoFrame;
import com.baijiayun.VideoSink;
import com.baijiayun.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.boom.webrtc.sdk.VloudBeautyManager;
import org.boom.webrtc.sdk.VloudClient;
import org.boom.webrtc.sdk.VloudClientImp;
import org.boom.webrtc.sdk.VloudClientObserver;
import org.boom.webrtc.sdk.VloudDevice;
import org.boom.webrtc.sdk.VloudSniffer;
import org.boom.webrtc.sdk.VloudStream;
import org.boom.webrtc.sdk.VloudStreamImp;
import org.boom.webrtc.sdk.VloudStreamObserver;
import org.boom.webrtc.sdk.VloudUser;
import org.boom.webrtc.sdk.audio.AudioSink;
import org.boom.webrtc.sdk.bean.JoinConfig;
import org.boom.webrtc.sdk.bean.VloudRoomInfo;
import org.boom.webrtc.sdk.bean.VloudStreamConfig;
import org.boom.webrtc.sdk.stats.VloudStatsReport;
import org.boom.webrtc.sdk.util.CpuUtil;
import org.boom.webrtc.sdk.video.IVideoFrameListener;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;
import org.jaltavia.sdk.adapter.BRTCAdapter;
import org.jaltavia.sdk.adapter.AdapterParams;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.utils.AudioModeManger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brtc.api.JoinParams;
import brtc.api.RtcListener;
import brtc.api.UserIdentity;
import brtc.api.VideoFrame2;
import brtc.api.VolumeInfo;

import app.jaltavia.sdk.IntValue;
import app.jaltavia.sdk.MainThreadEventHandler;

import util.IdUtil;

import screen.ScreenShareConfig;

import convert.AudioLevelCalc;
import convert.ErrorCodes;
import convert.FrameConverter;
import convert.LogLevelConverter;

import stats.RtcStats;
import stats.StreamState;

/**
 * Keeps all adapter state in instance fields that are read both from workHandler Runnables and
 * from SDK observer callbacks. remoteLock guards only the remote-stream lookup in getRemoteStream,
 * and statsLock guards only the stats cache shared by onStatsReport and postStatistics.
 */
public class BoomRTC extends BRTCAdapter {
    /*
        adding a tag to mark if roomError occured
         */
    private boolean roomErrorPending;

    /**
     * The constructor is private, so instances are built here, and initRtcClient always runs after
     * the constructor. That order matters: extParams are already applied by then, so
     * nativeLogEnabled, audio flags, codec and encoder mirror are settled when the client and
     * native logger are set up.
     */
    public static BoomRTC create2(AdapterParams callParams) {
        BoomRTC rtcImpl = new BoomRTC(callParams);
        rtcImpl.initRtcClient();
        return rtcImpl;
    }

    /**
     * Field initializers run before this body, so audioConfig and the other defaults exist when
     * applyExtParams writes into them. The stats lists are created here so onStatsReport can
     * append to them before the first postStatistics run.
     */
    private BoomRTC(AdapterParams callParams) {
        super(callParams,"BBRTC");
        this.stats.localStatsList=new ArrayList<>();
        this.stats.remoteStatsList=new ArrayList<>();
        applyExtParams(callParams.extParams);
        this.appKey = callParams.appKey;
    }

    /**
     * Returns false only when there is no holder or no underlying stream; otherwise it returns
     * true, even when release throws IllegalStateException. In that case the exception is printed
     * and setStream(null) is skipped, so the holder keeps its stream. unPublish is false only from
     * OnRoomError; every other caller unpublishes first.
     */
    private boolean releaseLocalStream(boolean unPublish) {
        if (this.localStream == null || this.localStream.getStream() == null) {
            Log.e("BRTC-Impl", "Failed to release local stream because base stream object is null.");
            return false;
        }

        VloudStream stream = this.localStream.getStream();

        if (unPublish) {
            stream.unPublish();
        }

        try {
            stream.release();
            if (this.vloudClient != null) {
                // Removing the stream from the client mirrors the addStream done before each
                // publish in muteLocalStreamAv, the screen handler and updateVideoConfig.
                this.vloudClient.removeStream(stream);
            }
            this.localStream.setStream(null);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Creates the local stream if it does not exist yet
     */
    private boolean createLocalStream(VideoCapturer videoCapture) {
        // Idempotent: when the holder already has a stream it returns true without changes, so
        // callers can invoke it before every publish or preview. It fails when there is no holder
        // (before enterRoom) or no capturer (for example, no camera device found). A new stream
        // gets a fresh id, the camera or screen config, the stream observer, frame listener, mute
        // image and a volume sink.
        if (this.localStream == null) {
            Log.e("BRTC-Impl", "Failed to create local stream because base stream object is null.");
            return false;
        }

        // Create audio and video stream
        if (this.localStream.getStream() == null) {
            if (videoCapture == null) {
                LogUtil.e("BRTC-Impl", "Failed to create local stream because video capture is null.");
                return false;
            }

            // Screen sharing decides both which config is used and whether the camera size is
            // snapped. The screen config is used as given, while adjustCameraSize may overwrite
            // the camera config's resolution with the nearest size the camera supports.
            BRTCSendVideoConfig videoConfig = this.screenCapture.isScreenSharing() ? this.screenVideoConfig : this.cameraVideoConfig;
            if (!this.screenCapture.isScreenSharing()) {
                adjustCameraSize(videoCapture);
            }

            LogUtil.i("BRTC-Impl", "Create local stream");
            // The codec chosen through the codec_name extParam is copied into the selected config
            // and, in the mixed-stream case, into the auxiliary config, so both layers use one
            // codec.
            videoConfig.codec = this.videoCodec;
            if (this.publishVideoConfig != null)
                this.publishVideoConfig.codec = this.videoCodec;

            // A new UUID is made for every stream built here. enterRoom and onRoomJoined build the
            // local holder from this field, so the holder carries the id of the last stream
            // created, or null before any.
            this.streamId = UUID.randomUUID().toString();
            VloudStream stream = VloudStream.create(buildStreamConfig(this.streamId, this.audioConfig, videoConfig, this.publishVideoConfig));
            stream.registerObserver(this.streamObserver);
            stream.setVideoCapture(videoCapture, videoConfig.orientationMode.ordinal());
            stream.setCameraCaptureSizeList(this.cameraSizes);
            stream.setLocalVideoFrameListener(this.frameListener);
            stream.setVideoMuteImage(this.muteBitmap, this.muteFrameRate);
            // This writes into the shared audioConfig. Later buildStreamConfig calls therefore see
            // noise suppression and the high-pass filter turned off until extParams set them
            // again.
            if (this.audioQuality == BRTCDef.BRTCAudioQuality.BRTCAudioQualityMusic) {
                this.audioConfig.ns = false;
                this.audioConfig.highpassFilter = false;
            }

            stream.startLocalAudio(this.audioQuality.getValue());
            this.localStream.setStream(stream);
            // Reapplies the stored manual rotation to the new stream. setVideoRotation returns at
            // once when the g-sensor mode is not disabled.
            setVideoRotation(videoRotation);
            // Resets the local user's level state under the integer uid, the same key type as the
            // remote entries added in onParticipantJoin, so the sink below finds an entry on its
            // first buffer.
            volumeMap.put(userIdentity.getUid(), new AudioLevelCalc.VolumeState());
            // Runs for each audio buffer of the local stream. It reads the buffer as 16-bit
            // samples, updates the local level state, and when that state's countdown is 0 it
            // reports every entry in volumeMap. Remote sinks update only their own entry, so this
            // sink is what produces onUserVoiceVolume reports.
            stream.addSink(new AudioSink() {
                @Override
                public void onData(ByteBuffer bytes, int bytesPerSample, int channels, int samplingHz, int frames) {
                    if (!volumeReportEnabled) {
                        return;
                    }
                    ((Buffer) bytes).rewind();
                    // ByteBuffer defaults to big-endian, so the order is set before asShortBuffer;
                    // otherwise each sample would be read byte-swapped.
                    bytes.order(ByteOrder.LITTLE_ENDIAN);
                    AudioLevelCalc.VolumeState volumeLeveList = AudioLevelCalc.calculate(bytes.asShortBuffer(), 1,  volumeMap.get(userIdentity.getUid()));
                    // Integer division: a videoBitrate of 2000 gives an interval of 200, and 9
                    // gives 0.
                    volumeLeveList.interval=videoBitrate/10;
                    if (volumeLeveList.countdown==0) {
                        int totalVolume = 0;
                        List<VolumeInfo> volumeInfos = new ArrayList<>();
                        // The loudest entry becomes totalVolume. For example, entries with levels
                        // 12 and 40 produce two VolumeInfo items, with the uids as strings, and a
                        // totalVolume of 40.
                        for (Map.Entry<Integer, AudioLevelCalc.VolumeState> entry : volumeMap.entrySet()) {
                            if (totalVolume < entry.getValue().volume)
                                totalVolume = entry.getValue().volume;

                            VolumeInfo volumeInfo = new VolumeInfo(entry.getKey() + "", entry.getValue().volume);
                            volumeInfos.add(volumeInfo);
                        }
                        callback.onUserVoiceVolume(volumeInfos, totalVolume);
                    }
                    // Stores the returned state under the local uid, so the next buffer continues
                    // from it.
                    volumeMap.put(userIdentity.getUid(), volumeLeveList);
                }
            });
        }
        return true;
    }

    /**
     * A null argument means leave that flag unchanged, so callers can touch a single flag;
     * muteRemoteVideoStream, for example, passes only videoMute. Only the StreamState is updated,
     * never the underlying stream.
     */
    private void updateStreamState(StreamHolder stream, Boolean videoTrack, Boolean audioTrack, Boolean videoMute, Boolean audioMute) {
        if (stream == null) {
            LogUtil.w("BRTC-Impl", "Try to update stream state but stream object is null");
            return;
        }

        StreamState state = stream.getState();
        if ( videoTrack != null) {
            state.setVideoTrack(videoTrack);
        }
        if (audioTrack != null) {
            state.setAudioTrack(audioTrack);
        }
        if (videoMute != null) {
            state.setVideoMuted(videoMute);
        }
        if (audioMute != null) {
            state.setAudioMuted(audioMute);
        }
    }

    /**
     * Records the mute flag before touching the stream, so a mute set while no stream exists yet
     * is applied later by onTrackChanged when the track arrives. The holder must be non-null,
     * because getStream is called on it directly.
     */
    private void muteRemoteVideoStream(StreamHolder vStream, boolean mute) {
        updateStreamState(vStream, null, null, mute, null);
        VloudStream stream = vStream.getStream();
        if (stream != null) {
            try {
                stream.enableVideo(!mute);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same order as the video variant: the flag is stored first, and enableAudio is applied only
     * when a stream is attached.
     */
    private void muteRemoteAudioStream(StreamHolder vStream, boolean mute) {
        updateStreamState(vStream, null, null, null, mute);
        VloudStream stream = vStream.getStream();
        if (stream != null) {
            try {
                LogUtil.i("BRTC-Impl", stream.getUserId() + " enableAudio:" + !mute);
                stream.enableAudio(!mute);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The stream counts as living while at least one of audio or video is unmuted, and only a
     * change of that flag creates or tears down a stream. Starting with both muted,
     * muteLocalVideo(false) makes it living, so a stream is created, added and published. A later
     * muteLocalAudio(false) leaves it living and returns early. Muting both again stops status
     * reports and unpublishes and releases the stream.
     */
    private void muteLocalStreamAv(StreamState state, boolean isAudio, boolean mute) {
        if (isAudio) {
            state.setAudioMuted(mute);
        } else {
            state.setVideoMuted(mute);
        }

        boolean oldLiving = state.isLiving();
        state.setLiving(!state.isAudioMuted() || !state.isVideoMuted());
        LogUtil.i("BRTC-Impl", "muteLocalBRtcStreamAV, set " + (isAudio ? "audio" : "video") + " mute state to " + mute);

        if (oldLiving == state.isLiving()) {
            // No need to create or release stream object
            return;
        }

        LogUtil.i("BRTC-Impl", "Stream living state change from " + oldLiving + " to " + state.isLiving());
        try {
            if (this.localStream == null) {
                Log.e("BRTC-Impl", "Failed to set local stream mute state because base stream object is null.");
                return;
            }

            // Called on both branches. It does nothing when a stream exists and builds one
            // otherwise, so the check below fails only when no capturer could be obtained.
            createLocalStream(getVideoCapturer());
            VloudStream stream = this.localStream.getStream();

            if (stream == null) {
                Log.e("BRTC-Impl", "Failed to set local stream mute state because base vloud stream object is null.");
                return;
            }

            // The living state changed
            if (oldLiving) {
                LogUtil.i("BRTC-Impl", "Unpublish stream");
                stream.stopReportStatus();
                releaseLocalStream(true);
                // Clearing the flag keeps muteLocalVideo and muteLocalAudio from firing
                // first-frame callbacks until onStreamConnectionChange reports Connected again for
                // this uid.
                this.localStream.setConnected(false);
            } else {
                LogUtil.i("BRTC-Impl", "Publish stream");
                this.vloudClient.addStream(stream);
                stream.publish();
                // The encoder mirror is set on each newly published stream, because applyExtParams
                // reaches only a stream that existed at the time it ran.
                stream.setVideoEncoderMirror(this.encoderMirrorMode);
                stream.startReportStatus();
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared by the four track callbacks of streamObserver; each passes exactly one non-null flag.
     * Events after leaving the room, or for ids IdUtil rejects, are dropped. The holder's stored
     * mute flags are reapplied to the stream, so a mute requested before the track arrived takes
     * effect. Availability is reported as track present and enabled in the stream config.
     */
    private void onTrackChanged(VloudStream vstream, Boolean videoTrack, Boolean audioTrack) {
        if (!this.inRoom || !IdUtil.isValidUserId(vstream.getUserId())) {
            //ignore track added after leaveRoom
            return;
        }
        // getRemoteStream returns localStream for the caller's own uid, so the local stream's
        // track events also go through this method.
        int uid = getRemoteIntId(vstream.getUserId());
        StreamHolder stream = getRemoteStream(uid);
        if (stream == null) {
            LogUtil.w("BRTC-StreamObserver", "Try to process video/audio track changed but stream object is null");
            return;
        }

        // Update local state
        updateStreamState(stream, videoTrack, audioTrack, null, null);

        VloudStreamConfig subConfig = vstream.getConfig();
        boolean isLocal = uid == this.userIdentity.getUid();
        boolean videoMuted = stream.getState().isVideoMuted();
        boolean audioMuted = stream.getState().isAudioMuted();

        if (videoTrack != null) {
            LogUtil.i("BRTC-StreamObserver", (isLocal ? "local" : uid) + " video track changed to " + videoTrack + ", mute:" + videoMuted);
            vstream.enableVideo(!videoMuted);

            boolean videoAvailable = videoTrack && subConfig.getVideoEnable();
            // The local user with no available video takes the else branch, so the local loss of
            // video is reported through onUserVideoAvailable with false. A local track with video
            // available gets onSendFirstLocalVideoFrame instead.
            if (isLocal && videoAvailable) {
                this.callback.onSendFirstLocalVideoFrame(0);
            } else {
                this.callback.onUserVideoAvailable(vstream.getUserId(), videoAvailable);
            }
        }

        if (audioTrack != null) {
            LogUtil.i("BRTC-StreamObserver", (isLocal ? "local" : uid) + " audio track changed to " + audioTrack + ", mute:" + audioMuted);
            vstream.enableAudio(!audioMuted);

            boolean audioAvailable = audioTrack && subConfig.getAudioEnable();
            if (isLocal && audioAvailable) {
                this.callback.onSendFirstLocalAudioFrame();
            } else {
                this.callback.onUserAudioAvailable(vstream.getUserId(), audioTrack && subConfig.getAudioEnable());
            }
        }
    }

    private void reportErrorCode(int errorCode) {
        notifyError(errorCode, "");
    }

    /**
     * Checks callback for null because it stays null until setFrameProcessor and is set to null by
     * destroy's work Runnable.
     */
    private void notifyError(int errorCode, String msg) {
        if (this.callback != null) {
            this.callback.onError(errorCode, msg, null);
        }
    }

    /**
     * Maps IdUtil's rotation index to degrees: 1 gives 90, 2 gives 180, 4 gives 270, and any other
     * value, including 0 and 3, gives 0.
     */
    private int getDisplayRotation() {
        int degrees = 0;
        switch (IdUtil.getRotationIndex(this.context)) {
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 4:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        return degrees;
    }

    /**
     * Applies extra parameters given as JSON, such as audio processing, video params,
     * field trials, global and app config
     *
     * @param extParams Extra parameters
     */
    @Override
    public void applyExtParams(String extParams) {
        // Each top-level value must be a JSON object. Otherwise getJSONObject throws
        // JSONException, which is caught at the end and stops the loop, leaving keys already
        // processed applied. Keys are matched case-insensitively; unrecognized keys are only
        // logged.
        if (extParams == null || extParams.isEmpty()) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(extParams);
            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject valueObj = jsonObject.getJSONObject(key);
                LogUtil.i("BRTC-Impl", "extParams, (" + key + ")=(" + valueObj.toString() + ")");

                // This section alone writes the audioConfig fields. The builtIn keys instead call
                // static VloudClient setters, which are not tied to this instance.
                if (key.compareToIgnoreCase("brtc.audio.config") == 0) {
                    if (this.audioConfig == null) {
                        this.audioConfig = new BRTCSendAudioConfig();
                    }

                    if (valueObj.has("aec")) {
                        this.audioConfig.aec = valueObj.getBoolean("aec");
                    }

                    if (valueObj.has("ns")) {
                        this.audioConfig.ns = valueObj.getBoolean("ns");
                    }

                    if (valueObj.has("agc")) {
                        this.audioConfig.agc = valueObj.getBoolean("agc");
                    }

                    if (valueObj.has("highpass_filter")) {
                        this.audioConfig.highpassFilter = valueObj.getBoolean("highpass_filter");
                    }

                    if (valueObj.has("daaec")) {
                        this.audioConfig.daaec = valueObj.getBoolean("daaec");
                    }

                    if (valueObj.has("builtInaec")) {
                        VloudClient.setAcousticEchoCanceler(valueObj.getBoolean("builtInaec"));
                    }

                    if (valueObj.has("builtInns")) {
                        VloudClient.setNoiseSuppressor(valueObj.getBoolean("builtInns"));
                    }

                    if (valueObj.has("builtInagc")) {
                        VloudClient.setAutomaticGainControl(valueObj.getBoolean("builtInagc"));
                    }

                    if (valueObj.has("aec_dump_enable")) {
                        this.audioConfig.aecDump = valueObj.getBoolean("aec_dump_enable");
                    }

                    // Entries are compared exactly, case-sensitively, with MANUFACTURER
                    // immediately followed by MODEL. A device with manufacturer "Maker" and model
                    // "M1" matches "MakerM1". A match forces the built-in echo canceler on,
                    // overriding a builtInaec value in the same object, because that key is read
                    // earlier.
                    if (valueObj.has("android_builtinaec_whitelist")) {
                        JSONArray model_list = valueObj.getJSONArray("android_builtinaec_whitelist");
                        if(model_list != null) {
                            for(int i=0;i<model_list.length();i++) {
                                String model = model_list.getString(i);
                                if(model != null) {
                                    if(model.equals(android.os.Build.MANUFACTURER + android.os.Build.MODEL)) {
                                        VloudClient.setAcousticEchoCanceler(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Read after the daaec key, so a listed device ends with daaec off even if
                    // this same object set it to true.
                    if(valueObj.has("android_daaec_blacklist")) {
                        JSONArray model_list = valueObj.getJSONArray("android_daaec_blacklist");
                        if(model_list != null) {
                            for(int i=0;i<model_list.length();i++) {
                                String model = model_list.getString(i);
                                if(model != null) {
                                    if(model.equals(android.os.Build.MANUFACTURER + android.os.Build.MODEL)) {
                                        this.audioConfig.daaec = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    LogUtil.i("BRTC-Impl", "Set extra audio params, current config: " + this.audioConfig.toString());
                }

                if (key.compareToIgnoreCase("brtc.video.params") == 0) {
                    // setLocalMirror stores the mode only while a local view exists, so this key
                    // takes effect only when extParams are applied after startPreview.
                    if (valueObj.has("local_mirror")) {
                        int localMirror = valueObj.getInt("local_mirror");
                        setLocalMirror(new IntValue(localMirror));
                    }

                    if (valueObj.has("enc_mirror")) {
                        int encMirror = valueObj.getInt("enc_mirror");
                        // Values 0 to 3 select the four mirror modes; any other number keeps the
                        // previous mode. The mode is pushed to the current stream right away and
                        // set again on each later publish.
                        if (encMirror == 0) {
                            this.encoderMirrorMode = VloudStream.EncMirrorMode.NO_MIRROR;
                        } else if (encMirror == 1) {
                            this.encoderMirrorMode = VloudStream.EncMirrorMode.HORIZON_MIRROR;
                        } else if (encMirror == 2) {
                            this.encoderMirrorMode = VloudStream.EncMirrorMode.VERTICAL_MIRROR;
                        } else if (encMirror == 3) {
                            this.encoderMirrorMode = VloudStream.EncMirrorMode.HORIZON_VERTICAL_MIRROR;
                        }

                        if (this.localStream != null) {
                            VloudStream stream = this.localStream.getStream();
                            if (stream != null) {
                                stream.setVideoEncoderMirror(this.encoderMirrorMode);
                            }
                        }
                    }
                    // 0 selects H264 and 1 selects VP8; other values keep the current codec. The
                    // choice takes effect when createLocalStream next builds a stream.
                    if(valueObj.has("codec_name")){
                        int codec_index = valueObj.getInt("codec_name");
                        if(codec_index == 0)
                            this.videoCodec = BRTCSendVideoConfig.VideoCodec.H264;
                        else if(codec_index == 1)
                            this.videoCodec = BRTCSendVideoConfig.VideoCodec.VP8;
                    }

                    // Adds models to the encoder factory's static exception set, skipping ones
                    // already present. Because the set is static, entries last beyond this
                    // instance.
                    if (valueObj.has("android_hardware_encode_blacklist")) {
                        JSONArray model_list = valueObj.getJSONArray("android_hardware_encode_blacklist");
                        if(model_list != null) {
                            for(int i=0;i<model_list.length();i++) {
                                String model = model_list.getString(i);
                                if(HardwareVideoEncoderFactory.H264_HW_EXCEPTION_MODELS.contains(model) == false)
                                    HardwareVideoEncoderFactory.H264_HW_EXCEPTION_MODELS.add(model);
                            }
                        }
                    }
                }

                // Name and value are concatenated with nothing between them. A name "Foo/" with
                // value "Enabled/" gives "Foo/Enabled/", the same form as the trials added in
                // initRtcClient.
                if(key.compareToIgnoreCase("brtc.field.trials")==0){
                    Iterator<String> keysIt = valueObj.keys();
                    while (keysIt.hasNext()) {
                        String trial_name = keysIt.next();
                        if(valueObj.has(trial_name)){
                            String trial_value = valueObj.getString(trial_name);
                            LogUtil.i("BRTC-Impl", "Add field trial: " + trial_name + ", value:" + trial_value);
                            VloudClient.addFieldTrails(trial_name + trial_value);
                        }
                    }
                }

                // nativeLogEnabled is read only in initRtcClient, so changing it after
                // construction does not install or remove the native logger. The level updates
                // logLevel, which the logger checks on every message.
                if (key.compareToIgnoreCase("brtc.global.config") == 0) {
                    if (valueObj.has("native_log")) {
                        JSONObject nativeLog = valueObj.getJSONObject("native_log");
                        if (nativeLog != null) {
                            Iterator<String> keysIt = nativeLog.keys();
                            while (keysIt.hasNext()) {
                                String keyStr = keysIt.next();
                                if (keyStr.compareToIgnoreCase("enable") == 0) {
                                    this.nativeLogEnabled = nativeLog.getBoolean(keyStr);
                                } else if (keyStr.compareToIgnoreCase("level") == 0) {
                                    this.logLevel = LogLevelConverter.fromValue(nativeLog.getInt(keyStr));
                                }
                            }
                        }
                    }

                    // Each entry needs a string Codec and an int MaxCount. A missing field throws
                    // JSONException and ends processing of all remaining extParams.
                    if(valueObj.has("hw_dec_limit")){
                        JSONArray hw_dec_limits = valueObj.getJSONArray("hw_dec_limit");
                        if(hw_dec_limits != null) {
                            for(int i=0;i<hw_dec_limits.length();i++) {
                                JSONObject hw_dec_limit = hw_dec_limits.getJSONObject(i);
                                if(hw_dec_limit != null) {
                                    String codec_name = hw_dec_limit.getString("Codec");
                                    int max_count = hw_dec_limit.getInt("MaxCount");
                                    LogUtil.i("BRTC-Impl", "Set video hardware decoder max instance count: " + codec_name + "," + max_count);
                                    VloudClient.addVideoDecoderLimitInfo(codec_name, max_count);
                                }
                            }
                        }
                    }

                }

                // The comments are pushed to a live client and also kept in appComments for the
                // custom info built in enterRoom.
                if (key.compareToIgnoreCase("brtc.app.config") == 0) {
                    if (valueObj.has("comments")) {
                        appComments = valueObj.getString("comments");
                        if(vloudClient != null)
                            vloudClient.setComments(appComments);
                    }
                }
            }
        }catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns -1 before the work thread exists. For the auxiliary stream the config is stored
     * first, then it must be strictly smaller than the camera resolution in both dimensions:
     * camera 1280x720 with aux 640x360 returns 0, while aux 1280x360 returns -1 but stays stored.
     * Passing false clears the auxiliary config, so buildStreamConfig adds one video layer.
     */
    @Override
    public int setPublishConfig(boolean isAuxiliary, BRTCSendVideoConfig config) {
        if (this.workHandler == null) {
            return -1;
        }

        if (isAuxiliary) {
            this.publishVideoConfig = config;
            if (this.cameraVideoConfig.resolution.width <= config.resolution.width
                    || this.cameraVideoConfig.resolution.height <= config.resolution.height)
                return -1;
        } else {
            this.publishVideoConfig = null;
        }

        return 0;
    }

    /**
     * Returns 0 in both cases. cameraFacing changes later, when cameraSwitchHandler reports
     * success, and nothing happens while no camera capturer exists.
     */
    public int switchCameraTo(boolean frontCamera) {
        if (this.cameraFacing == (frontCamera ? CameraFacing.FRONT : CameraFacing.BACK)) {
            LogUtil.d("BRTC-Impl", "Does not need to switch, now is " + this.cameraFacing.toString());
            return 0;
        }
        switchCamera();
        return 0;
    }

    /**
     * init webrtc client
     */
    private void initRtcClient() {
        // initRtcClient: The field trials are added before initGlobals and before the client is
        // created.
        this.logLevel = BRTCDef.BRTCLogLevel.BRTCLogLevelVerbose;
        this.orientationMonitor = new OrientationMonitor(this.context, this);
        VloudClient.addFieldTrails("WebRTC-FlexFEC-03/Enabled/");
        VloudClient.addFieldTrails("WebRTC-FlexFEC-03-Advertised/Enabled/");
        VloudClient.addFieldTrails("WebRTC-SendNackDelayMs/10/");

        // The native logger is installed only when nativeLogEnabled is true, which the native_log
        // extParam can clear beforehand.
        if (this.nativeLogEnabled) {
            VloudClient.setLoggable(new Loggable() {
                @Override
                public void onLogMessage(String msg, Logging.Severity severity, String tag) {
                    // When statsLogEnabled is set, stats upload lines from vld_client tags skip
                    // both the level filter and the ignore list, and go to the separate BRTC-stats
                    // tag.
                    if (statsLogEnabled && severity == Logging.Severity.LS_VERBOSE && tag.startsWith("vld_client")
                            && msg.contains("UploadReportStats")) {
                        Log.v("BRTC-stats", "[" + tag + "]" + msg);
                        return;
                    }

                    if (!LogLevelConverter.shouldLog(logLevel, severity)) {
                        return;
                    }

                    // Dropping happens after the level check, for any tag that starts with an
                    // entry of ignoredNativeLogPrefixes.
                    for (String ignoredPrefix : ignoredNativeLogPrefixes) {
                        if (tag.startsWith(ignoredPrefix)) {
                            return;
                        }
                    }

                    switch (severity) {
                        case LS_VERBOSE:
                            LogUtil.v("BRTC-native", "[" + tag + "]" + msg);
                            break;
                        case LS_INFO:
                            LogUtil.i("BRTC-native", "[" + tag + "]" + msg);
                            break;
                        case LS_WARNING:
                            LogUtil.w("BRTC-native", "[" + tag + "]" + msg);
                            break;
                        case LS_ERROR:
                            LogUtil.e("BRTC-native", "[" + tag + "]" + msg);
                            break;
                        default:
                            break;
                    }
                }
            }, Logging.Severity.LS_VERBOSE);
        }

        // A default Opus redundancy; enterRoom replaces it only when the join params carry a
        // non-zero value.
        VloudClient.setOpusEncodeRedundancy(10.0F);

        VloudClient.setVideoAdapter(VloudClient.VideoLowQualityType.BALANCED);
        VloudClient.initGlobals(this.context);

        this.vloudClient = VloudClient.create(this.serverAddress, this.clientObserver);
        this.vloudClient.AddDevice(new VloudDevice(this.context));
        // The interval is converted from seconds to milliseconds, so a statsIntervalSec of 2 gives
        // 2000.
        this.vloudClient.statisticsStatus(true, this.statsIntervalSec * 1000, 1);

        this.remoteStreams = new ConcurrentHashMap<>();
        this.audioModeManager = new AudioModeManger(this.context);
        initScreenCapture();
    }

    /**
     * Creates the screen helper and its HandlerThread once. The handler is given to the helper on
     * every call, and its messages rebuild or finish the capture on the screen thread, not on
     * workHandler.
     */
    private void initScreenCapture() {
        if (this.screenCapture == null) {
            this.screenCapture = new BRTCScreenCapture(this.context);
            this.screenThread = new HandlerThread("screen_setup_thread", 5);
            this.screenThread.start();
            this.screenHandler = new Handler(this.screenThread.getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    // 3 finishes the capture, 2 and 4 rebuild the local stream
                    int what = message.what;
                    if (what != 2) {
                        if (what == 3) {
                            screenCapture.finishCapture();
                            return;
                        }
                        if (what != 4) {
                            return;
                        }
                    }
                    // A rebuild happens only while a local stream exists; otherwise the message is
                    // dropped, and the next createLocalStream picks its capturer through
                    // getVideoCapturer. While sharing, arg1, arg2 and obj (an Intent) are passed
                    // to createScreenCapturer. The stream is then unpublished, released, rebuilt
                    // and published again.
                    if (localStream != null && localStream.getStream() != null) {
                        if (screenCapture.isScreenSharing()) {
                            screenCapturer = screenCapture.createScreenCapturer(message.arg1, message.arg2, (Intent) message.obj);
                        } else {
                            screenCapturer = null;
                        }
                        LogUtil.d("BRTC-Impl", "isScreen: " + screenCapture.isScreenSharing());
                        releaseLocalStream(true);
                        if (createLocalStream(getVideoCapturer())) {
                            vloudClient.addStream(localStream.getStream());
                            localStream.getStream().publish();
                        } else {
                            LogUtil.e("BRTC-Impl", "Failed to create local video stream");
                        }
                    }
                }
            };
        }
        this.screenCapture.setHandler(this.screenHandler);
    }

    /**
     * The caller's own uid resolves to localStream, so callers looking up a sender id also handle
     * the local stream. Other ids are read from remoteStreams under remoteLock; unknown ids return
     * null.
     */
    final StreamHolder getRemoteStream(int uid) {
        UserIdentity identity = this.userIdentity;
        if (identity != null && uid == identity.getUid()) {
            return this.localStream;
        }
        synchronized (this.remoteLock) {
            return this.remoteStreams.get(uid);
        }
    }

    /**
     * Registered on the local stream in createLocalStream and on each remote stream in
     * subscribeStream, so its handlers tell local from remote by user id.
     */
    private VloudStreamObserver streamObserver = new VloudStreamObserver() {
        @Override
        public void onVideoTrackAdded(VloudStream stream) {
            onTrackChanged(stream, true, null);
        }

        @Override
        public void onVideoTrackRemoved(VloudStream stream) {
            onTrackChanged(stream, false, null);
        }

        @Override
        public void onAudioTrackAdded(VloudStream stream) {
            onTrackChanged(stream, null, true);
        }

        @Override
        public void onAudioTrackRemoved(VloudStream stream) {
            onTrackChanged(stream, null, false);
        }

        @Override
        public void onStreamStateChange(VloudStream stream, VloudStreamImp.StreamState streamState) {
            LogUtil.i("BRTC-StreamObserver", stream.getUserId() + " stream state changed to: " + streamState);
        }

        @Override
        public void onStreamConnectionChange(VloudStream stream, VloudStreamImp.ConnectionState connectionState) {
            if (!inRoom || !IdUtil.isValidUserId(stream.getUserId())){
                //ignore events after leaveRoom
                return;
            }
            // Connection states outside the listed cases are reported as Inited. Connected also
            // marks the holder connected, which the mute methods check before firing first-frame
            // callbacks; muteLocalStreamAv clears it when it unpublishes.
            BRTCDef.BRTCStreamState streamState = BRTCDef.BRTCStreamState.Inited;
            switch (connectionState) {
                case Connecting:
                    streamState = BRTCDef.BRTCStreamState.Connecting;
                    break;
                case Connected:
                    streamState = BRTCDef.BRTCStreamState.Connected;
                    break;
                case Disconnected:
                    streamState = BRTCDef.BRTCStreamState.Disconnected;
                    break;
                case Failed:
                    streamState = BRTCDef.BRTCStreamState.Failed;
                    break;
                case Closed:
                    streamState = BRTCDef.BRTCStreamState.Closed;
                    break;
                default:
                    break;
            }
            String userId = stream.getUserId();
            callback.onStreamConnectionChange(userId, streamState);
            LogUtil.i("BRTC-StreamObserver", stream.getUserId() + ", " + stream.getStreamId() + " connection state changed to: " + connectionState);
            if (connectionState == VloudStreamImp.ConnectionState.Connected) {
                StreamHolder remoteStream = getRemoteStream(getRemoteIntId(userId));
                if (remoteStream == null) {
                    return;
                }
                if (!remoteStream.isConnected()) {
                    remoteStream.setConnected(true);
                }
            }
        }

        @Override
        public void onStreamReport(VloudStream stream, VloudStatsReport vloudStatsReport) {
            // Reports after leaving the room are dropped; the sender id is validated later, in
            // onStatsReport.
            if (!inRoom){
                //ignore reports after leaveRoom
                return;
            }
            onStatsReport(stream.getUserId(), vloudStatsReport);
        }

        @Override
        public void onStreamFailed(VloudStream stream, int errorCode, String errorMessage) {
            LogUtil.e("BRTC-StreamObserver", "!!!!! " + stream.getUserId() + " failed, code: " + errorCode
                    + ", message: " + errorMessage);
        }

        @Override
        public void onStreamAVStateChange(VloudStream stream, boolean audioAvailable, boolean videoAvailable) {
            if (!inRoom || !IdUtil.isValidUserId(stream.getUserId())){
                //ignore events after leaveRoom
                return;
            }
            int remoteStreamId = getRemoteIntId(stream.getUserId());
            // The local stream's availability is not reported here; onTrackChanged reports it
            // through the first-frame callbacks.
            if (remoteStreamId == userIdentity.getUid()) {
                return;
            }
            if (getRemoteStream(remoteStreamId) == null) {
                return;
            }
            LogUtil.i("BRTC-StreamObserver", stream.getUserId() + " streamUpdate. a:" + stream.hasAudio() + ", " + audioAvailable + "; v:" + stream.hasVideo() + ", " + videoAvailable);
            callback.onUserAudioAvailable(stream.getUserId(), audioAvailable);
            callback.onUserVideoAvailable(stream.getUserId(), videoAvailable);
        }

        @Override
        public void onRecvSEIMsg(VloudStream stream, byte[] msg) {
            callback.onRecvSEIMsg(stream.getUserId(),msg);
        }
    };

    /**
     * Turns one report into local or remote figures. Local reports give a LocalStats entry and
     * overwrite sentBytes, rtt and upLoss. Remote reports give a RemoteStats entry and overwrite
     * receivedBytes and downLoss. Entries are appended to lists that postStatistics drains. The
     * audio sample rate is the constant 48000.
     */
    private void onStatsReport(String senderId, VloudStatsReport report) {
        if (!IdUtil.isValidUserId(senderId))
            return;

        int uid = getRemoteIntId(senderId);
        StreamHolder stream = getRemoteStream(uid);
        if (stream == null) {
            return;
        }

        if (report == null) {
            return;
        }

        if (uid == this.userIdentity.getUid()) {
            RtcStats.LocalStats statistics = new RtcStats.LocalStats();
            statistics.audioBitrate = (int) (report.bitrate.audioUpload);
            statistics.videoBitrate = (int) (report.bitrate.videoUpload);
            statistics.audioSampleRate = 48000;
            statistics.frameRate = report.framerate;
            statistics.height = report.resolution.height;
            statistics.width = report.resolution.width;

            statistics.streamQuality = stream.getNetworkQuality().getLevel();

            synchronized (this.statsLock) {
                stats.sentBytes = report.statsStatistics.getAudioBytesSent() + report.statsStatistics.getVideoBytesSent();
                if (report.transport_new != null) {
                    // RTT is taken from the first transport entry only.
                    stats.rtt = (int) report.transport_new[0].RTT;
                }
                // Audio and video loss are summed: 3 and 5 give an upLoss of 8.
                stats.upLoss = (int) (report.packetLoss.audioUpload + report.packetLoss.videoUpload);
                stats.localStatsList.add(statistics);
            }

            // Each local report, outside screen sharing, also rechecks the display rotation, so a
            // UI rotation without a sensor quadrant change still updates the encoder rotation.
            if (this.orientationMonitor != null && !this.screenCapture.isScreenSharing()) {
                this.orientationMonitor.checkDisplayRotation();
            }

        } else {
            // This local variable shadows the stats field; the shared cache below is reached
            // through this.stats.
            RtcStats.RemoteStats stats = new RtcStats.RemoteStats();
            stats.userId = senderId;
            stats.packetLoss = (int) (report.packetLoss.total);
            stats.audioBitrate = (int) (report.bitrate.audioDownload);
            stats.videoBitrate = (int) (report.bitrate.videoDownload);
            stats.audioSampleRate = 48000;
            stats.frameRate = report.framerate;

            stats.height = report.resolution.height;
            stats.width = report.resolution.width;
            stats.jitterBufferDelay = (int) report.statsStatistics.getAudioJitterBufferMs();

            stats.streamQuality = stream.getNetworkQuality().getLevel();

            synchronized (this.statsLock) {
                this.stats.receivedBytes = report.statsStatistics.getAudioBytesReceived() + report.statsStatistics.getVideoBytesReceived();
                this.stats.downLoss = (int) (report.packetLoss.audioDownload + report.packetLoss.videoDownload);
                this.stats.remoteStatsList.add(stats);
            }
        }
    }

    /**
     * First called from enterRoom, then from statsTask on workHandler. Under statsLock it copies
     * the scalar values and moves the per-stream lists into a snapshot, clearing them, so each
     * report holds entries gathered since the previous one. Scalar values such as rtt keep their
     * last value. The snapshot is delivered on callbackHandler.
     */
    private void postStatistics() {
        // Removing pending runs keeps a single scheduled statsTask, even when enterRoom calls this
        // again.
        this.workHandler.removeCallbacks(this.statsTask);

        final RtcStats snapshot = new RtcStats();
        synchronized (this.statsLock) {
            snapshot.appCpu = CpuUtil.getAppCpuUsage();
            snapshot.rtt = this.stats.rtt;
            snapshot.upLoss = this.stats.upLoss;
            snapshot.downLoss = this.stats.downLoss;
            snapshot.sentBytes = this.stats.sentBytes;
            snapshot.receivedBytes = this.stats.receivedBytes;
            snapshot.localStatsList = new ArrayList<>();
            snapshot.remoteStatsList = new ArrayList<>();
            snapshot.localStatsList.addAll(this.stats.localStatsList);
            snapshot.remoteStatsList.addAll(this.stats.remoteStatsList);
            this.stats.remoteStatsList.clear();
            this.stats.localStatsList.clear();
        }

        if (this.callbackHandler != null) {
            this.callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onStatistics(snapshot);
                    }
                }
            });
        }

        // Runs follow a fixed grid anchored at the first call. The first call at t=10000 posts
        // with delay 2000 and sets the mark to 12000. If that run happens at 12050, it posts with
        // 1950 and moves the mark to 14000, so lateness does not accumulate. A delay below zero is
        // clamped to 0.
        if (this.workHandler != null) {
            if (this.lastStatsTime == 0) {
                this.lastStatsTime = System.currentTimeMillis();
            }
            long nextStatsWaitingTimeMs = this.lastStatsTime + kStatsReportIntervalMs - System.currentTimeMillis();
            this.workHandler.postDelayed(this.statsTask, nextStatsWaitingTimeMs > 0 ? nextStatsWaitingTimeMs : 0);
            this.lastStatsTime += kStatsReportIntervalMs;
        }
    }

    /**
     * The cast requires a BRTCAdaptCanvas, which callers check first. A new renderer is wrapped
     * around the canvas's render view and stored on it, replacing any previous renderer before it
     * is attached.
     */
    final void setupCanvas(BRTCVideoView canvas) {
        if (canvas == null) {
            return;
        }
        BRTCAdaptCanvas adaptCanvas = (BRTCAdaptCanvas) canvas;
        CanvasRenderer renderer = new CanvasRenderer(adaptCanvas.getRenderView());
        renderer.setRenderConfig(adaptCanvas.getRenderConfig());
        adaptCanvas.setRenderer(renderer);
    }

    /**
     * Each user has a two-slot array, index 0 for the big stream and 1 for the sub stream; other
     * stream types leave both slots unchanged. setRemoteMirror reads these slots. The view is
     * recorded even for users without a holder, but attaching happens only if a holder exists when
     * the posted Runnable runs on callbackHandler.
     */
    @Override
    public void setRemoteView(String peerId, int streamType, BRTCVideoView view) {
        if (!(view instanceof BRTCAdaptCanvas)) {
            return;
        }

        if (this.callbackHandler == null) {
            LogUtil.e("BRTC-Impl", "mainHandler is null");
            return;
        }

        final String uid = peerId;
        final BRTCVideoView remoteUserview = view;
        final int renderstreamType = streamType;
        BRTCVideoView[] remoteViewArr;
        if (!remoteViews.containsKey(uid)) {
            remoteViewArr = new BRTCVideoView[] { null, null };
        } else {
            remoteViewArr = remoteViews.get(uid);
        }
        if (streamType == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig.getValue()) {
            remoteViewArr[0] = view;
        } else if (streamType == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub.getValue()) {
            remoteViewArr[1] = view;
        }
        remoteViews.put(uid, remoteViewArr);
        this.callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                StreamHolder vStream = getRemoteStream(getRemoteIntId(uid));
                if (vStream == null) {
                    return;
                }
                setupCanvas(remoteUserview);
                synchronized(vStream) {
                    // Attaching synchronizes on the holder. The FrameSizeSink calls
                    // onFirstVideoFrame once, with the rotated size of the first rendered frame.
                    vStream.attachRenderer(((BRTCAdaptCanvas) remoteUserview).getRenderer(), new FrameSizeSink((layoutWidth, layoutHeight) -> callback.onFirstVideoFrame(uid,renderstreamType,layoutWidth, layoutHeight)));
                }
            }
        });

    }

    /**
     * Handles room-level events. Participants get holders on join, streams are filled in on
     * publish and subscribed, a room error or rejoin restores local publishing, and connection
     * changes map to the callback's lost and recovery events.
     */
    private VloudClientObserver clientObserver = new VloudClientObserver() {
        @Override
        public void onClientStateChanged(int code, String what) {
            if (callback != null) {
                LogUtil.d("BRTC-ClientObserver", "onClientStateChanged: code-" + code + ", msg-" + what);
            }
        }

        // A first connect is reported the same way as a finished reconnect, through
        // onConnectionRecovery.
        @Override
        public void onConnect() {
            LogUtil.i("BRTC-ClientObserver", "Connected");
            callback.onConnectionRecovery();
        }

        @Override
        public void onEvicted( String roomId, VloudUser user) {
            if (!IdUtil.isValidUserId(user.getUserId())){
                return;
            }
            LogUtil.i("BRTC-ClientObserver", "onEvicted, " + user.getUserId());
            // Only an eviction of the caller's own uid leaves the room, and reason 1 then reaches
            // onExitRoom.
            if (userIdentity.getUid() == getRemoteIntId(user.getUserId())){
                leaveRoomInternal(1); //意外离开房间
            }
        }

        @Override
        public void onParticipantJoin( String roomId, VloudUser user) {
            // Ids that IdUtil rejects or that map to a negative number are ignored. A fresh holder
            // replaces any existing one for the uid, dropping its stream, and the uid's level
            // state is reset.
            if (!IdUtil.isValidUserId(user.getUserId()) || getRemoteIntId(user.getUserId()) < 0){
                return;
            }
            LogUtil.i("BRTC-ClientObserver", "onParticipantJoin: " + user.toString());
            StreamHolder vStream = new StreamHolder(user.getUserId(), user.getUserId());
            remoteStreams.put(getRemoteIntId(user.getUserId()), vStream);
            volumeMap.put(getRemoteIntId(user.getUserId()), new AudioLevelCalc.VolumeState());
            callback.onRemoteUserEnterRoom(user.getUserId());
        }

        @Override
        public void onParticipantLeft( String roomId, VloudUser user) {
            if (!IdUtil.isValidUserId(user.getUserId()))
                return;
            // The holder is removed if present, and the leave is reported with reason 0 in either
            // case.
            int peerId = getRemoteIntId(user.getUserId());
            if (getRemoteStream(peerId) != null)
                remoteStreams.remove(peerId);
            LogUtil.i("BRTC-ClientObserver", "onParticipantLeft, " + user.getUserId());
            callback.onRemoteUserLeaveRoom(user.getUserId(), 0);
        }

        // Streams of users without a holder are ignored, so onParticipantJoin must run first;
        // onUserList keeps that order. The stream gets a level sink, is stored in the holder with
        // its id, and is subscribed.
        @Override
        public void onStreamPublished( VloudStream stream) {
            if (!IdUtil.isValidUserId(stream.getUserId()))
                return;
            int peerId = getRemoteIntId(stream.getUserId());
            LogUtil.i("BRTC-ClientObserver", "onStreamPublished, uid:" + peerId + ", stream_id:" + stream.getStreamId() + ", config:" + stream.getConfig().toString());
            StreamHolder remoteStream = getRemoteStream(peerId);
            if (remoteStream == null) {
                return;
            }
            stream.addSink(new AudioSink() {
                @Override
                public void onData(ByteBuffer bytes, int bytesPerSample, int channels, int samplingHz, int frames) {
                    if (!volumeReportEnabled) {
                        return;
                    }
                    ((Buffer) bytes).rewind();
                    bytes.order(ByteOrder.LITTLE_ENDIAN);
                    // The remote sink only updates its own volumeMap entry and never reports;
                    // reports come from the local stream's sink.
                    AudioLevelCalc.VolumeState volumeLeveList = AudioLevelCalc.calculate(bytes.asShortBuffer(), 1,  volumeMap.get(Integer.parseInt(stream.getUserId())));
                    volumeMap.put(Integer.parseInt(stream.getUserId()), volumeLeveList);
                }
            });

            remoteStream.setStream(stream);
            remoteStream.getState().setStreamId(stream.getStreamId());
            subscribeStream(remoteStream);
        }

        @Override
        public void onStreamUnpublished( VloudStream stream) {
            if (!IdUtil.isValidUserId(stream.getUserId()))
                return;
            int peerId = getRemoteIntId(stream.getUserId());
            LogUtil.i("BRTC-ClientObserver", "onStreamUnpublished, " + peerId);
            StreamHolder remoteStream = getRemoteStream(peerId);
            if (remoteStream == null) {
                return;
            }
            // The holder stays in remoteStreams with its mute flags, so a later publish by the
            // same user is subscribed into it.
            remoteStream.setStream(null);
        }

        @Override
        public void onRoomJoined( String roomId, VloudRoomInfo roomInfo) {
            // After a room error, a new local holder is built with the current streamId. If the
            // old stream was living, the saved mute flags are reapplied to this fresh holder, so
            // muteLocalStreamAv sees the transition and publishes again, and preview restarts on
            // the last local view. onEnterRoom is not fired again.
            if(roomErrorPending){
                LogUtil.i("BRTC-ClientObserver", "onRoomJoined("+roomId+") from previous roomError flag");
                if (oldLocalStreamState == null) {
                    LogUtil.e("BRTC-ClientObserver", "Old local stream is null, cannot restart");
                    return;
                }
                localStream = new StreamHolder(getUserIdString(userIdentity.getUid()), streamId);
                if(oldLocalStreamState.isLiving()){
                    muteLocalVideo(oldLocalStreamState.isVideoMuted());
                    muteLocalAudio(oldLocalStreamState.isAudioMuted());
                    startPreview(isFrontCamera(),localView);
                }

                roomErrorPending =false;
            }else{
                callback.onEnterRoom(0L);
                // callId is kept from the room info of the first join only; the room-error path
                // does not update it.
                callId = roomInfo.getCallId();
                LogUtil.i("BRTC-ClientObserver", "onRoomJoined: " + "roomId: " + roomId + ", roomInfo: " + roomInfo.toString());
            }
        }

        @Override
        public void onRoomSynced( String roomId, VloudRoomInfo roomInfo) {
            LogUtil.i("BRTC-ClientObserver", "Room(id:" + roomId + ") sync done. " + roomInfo.toString());
        }

        @Override
        public void OnRoomError( String  error) {
            LogUtil.e("BRTC-ClientObserver", "Room error msg: " + error);
            // The error is reported first. Only when a local stream exists is its state saved, the
            // stream released without unpublishing, and the flag set that makes the next
            // onRoomJoined restore it.
            notifyError(-3302, error);
            if (localStream != null) {
                oldLocalStreamState = localStream.getState();
                releaseLocalStream(false);

                localStream = null;
                roomErrorPending =true;
            }
        }
        @Override
        public void onReConnect() {
            LogUtil.i("BRTC-ClientObserver", "Reconnect finish");
            callback.onConnectionRecovery();
        }

        @Override
        public void onDisConnect() {
            LogUtil.i("BRTC-ClientObserver", "Disconnect");
            callback.onConnectionLost();
        }
        @Override
        public void onConnectFailed(int errorCode, String errorMsg) {
            LogUtil.e("BRTC-ClientObserver", "Connect failed, code:" + errorCode + ", msg=" + errorMsg);
            // retry and reconnect
            vloudClient.reConnect(roomToken, 1000);
            // The loss is reported right after the reconnect request, without waiting for its
            // outcome.
            callback.onConnectionLost();
        }
        @Override
        public void onReConnectFailed() {
            LogUtil.e("BRTC-ClientObserver", "Reconnect failed");
            callback.onTryToReconnect();
        }
        @Override
        public void onMessage(String roomId, VloudClientImp.MessageInfo message) {
            String userId = message.userId;
            String msg = message.msg;
            int seq =message.seq;
            int cmdid = message.cmdid;
            // The text is turned into bytes with the default charset, which is UTF-8 on Android.
            callback.onRecvCustomCmdMsg(userId, cmdid, seq, msg.getBytes());
            LogUtil.i("BRTC-ClientObserver", "Room(id:" + roomId + ") onMessage. cmdId: "
                    + message.cmdid + ", msg: " + message.msg + ", seq: " + message.seq);
        }
        @Override
        public void onUserList(String roomId, VloudClientImp.UsersPageInfo usersInfo) {
            // Each listed user goes through the same path as live events: onParticipantJoin first,
            // then onStreamPublished for each stream. Paging treats total as a page count: with
            // total 3, index 0 requests page 1, index 1 requests page 2, and index 2 stops.
            for (VloudUser user : usersInfo.users) {
                onParticipantJoin(roomId, user);
                VloudStream[] streams = user.getStreams();
                if (streams == null) {
                    continue;
                }
                for (VloudStream stream : streams) {
                    onStreamPublished(stream);
                }
            }
            if (usersInfo.total > (usersInfo.index + 1)) {
                vloudClient.getUserList( usersInfo.pageSize, usersInfo.index + 1);
            }
        }

        @Override
        public void onFailed(int errCode, String errMsg,int methodId,String streamId) {
            LogUtil.e("BRTC-ClientObserver",  "onFailed(): code:" + errCode + ", msg: " + errMsg + ", methodId: " + methodId + ", streamId: " + streamId);
            // Server codes are converted through ErrorCodes.fromServerCode before reaching
            // onError.
            notifyError(ErrorCodes.fromServerCode(errCode), errMsg);
        }

        @Override
        public void onUserRejoined( String roomId, VloudClientImp.UserRejoinedInfo userRejoinedInfo) {
            LogUtil.i("BRTC-ClientObserver", "onUserRejoined(): roomId" + roomId + ", info: " + userRejoinedInfo);
            // A rejoin of the user is reported as an exit with reason 0.
            if(callback != null) callback.onExitRoom(0);
        }

    };

    /**
     * Does nothing when the work thread is not running; otherwise the whole join runs on
     * workHandler. params must be an AdapterParams. remoteStreams is cleared and the identity,
     * room id and token are stored before validation, so a rejected join still overwrites them.
     */
    @Override
    public void enterRoom(JoinParams params) {
        Handler handler = this.workHandler;
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                AdapterParams joinParams = (AdapterParams) params;
                remoteStreams.clear();
                userIdentity = joinParams.userIdentity;
                roomId = joinParams.roomId;
                roomToken = joinParams.token;
                if (joinParams.userIdentity == null) {
                    reportErrorCode(-3319);
                    return;
                }
                // A missing identity or token reports an error and stops before anything is sent
                // to the server.
                if (joinParams.token == null) {
                    reportErrorCode(-2001);
                    return;
                }
                JoinConfig.Builder builder = new JoinConfig.Builder().setRoomId(joinParams.roomId)
                        .setUserId(getUserIdString(joinParams.userIdentity.getUid())).setPlatform("Android").setVersion("1.0.4");
                joinConfig = builder.setCustomInfo(buildCustomInfo(appComments)).setVideoLoss(joinParams.videoLoss)
                        .setAudioLoss(joinParams.audioLoss).setDownVideoLoss(joinParams.downVideoLoss)
                        .setDownAudioLoss(joinParams.downAudioLoss).setVideoFrameRate(joinParams.videoFrameRate)
                        .setVideoInterval(joinParams.videoInterval).setAudioInterval(joinParams.audioInterval)
                        .setRetryInterval(joinParams.retryInterval).setRetryTimes(joinParams.retryTimes)
                        .setProxiesInfo(joinParams.proxiesInfo).create();
                // A value of zero keeps the redundancy set in initRtcClient or by a previous join.
                if (joinParams.opusRedundancy != 0.0F) {
                    VloudClient.setOpusEncodeRedundancy(joinParams.opusRedundancy);
                }
                vloudClient.joinRoom(joinConfig, joinParams.token);
                // inRoom is set right after the join request, before onRoomJoined, so observer
                // events that arrive during the join are processed.
                inRoom = true;
                // The local holder exists from here on, but no stream is created until an unmute
                // or startPreview calls createLocalStream.
                localStream = new StreamHolder(getUserIdString(userIdentity.getUid()), streamId);
                volumeMap.put(userIdentity.getUid(), new AudioLevelCalc.VolumeState());
                // Starts the two-second stats cycle; a repeated join replaces the pending task
                // instead of adding a second one.
                postStatistics();
                String snifferUrl = joinParams.snifferUrl;
                // The sniffer starts only for a non-empty URL and is stopped in destroy.
                if (snifferUrl != null && !snifferUrl.isEmpty()) {
                    sniffer = new VloudSniffer(snifferUrl);
                    sniffer.Start();
                }
            }
        });
    }

    /**
     * Reason 0 marks a requested leave; eviction uses 1.
     */
    @Override
    public void leaveRoom() {
        leaveRoomInternal(0);
    }

    /**
     * leave room
     */
    private void leaveRoomInternal(int reason) {
        // The leave runs on workHandler, where the local renderer is detached and the local stream
        // unpublished and released. Each remote stream is detached, stops reporting, is
        // unsubscribed and removed from the client. remoteStreams itself is kept; enterRoom clears
        // it.
        LogUtil.i("BRTC-Impl", "leaveRoom, reason:" + reason);
        if (this.workHandler == null) {
            return;
        }

        this.workHandler.post(new Runnable() {
            @Override
            public void run() {

                // Release local streams
                if (localStream != null) {
                    localStream.attachRenderer(null,null);
                    releaseLocalStream(true);
                    localStream = null;
                }

                // Release remote streams
                if (remoteStreams != null) {
                    for (Map.Entry<Integer, StreamHolder> next : remoteStreams.entrySet()) {
                        VloudStream v = next.getValue().getStream();
                        next.getValue().attachRenderer(null,null);
                        if (v != null) {
                            try {
                                v.stopReportStatus();
                                v.unSubscribe();
                                vloudClient.removeStream(v);
                            } catch (IllegalStateException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                // Clearing inRoom makes the observers drop later track, connection and stats
                // events.
                inRoom = false;
                vloudClient.leaveRoom();
                callback.onExitRoom(reason);
            }
        });
    }

    /**
     * Build the publish stream config
     */
    private VloudStreamConfig buildStreamConfig(String streamId, BRTCSendAudioConfig audioConfig, BRTCSendVideoConfig videoConfig, BRTCSendVideoConfig auxVideoConfig) {
        // A null audio config turns every processing switch on except the AEC dump, and uses Opus
        // with bandwidth 32. A null video config uses H264 at 15 fps with one 640x360 layer at
        // 400. The Clear QoS preference keeps resolution; any other preference keeps frame rate.
        VloudStreamConfig.Builder vloudConfig = VloudStreamConfig.Builder.create();
        vloudConfig.setStreamId(streamId);
        vloudConfig.setHasAudio(hasAudio());
        vloudConfig.setHasVideo(hasVideo());
        vloudConfig.setVloudDegradationPreference(qosPreference == BRTCDef.BRTCVideoQosPreference.BRTCVideoQosPreferenceClear ?
                VloudStreamConfig.VloudDegradationPreference.MAINTAIN_RESOLUTION : VloudStreamConfig.VloudDegradationPreference.MAINTAIN_FRAMERATE);

        Map<String,Boolean> preDict = new HashMap<>();
        preDict.put("highpass_filter", audioConfig != null ? audioConfig.highpassFilter : true);
        preDict.put("noise_suppression", audioConfig != null ? audioConfig.ns : true);
        preDict.put("echo_cancellation", audioConfig != null ? audioConfig.aec : true);
        preDict.put("auto_gain_control", audioConfig!= null ? audioConfig.agc : true);
        preDict.put("delay_agnostic_aec", audioConfig != null ? audioConfig.daaec : true);
        preDict.put("aec_dump_file_enable", audioConfig != null ? audioConfig.aecDump : false);
        vloudConfig.setAudioProcessConfig(preDict);
        vloudConfig.setAudioNack(true);
        vloudConfig.setAudioProcessing(true);

        if (audioConfig == null) {
            vloudConfig.setAudioCodec(BRTCSendAudioConfig.AudioCodec.OPUS.name()).setAudioBandWidth(32);
        } else {
            vloudConfig.setAudioBandWidth(audioConfig.bandwidth).setAudioCodec(audioConfig.codec.name());
        }

        if (videoConfig == null) {
            vloudConfig.setVideoCodec(BRTCSendVideoConfig.VideoCodec.H264.name())
                    .setFps(BRTCSendVideoConfig.FRAME_RATE.FRAME_RATE_FPS_15.getValue())
                    .addVideoInfo(640, 360, 400);
        } else {
            // The primary layer is added first, so an auxiliary layer follows it.
            // setRemoteVideoStreamType switches layers only when a stream reports more than one.
            vloudConfig.addVideoInfo(videoConfig.resolution.width, videoConfig.resolution.height, videoConfig.bitrate);
            vloudConfig.setVideoCodec(videoConfig.codec.name()).setFps(videoConfig.fps);
        }

        if (auxVideoConfig != null) {
            //mix stream case
            vloudConfig.addVideoInfo(auxVideoConfig.resolution.width, auxVideoConfig.resolution.height, auxVideoConfig.bitrate);
        }

        return  vloudConfig.getConfig();
    }

    /*
     * Subscribe stream config here
     */
    private void subscribeStream(StreamHolder streamHolder) {
        // The observer is registered before subscribing, so track events from the subscription
        // reach streamObserver. The big or sub choice is written into the stream config after
        // subscribing; a null videoStreamType selects SUB.
        VloudStream inputStream = streamHolder.getStream();
        if (inputStream == null) {
            return;
        }

        try {
            inputStream.registerObserver(this.streamObserver);
            inputStream.subscribe();
            inputStream.startReportStatus();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }

        if (inputStream.getConfig() != null) {
            if (this.videoStreamType == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig) {
                inputStream.getConfig().setVideoStreamType(VloudStreamConfig.VideoStreamType.BIG);
            } else {
                inputStream.getConfig().setVideoStreamType(VloudStreamConfig.VideoStreamType.SUB);
            }
        }
    }

    /**
     * Re-entry point that postStatistics posts to workHandler for the next run.
     */
    private final Runnable statsTask = new Runnable() {
        @Override
        public void run() {
            postStatistics();
        }
    };

    /**
     * Called by OrientationMonitor. It has no effect while the g-sensor mode is disabled;
     * setVideoRotation sets the rotation in that mode.
     */
    private void updateRotation(int orientation) {
        if (this.gSensorMode == BRTCDef.BRTCGSensorMode.BRTC_GSENSOR_MODE_DISABLE) {
            return;
        }

        applyEncoderRotation(orientation);
    }

    /**
     * Takes the quadrant code from OrientationMonitor. With a portrait UI, code 0 gives 90 and
     * code 2 gives 270; with a landscape UI both give 0. Code 3 depends on display rotation and
     * camera: a landscape UI with the front camera gives 90 when the display rotation is above 0,
     * else 270. Codes 1 and -1 give 0.
     */
    private void applyEncoderRotation(int orientation) {
        if (this.localStream == null || this.localStream.getStream() == null) {
            return;
        }

        boolean isInLandscape = IdUtil.isLandscape(this.context);
        switch (orientation) {
            case 0:
                if (!isInLandscape) {
                    orientation = 90;
                } else {
                    orientation = 0;
                }
                break;
            case 2:
                if (!isInLandscape) {
                    orientation = 270;
                } else {
                    orientation = 0;
                }
                break;
            case 3:
                if (isInLandscape) {
                    if (isFrontCamera()) {
                        orientation = getDisplayRotation() > 0 ? 90 : 270;
                    } else {
                        orientation = getDisplayRotation() > 0 ? 270 : 90;
                    }
                } else {
                    orientation = getDisplayRotation() == 90 ? (isFrontCamera() ? 90 : 270) : 180;
                }
                break;
            default:
                orientation = 0;
                break;
        }

        // Angles other than 90, 180 and 270 keep the default of 0 degrees.
        VloudStream.EncRotationMode rotation = VloudStream.EncRotationMode.KVideoRotation_0;
        switch (orientation) {
            case 90:
                rotation = VloudStream.EncRotationMode.KVideoRotation_90;
                break;
            case 180:
                rotation = VloudStream.EncRotationMode.KVideoRotation_180;
                break;
            case 270:
                rotation = VloudStream.EncRotationMode.KVideoRotation_270;
                break;
            default:
                break;
        }

        VloudStream stream = this.localStream.getStream();
        if (stream == null){
            return;
        }
        stream.setVideoEncoderRotation(rotation);
    }

    /**
     * Asynchronous: cameraFacing changes only when cameraSwitchHandler reports success, and
     * nothing happens without a camera capturer.
     */
    public void switchCamera() {
        if (this.cameraCapturer != null) {
            this.cameraCapturer.switchCamera(this.cameraSwitchHandler);
        }
    }

    public boolean isFrontCamera() {
        return this.cameraFacing == CameraFacing.FRONT;
    }

    /**
     * Maps localMirrorMode to the view's flags: null or 0 gives no mirror, 1 horizontal only, 2
     * vertical only, 3 both. Any other value also gives no mirror.
     */
    private void updateMirror() {
        if (this.localView == null && this.screenCapture != null && this.screenCapture.isScreenSharing()) {
            return;
        }

        boolean mirror = false;
        boolean mirrorVertical = true;
        if (localMirrorMode != null && localMirrorMode.getValue() != 0) {
            if (localMirrorMode.getValue() == 1) {
                mirror = true;
                mirrorVertical = false;
            } else if (localMirrorMode.getValue() != 2) {
                if (localMirrorMode.getValue() == 3) {
                    mirror = true;
                } else {
                    mirrorVertical = false;
                }
            }
        } else {
            mirrorVertical = false;
        }

        if (this.localView != null) {
            this.localView.setMirror(mirror, mirrorVertical);
        }
    }

    private CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler = new CameraVideoCapturer.CameraSwitchHandler() {
        @Override
        public void onCameraSwitchDone(boolean isFrontCamera) {
            // The facing is updated only on success, and the local view's mirror is set again
            // afterwards.
            cameraFacing = isFrontCamera ? CameraFacing.FRONT : CameraFacing.BACK;
            updateMirror();
        }

        @Override
        public void onCameraSwitchError(String errorDescription) {
            LogUtil.e("BRTC-Impl", "Camera switch error: " + errorDescription);
            // A failed switch keeps the old facing and reports an error.
            notifyError(-1316, errorDescription);
        }
    };


    /**
     * Snaps the camera config's resolution, in place, to the closest size in cameraSizes. It needs
     * the list that createCameraCapturer fills; a non-camera capturer or an empty list leaves the
     * config as it is.
     */
    private void adjustCameraSize(VideoCapturer cameraCapture) {
        if (cameraCapture instanceof CameraVideoCapturer) {
            if (this.cameraSizes.size() <= 0) {
                return;
            }

            if (this.cameraVideoConfig == null || this.cameraVideoConfig.resolution == null) {
                return;
            }

            Size supported = CameraEnumerationAndroid.getClosestSupportedSize(this.cameraSizes, this.cameraVideoConfig.resolution.width, this.cameraVideoConfig.resolution.height);
            this.cameraVideoConfig.resolution.width = supported.width;
            this.cameraVideoConfig.resolution.height = supported.height;
        }
    }

    /**
     * Exchange sort by ascending pixel area: 640x480 (307200) ends before 1280x720 (921600). Sizes
     * with equal area keep no particular order.
     */
    private void sortCaptureFormats() {
        int len = this.captureFormats.size();

        for (int i = 0; i < len; ++i) {
            for (int j = i + 1; j < len; ++j) {
                if (this.captureFormats.get(i).width * this.captureFormats.get(i).height
                        > this.captureFormats.get(j).width * this.captureFormats.get(j).height) {
                    CameraEnumerationAndroid.CaptureFormat tmp = this.captureFormats.get(i);
                    this.captureFormats.set(i, this.captureFormats.get(j));
                    this.captureFormats.set(j, tmp);
                }
            }
        }
    }

    /**
     * A size and its transpose count as duplicates, so 1280x720 and 720x1280 collapse to the first
     * found. Frame rates are not compared, so formats that differ only in fps also collapse. Each
     * removal restarts the whole scan recursively.
     */
    private void removeDuplicateFormats() {
        for (int i = 0; i < this.captureFormats.size(); ++i) {
            for (int j = i + 1; j < this.captureFormats.size(); ++j) {
                if ((this.captureFormats.get(i).width == this.captureFormats.get(j).width && this.captureFormats.get(i).height == this.captureFormats.get(j).height)
                        || (this.captureFormats.get(i).width == this.captureFormats.get(j).height && this.captureFormats.get(i).height == this.captureFormats.get(j).width)) {
                    this.captureFormats.remove(j);
                    removeDuplicateFormats();
                }
            }
        }
    }

    /**
     * Appends one Size per format to cameraSizes, which createCameraCapturer clears beforehand,
     * and returns that same list. An empty or null format list returns it unchanged.
     */
    private List<Size> collectCameraSizes() {
        if (this.captureFormats == null || this.captureFormats.size() <= 0) {
            return cameraSizes;
        }

        for (int i = 0; i < this.captureFormats.size(); ++i) {
            Size size = new Size(this.captureFormats.get(i).width, this.captureFormats.get(i).height);
            LogUtil.i("BRTC-Impl", "Camera size: [" + size.width + "x" + size.height
                    + ", fps range: [" + this.captureFormats.get(i).framerate.min + "~" + this.captureFormats.get(i).framerate.max + "]");
            this.cameraSizes.add(size);
        }
        return cameraSizes;
    }

    /**
     * Picks the first device whose facing matches cameraFacing, or the first device if none
     * matches. The events handler clears cameraEnumerator on error, disconnect or close, so
     * getVideoCapturer builds a new one next time. Afterwards the formats of the chosen device are
     * deduplicated, sorted by area and copied into cameraSizes.
     */
    private CameraVideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        if (enumerator == null || enumerator.getDeviceNames().length == 0) {
            LogUtil.e("BRTC-Impl", "Not found any camera device");
            return null;
        }

        String selectedDeviceName = null;
        String[] deviceNames = enumerator.getDeviceNames();

        for (String name : deviceNames) {
            if (this.cameraFacing == CameraFacing.FRONT ? enumerator.isFrontFacing(name) :
                    (this.cameraFacing == CameraFacing.BACK ? enumerator.isBackFacing(name) : false)) {
                selectedDeviceName = name;
                break;
            }
        }
        if (selectedDeviceName == null) {
            LogUtil.w("BRTC-Impl", "Not found camera device name by facing(" + cameraFacing.toString() + "), use the first one");
            selectedDeviceName = deviceNames[0];
        } else {
            LogUtil.i("BRTC-Impl", "Select camera (" + selectedDeviceName + "), facing: " + cameraFacing.toString());
        }
        CameraVideoCapturer capture = enumerator.createCapturer(selectedDeviceName, new CameraVideoCapturer.CameraEventsHandler() {
            @Override
            public void onCameraError(String errorDescription) {
                LogUtil.e("BRTC-Impl", "Camera error: " + errorDescription);
                cameraEnumerator = null;
                notifyError(-1301, errorDescription);
            }

            @Override
            public void onCameraDisconnected() {
                LogUtil.w("BRTC-Impl", "Camera disconnected");
                cameraEnumerator = null;
            }

            @Override
            public void onCameraFreezed(String errorDescription) {
                LogUtil.w("BRTC-Impl", "Camera freezed");
            }

            @Override
            public void onCameraOpening(String cameraName) {

            }

            @Override
            public void onFirstFrameAvailable() {
                LogUtil.i("BRTC-Impl", "The first camera frame available");
            }

            @Override
            public void onCameraClosed() {
                LogUtil.w("BRTC-Impl", "Camera closed");
                cameraEnumerator = null;
            }
        });

        this.captureFormats.clear();
        this.cameraSizes.clear();
        for (CameraEnumerationAndroid.CaptureFormat formats : enumerator.getSupportedFormats(selectedDeviceName)) {
            this.captureFormats.add(formats);
        }

        removeDuplicateFormats();
        sortCaptureFormats();
        collectCameraSizes();

        return capture;
    }

    /**
     * Uses the Camera2 enumerator when the context supports it, and the Camera1 enumerator
     * otherwise.
     */
    private void initCameraEnumerator() {
        if (Camera2Enumerator.isSupported(this.context)) {
            cameraEnumerator = new Camera2Enumerator(this.context);
            LogUtil.i("BRTC-Impl", "Use Camera2 API.");
        } else {
            cameraEnumerator = new Camera1Enumerator(true);
            LogUtil.i("BRTC-Impl", "Does not support Camera2 API, use Camera1 instead");
        }
    }

    /**
     * While sharing the screen it returns screenCapturer, which stays null until the screen
     * handler builds it. Otherwise it creates the enumerator and camera capturer on demand and
     * reuses the capturer until stopPreview clears it.
     */
    private VideoCapturer getVideoCapturer() {
        if (this.screenCapture.isScreenSharing()) {
            return this.screenCapturer;
        }

        if (this.cameraCapturer == null) {
            if (this.cameraEnumerator == null) {
                initCameraEnumerator();
            }

            this.cameraCapturer = createCameraCapturer(this.cameraEnumerator);
            if (this.cameraCapturer == null) {
                return null;
            }
        }

        return this.cameraCapturer;
    }

    /**
     * Keyed by integer uid. initRtcClient replaces it, enterRoom clears it, and destroy sets it to
     * null on the work thread.
     */
    private ConcurrentHashMap<Integer, StreamHolder> remoteStreams = new ConcurrentHashMap<>();
    private StreamHolder localStream;
    /**
     * The all-mute flags override per-user requests: while one is true, unmuting a single remote
     * user still mutes that user's stream.
     */
    private boolean allRemoteVideoMuted = false;
    private boolean allRemoteAudioMuted = false;
    private boolean volumeReportEnabled = false;

    /**
     * Connects local capture to videoProcessor. Capturer start and stop signal GL context creation
     * and destruction. Each frame is cloned into a VideoFrame2, processed into the clone, and
     * converted back. Frames that cannot be converted, or a failed clone, fall back to the
     * original frame.
     */
    private IVideoFrameListener frameListener = new IVideoFrameListener() {
        @Override
        public void onCapturerStarted(boolean result) {
            if (videoProcessor != null) {
                videoProcessor.onGLContextCreated();
            }
        }

        @Override
        public void onCapturerStopped() {
            if (videoProcessor != null) {
                videoProcessor.onGLContextDestroyed();
            }
        }

        @Override
        public VideoFrame onProcessVideoFrame(VideoFrame videoFrame) {
            VideoFrame newFrame = null;
            if (videoProcessor != null) {
                VideoFrame2 oldFrame = FrameConverter.fromVideoFrame(videoFrame);
                if (oldFrame == null) {
                    return videoFrame;
                }

                try {
                    VideoFrame2 processedFrame = (VideoFrame2) oldFrame.clone();
                    videoProcessor.processVideoFrame(oldFrame, processedFrame);
                    // When the processor outputs the input texture unchanged, the clone is marked
                    // as reused before conversion.
                    if (oldFrame.transform.textureId == processedFrame.transform.textureId) {
                        processedFrame.transform.reused = 1;
                    }
                    newFrame = FrameConverter.toVideoFrame(processedFrame,
                            VloudClient.getVloudBeautyManager().getI420Handler(),
                            VloudClient.getVloudBeautyManager().getYuvConverter());
                } catch (CloneNotSupportedException ex) {
                    ex.printStackTrace();
                }
            }

            return newFrame != null ? newFrame : videoFrame;
        }
    };

    /**
     * Returns the static beauty manager from VloudClient, the same one frameListener uses for
     * conversion.
     */
    public VloudBeautyManager getBeautyManager() {
        return VloudClient.getVloudBeautyManager();
    }

    /**
     * Turns sensor degrees into quadrant codes and calls updateRotation when the code changes. The
     * owner is held through a weak reference. startPreview enables it; stopPreview and
     * startScreenCapture disable it.
     */
    private static class OrientationMonitor extends OrientationEventListener {

        public int lastOrientation = ORIENTATION_UNKNOWN;
        private int lastRotation = 0;
        private WeakReference<BoomRTC> ownerRef;

        OrientationMonitor(Context context, BoomRTC owner) {
            super(context);
            this.ownerRef = new WeakReference<>(owner);
        }

        /**
         * Called from local stats reports. It reapplies rotation when the display rotation changed
         * while the sensor quadrant did not. lastOrientation can still be ORIENTATION_UNKNOWN
         * (-1), which applyEncoderRotation maps to 0 degrees.
         */
        public void checkDisplayRotation() {
            BoomRTC owner = this.ownerRef.get();
            if (owner == null) {
                return;
            }

            int rotation = owner.getDisplayRotation();
            if (this.lastRotation == rotation) {
                return;
            }

            this.lastRotation = rotation;
            owner.updateRotation(this.lastOrientation);

        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }

            // Quadrants: 90 degrees gives 2, 180 gives 3, 270 gives 0, and 10 or 350 gives 1.
            // Lower bounds are exclusive, so exactly 45 gives 1 and exactly 135 gives 2.
            if (orientation > 45 && orientation <= 135) {
                orientation = 2;
            } else if (orientation > 135 && orientation <= 225) {
                orientation = 3;
            } else if (orientation > 225 && orientation <= 315) {
                orientation = 0;
            } else {
                orientation = 1;
            }

            if (this.lastOrientation == orientation) {
                return;
            }

            this.lastOrientation = orientation;
            BoomRTC owner = this.ownerRef.get();
            if (owner != null) {
                this.lastRotation = owner.getDisplayRotation();
                owner.updateRotation(this.lastOrientation);
            }
        }
    }

    /**
     * Order on workHandler: unmuting needs hasVideo(), then muteLocalStreamAv may publish or
     * unpublish, then the stream's video is enabled or disabled, and a first-frame callback fires
     * if the holder is connected. localVideoMuted is written last, so it changes only when the
     * holder exists.
     */
    @Override
    public void muteLocalVideo(boolean mute) {
        LogUtil.i("BRTC-Impl", "muteLocalVideo: " + mute);
        if (this.workHandler == null) {
            return;
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mute && !hasVideo()) {
                    reportErrorCode(-1314);
                    return;
                }

                if (localStream == null) {
                    return;
                }

                StreamState state = localStream.getState();
                if (state == null) {
                    return;
                }

                muteLocalStreamAv(state, false, mute);

                VloudStream stream = localStream.getStream();
                if (stream != null) {
                    try {
                        stream.enableVideo(!mute);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                if (localStream.isConnected()) {
                    callback.onSendFirstLocalVideoFrame(userIdentity.getUid());
                }

                localVideoMuted = mute;
            }
        });
    }

    /**
     * Same order as muteLocalVideo, for audio and hasAudio(); a connected holder fires
     * onSendFirstLocalAudioFrame.
     */
    @Override
    public void muteLocalAudio(boolean mute) {
        LogUtil.i("BRTC-Impl", "muteLocalAudio: " + mute);
        if (this.workHandler == null) {
            return;
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mute && !hasAudio()) {
                    reportErrorCode(-1317);
                    return;
                }

                if (localStream == null) {
                    return;
                }

                StreamState state = localStream.getState();
                if (state == null) {
                    return;
                }

                muteLocalStreamAv(state, true, mute);

                VloudStream stream = localStream.getStream();
                if (stream != null) {
                    try {
                        stream.enableAudio(!mute);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                if (localStream.isConnected()) {
                    callback.onSendFirstLocalAudioFrame();
                }

                localAudioMuted = mute;
            }
        });
    }

    /**
     * Only stores the quality; createLocalStream applies it when it next builds a stream.
     */
    @Override
    public void startLocalAudio(BRTCDef.BRTCAudioQuality quality) {
        LogUtil.i("BRTC-Impl", "startLocalAudio: " + quality);
        this.audioQuality = quality;
    }

    @Override
    public void stopLocalAudio() {
        LogUtil.i("BRTC-Impl", "stopLocalAudio");
    }

    /**
     * Sets the all-mute flag and applies the mute to every current holder. Holders created
     * afterwards start with their own default state.
     */
    @Override
    public void muteAllRemoteVideo(boolean mute) {
        LogUtil.i("BRTC-Impl", "muteAllRemoteVideoStreams: " + mute);
        if (this.workHandler == null) {
            return;
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                allRemoteVideoMuted = mute;

                for (Map.Entry<Integer, StreamHolder> entry : remoteStreams.entrySet()) {
                    muteRemoteVideoStream(entry.getValue(), mute);
                    String uesrID = entry.getValue().getState().getUserId();
                    if (remoteAudioMuteState.containsKey(uesrID)) {
                        remoteAudioMuteState.get(uesrID).booleanValue();
                    }
                }
            }
        });
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        LogUtil.i("BRTC-Impl", "muteAllRemoteAudio: " + mute);
        if (this.workHandler == null) {
            return;
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                allRemoteAudioMuted = mute;

                for (Map.Entry<Integer, StreamHolder> entry : remoteStreams.entrySet()) {
                    muteRemoteAudioStream(entry.getValue(), mute);
                    String uesrID = entry.getValue().getState().getUserId();
                    if (remoteVideoMuteState.containsKey(uesrID)) {
                        remoteVideoMuteState.get(uesrID).booleanValue();
                    }
                    // Records the all-mute choice only for users with no entry yet, so values set
                    // through muteRemoteAudio are kept.
                    if (!remoteAudioMuteState.containsKey(entry.getKey())) {
                        remoteAudioMuteState.put(entry.getKey(), mute);
                    }
                }
            }
        });
    }

    /**
     * The stream receives the effective mute, forced on by the all-mute flag, while
     * remoteVideoMuteState records the requested value. remoteVideoMuteSent is updated only when
     * that value differs from the one stored there.
     */
    @Override
    public void muteRemoteVideo(String userId, boolean mute) {
        final int uid = getRemoteIntId(userId);
        LogUtil.i("BRTC-Impl", "muteRemoteVideoStream, uid:" + uid + ", mute:" + mute);
        if (this.workHandler == null) {
            return;
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                StreamHolder remoteStream = getRemoteStream(uid);
                if (remoteStream == null) {
                    LogUtil.w("BRTC-Impl", "Not found stream info by id(" + uid + "), cannot set video mute state");
                    return;
                }
                boolean realMute = allRemoteVideoMuted ? true : mute;
                muteRemoteVideoStream(remoteStream, realMute);
                if (remoteAudioMuteState.containsKey(uid)) {
                    remoteAudioMuteState.get(uid).booleanValue();
                }
                remoteVideoMuteState.put(uid, mute);
                if (remoteVideoMuteSent.containsKey(uid) && remoteVideoMuteState.containsKey(uid)
                        && remoteVideoMuteSent.get(uid).equals(remoteVideoMuteState.get(uid))) {
                    return;
                }
                remoteVideoMuteSent.put(uid, mute);
            }
        });
    }

    /**
     * Same pattern as muteRemoteVideo for audio. A connected holder also triggers
     * onFirstAudioFrame after the change.
     */
    @Override
    public void muteRemoteAudio(String userId, boolean mute) {
        LogUtil.i("BRTC-Impl", "muteRemoteAudio: uid:" + userId + ", mute:" + mute + ", isAudioAllMute:" + allRemoteAudioMuted);
        if (this.workHandler == null) {
            return;
        }

        final int uid = getRemoteIntId(userId);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                StreamHolder remoteStream = getRemoteStream(uid);
                if (remoteStream == null) {
                    return;
                }
                boolean realMute = allRemoteAudioMuted ? true : mute;
                muteRemoteAudioStream(remoteStream, realMute);
                if (remoteStream.isConnected()) {
                    callback.onFirstAudioFrame(remoteStream.getState().getUserId());
                }
                if (remoteVideoMuteState.containsKey(uid)) {
                    remoteVideoMuteState.get(uid).booleanValue();
                }
                remoteAudioMuteState.put(uid, mute);
                if (remoteAudioMuteSent.containsKey(uid) && remoteAudioMuteState.containsKey(uid)
                        && remoteAudioMuteSent.get(uid).equals(remoteAudioMuteState.get(uid))) {
                    return;
                }
                remoteAudioMuteSent.put(uid, mute);
            }
        });
    }

    /**
     * Only detaches the renderer; the subscription continues, and streamType is not used.
     */
    @Override
    public void stopRemoteStream(String peerId, int streamType) {
        if (this.workHandler == null) {
            return;
        }

        final String uid = peerId;
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                StreamHolder vStream = getRemoteStream(getRemoteIntId(uid));
                if (vStream == null) {
                    return;
                }
                vStream.attachRenderer(null,null);
            }
        });
    }

    @Override
    public void setRemoteVideoRotation(String userId, int rotation) {
        if (this.workHandler == null) {
            return;
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                StreamHolder remoteStream = getRemoteStream(getRemoteIntId(userId));
                if (remoteStream == null) {
                    return;
                }
                remoteStream.setRotation(rotation);
            }
        });
    }

    /**
     * Returns 0 once the task is posted, whatever happens on the work thread. The layer switches
     * only when the remote stream has more than one video layer: Big passes 1 to
     * toggleVideoStream, and any other type passes 0.
     */
    @Override
    public int setRemoteVideoStreamType(String userId, BRTCDef.BRTCVideoStreamType streamType) {
        if (this.workHandler == null) {
            return -1;
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                StreamHolder remoteStream = getRemoteStream(getRemoteIntId(userId));
                if (remoteStream == null) {
                    return;
                }
                try {
                    VloudStream stream = remoteStream.getStream();
                    if (stream == null) {
                        return;
                    }
                    int videoStreamCount = stream.getConfig().getVideoStreamCount();
                    if (videoStreamCount > 1) {
                        remoteStream.setStreamType(streamType);
                        stream.toggleVideoStream(streamType != BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig ? 0 : 1);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
        return 0;
    }

    /**
     * Affects only LogUtil output; the native logger filters by the separate logLevel field.
     */
    @Override
    public void setLogLevel(BRTCDef.BRTCLogLevel level) {
        LogUtil.setCurrentLevel(LogLevelConverter.toLogUtilLevel(level));
    }

    /**
     * Wraps the listener so events are delivered through callbackHandler, and shares the wrapper
     * with the screen helper. Several observer handlers call callback without a null check, so
     * this must run before joining.
     */
    @Override
    public void setFrameProcessor(RtcListener listener) {
        this.callback = new MainThreadEventHandler(this.callbackHandler, listener);
        if(this.screenCapture != null)
            this.screenCapture.setCallback(this.callback);
    }

    /**
     * Applies only while the g-sensor mode is disabled. The value is stored, so createLocalStream
     * reapplies it to later streams, and it is set on the current stream; unlisted values map to
     * 0.
     */
    @Override
    public void setVideoRotation(BRTCDef.BRTCVideoRotation rotation) {
        if (this.gSensorMode != BRTCDef.BRTCGSensorMode.BRTC_GSENSOR_MODE_DISABLE) {
            return;
        }

        this.videoRotation = rotation;
        if (this.localStream != null) {
            VloudStream stream = this.localStream.getStream();
            if (stream != null) {
                VloudStream.EncRotationMode rot = VloudStream.EncRotationMode.KVideoRotation_0;
                if (rotation == BRTCDef.BRTCVideoRotation.BRTCVideoRotation_90) {
                    rot = VloudStream.EncRotationMode.KVideoRotation_90;
                } else if (rotation == BRTCDef.BRTCVideoRotation.BRTCVideoRotation_180) {
                    rot = VloudStream.EncRotationMode.KVideoRotation_180;
                } else if (rotation == BRTCDef.BRTCVideoRotation.BRTCVideoRotation_270) {
                    rot = VloudStream.EncRotationMode.KVideoRotation_270;
                }

                stream.setVideoEncoderRotation(rot);
            }
        }
    }

    /**
     * Disables the orientation monitor first. A null videoConfig keeps the previous screen config,
     * while config must be non-null. Only an unsupported OS version is reported. The local stream
     * is rebuilt later, when the screen handler processes its messages.
     */
    @Override
    public void startScreenCapture(BRTCSendVideoConfig videoConfig, ScreenShareConfig config) {
        if (this.screenCapture == null) {
            return;
        }

        this.orientationMonitor.disable();
        if (videoConfig != null) {
            this.screenVideoConfig = videoConfig;
        }

        if (config.floatingView != null) {
            this.screenCapture.setFloatingView(config.floatingView);
        }

        BRTCScreenCapture.SCREEN_SHARE_ERROR_CODE errCode = this.screenCapture.startCapture();
        if (BRTCScreenCapture.SCREEN_SHARE_ERROR_CODE.NO_ERROR != errCode) {
            if (errCode == BRTCScreenCapture.SCREEN_SHARE_ERROR_CODE.OS_VERSION_UNSUPPORT) {
                reportErrorCode(-1309);
            }
        }
    }

    /**
     * Passing the current config object does nothing. On the work thread the config is stored; if
     * a stream exists, it is unpublished, released, rebuilt with the new config and published
     * again. Without a stream, the config is used at the next creation.
     */
    @Override
    public void updateVideoConfig(BRTCSendVideoConfig videoConfig) {
        if (this.workHandler == null) {
            return;
        }

        if (this.cameraVideoConfig == videoConfig) {
            return;
        }

        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraVideoConfig = videoConfig;
                int with = videoConfig.resolution.width;
                int height = videoConfig.resolution.height;
                if (localStream == null || localStream.getStream() == null) {
                    return;
                }
                releaseLocalStream(true);
                if (createLocalStream(getVideoCapturer())) {
                    VloudStream vloudStream = localStream.getStream();
                    vloudClient.addStream(vloudStream);
                    vloudStream.publish();
                } else {
                    LogUtil.e("BRTC-Impl", "Failed to create local video stream");
                }
            }
        });
    }

    /**
     * Notifies the callback right after pausing the helper.
     */
    @Override
    public void pauseScreenCapture() {
        if (!this.screenCapture.isScreenSharing() || this.screenCapture == null) {
            return;
        }

        this.screenCapture.pause();
        this.callback.onScreenCapturePaused();
    }

    @Override
    public void resumeScreenCapture() {
        if (!this.screenCapture.isScreenSharing() || this.screenCapture == null) {
            return;
        }

        this.screenCapture.resume();
        this.callback.onScreenCaptureResumed();
    }

    /**
     * Stops and releases the helper; the orientation monitor stays disabled until startPreview
     * enables it.
     */
    @Override
    public void stopScreenCapture() {
        if (this.screenCapture == null) {
            return;
        }

        this.screenCapture.stopCapture();
        this.screenCapture.release();
    }

    /**
     * The rotation is applied and remembered only when a local holder exists when the task runs.
     */
    @Override
    public void setLocalVideoRotation(int rotation) {
        if (this.workHandler == null) {
            return;
        }

        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (localStream != null) {
                    localStream.setRotation(rotation);
                    localRotation = rotation;
                }
            }
        });
    }

    /**
     * The mode is kept only while a local view exists; otherwise the call has no effect.
     */
    public void setLocalMirror(IntValue mirrorMode) {
        if (localView != null) {
            this.localMirrorMode = mirrorMode;
            updateMirror();
        }
    }

    /**
     * Like setLocalVideoRotation, the fill mode is applied and remembered only when a local holder
     * exists.
     */
    @Override
    public void setLocalFillMode(BRTCDef.BRTCVideoFillMode fillMode) {
        if (this.workHandler == null) {
            return;
        }

        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (localStream != null) {
                    localStream.setFillMode(fillMode);
                    BoomRTC.this.fillMode = fillMode;
                }
            }
        });
    }

    @Override
    public void setRemoteFillMode(String s, BRTCDef.BRTCVideoFillMode fillMode) {
        if (this.workHandler == null) {
            return;
        }

        final int uid = getRemoteIntId(s);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                StreamHolder remoteStream = getRemoteStream(uid);
                if (remoteStream == null)
                    return;
                remoteStream.setFillMode(fillMode);
            }
        });
    }

    /**
     * Uses the slots recorded by setRemoteView; unknown users and empty slots are skipped. Enable
     * mirrors horizontally, any other type turns mirroring off, and vertical mirroring is always
     * off.
     */
    @Override
    public void setRemoteMirror(String userId, BRTCDef.BRTCVideoStreamType renderstreamType, BRTCDef.BRTCVideoMirrorType mirrorType) {
        if (remoteViews.containsKey(userId)) {
            boolean mirror = true;
            BRTCVideoView[] remoteViewArr = remoteViews.get(userId);
            BRTCVideoView remoteUserView;
            if (renderstreamType == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeBig) {
                remoteUserView = remoteViewArr[0];
            } else if (renderstreamType == BRTCDef.BRTCVideoStreamType.BRTCVideoStreamTypeSub) {
                remoteUserView = remoteViewArr[1];
            } else {
                remoteUserView = null;
            }
            if (remoteUserView != null) {
                if (mirrorType != BRTCDef.BRTCVideoMirrorType.BRTCVideoMirrorTypeEnable) {
                    mirror = false;
                }
                remoteUserView.setMirror(mirror, false);
            }
        }
    }

    /**
     * Work moves across threads in three steps. The caller's thread sets facing, view, monitor and
     * mirror. callbackHandler builds the renderer. workHandler creates the stream, starts preview
     * and attaches a sink that reports the first frame with stream type 0. Before enterRoom there
     * is no holder, so preview does not start. Previewing does not publish; an unmute does.
     */
    @Override
    public void startPreview(boolean frontCamera, BRTCVideoView view) {
        if (!(view instanceof BRTCAdaptCanvas)) {
            LogUtil.e("BRTC-Impl", "Wrong canvas type, should be BRTCAdaptCanvas");
            return;
        }

        this.cameraFacing = frontCamera ? CameraFacing.FRONT : CameraFacing.BACK;
        this.localView = view;
        this.orientationMonitor.enable();
        updateMirror();
        Handler handler = this.callbackHandler;
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                setupCanvas(view);
                if (workHandler == null) {
                    return;
                }
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!createLocalStream(getVideoCapturer())) {
                            LogUtil.e("BRTC-Impl", "Failed to create local stream, cannot start preview");
                            return;
                        }
                        try {
                            localStream.getStream().preview();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        final String uid = String.valueOf(userIdentity.getUid());
                        localStream.attachRenderer(((BRTCAdaptCanvas) view).getRenderer(), new FrameSizeSink(new FrameSizeCallback() {
                            @Override
                            public void onFrameSize(int width, int height) {
                                callback.onFirstVideoFrame(uid, 0, width, height);
                            }
                        }));
                    }
                });
            }
        });
    }

    /**
     * Runs on the caller's thread. It stops previewing, detaches the renderer, stops the camera
     * and drops the enumerator, so the next getVideoCapturer opens a camera with the current
     * facing. If stopCapture throws, the capturer reference is kept.
     */
    @Override
    public void stopPreview() {
        this.orientationMonitor.disable();
        try {
            if (this.localStream == null) {
                return;
            }
            VloudStream stream = this.localStream.getStream();
            if (stream != null) {
                stream.unPreview();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        this.localStream.attachRenderer(null, null);
        VideoCapturer capturer = this.cameraCapturer;
        if (capturer != null) {
            try {
                capturer.stopCapture();
                this.cameraCapturer = null;
            } catch (Exception e) {
            }
        }
        this.cameraEnumerator = null;
    }

    /**
     * The teardown posted to workHandler stops the sniffer, destroys the client, uninitializes the
     * globals, and empties and nulls remoteStreams and callback. The stats task is removed right
     * after posting, the screen thread quits once queued messages are handled, and then the base
     * class is destroyed.
     */
    @Override
    public void destroy() {
        LogUtil.i("BRTC-Impl", "destroy");
        if (this.workThread != null) {
            Handler handler = this.workHandler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sniffer != null) {
                            sniffer.Stop();
                            LogUtil.i("BRTC-Impl", "VloudSniffer stopped");
                        }
                        if (vloudClient != null) {
                            VloudClient.destroy(vloudClient);
                            vloudClient = null;
                            LogUtil.i("BRTC-Impl", "VloudClient destroy finished");
                        }
                        VloudClient.uninitGlobals();
                        remoteStreams.clear();
                        remoteStreams = null;
                        callback = null;
                    }
                });
                this.workHandler.removeCallbacks(this.statsTask);
            }
        }
        if (this.screenThread != null) {
            this.screenThread.quitSafely();
        }
        super.destroy();
    }

    /**
     * toString returns the type name used in log lines.
     */
    public enum CameraFacing {
        FRONT(0, "FRONT"),
        BACK(1, "BACK");

        private int id;
        private String type;

        CameraFacing(int id, String type) {
            this.id = id;
            this.type = type;
        }

        @Override
        public String toString() {
            return this.type;
        }
    }

    /**
     * Rendered remote view pair list
     */
    private HashMap<String, BRTCVideoView[]> remoteViews = new HashMap<>();

    /**
     * adjustCameraSize may resize it in place, and updateVideoConfig replaces it.
     */
    private BRTCSendVideoConfig cameraVideoConfig = new BRTCSendVideoConfig();

    private BRTCSendVideoConfig screenVideoConfig = new BRTCSendVideoConfig();

    private BRTCSendAudioConfig audioConfig = new BRTCSendAudioConfig();
    private BRTCSendVideoConfig.VideoCodec videoCodec = BRTCSendVideoConfig.VideoCodec.H264;

    /**
     * Config of the optional auxiliary layer; null means buildStreamConfig adds a single layer.
     */
    private BRTCSendVideoConfig publishVideoConfig;

    private int videoBitrate;
    private int defaultVideoBitrate = 6000;

    /**
     * Null by default, which subscribeStream treats as SUB.
     */
    private BRTCDef.BRTCVideoStreamType videoStreamType;

    private BRTCVideoView localView;
    private String roomToken;
    private String roomId;
    private String callId;
    private JoinConfig joinConfig;

    /**
     * Local state saved by OnRoomError and read by onRoomJoined to restore mute flags and preview.
     */
    private StreamState oldLocalStreamState;

    /**
     * Desktop/Game capture object
     */
    private BRTCScreenCapture screenCapture;

    /**
     * Thread to setup screen capture
     */
    private HandlerThread screenThread;
    private Handler screenHandler;

    /**
     * OpenGL video filter
     * 视频滤镜
     */
    private RtcListener.VideoProcessListener videoProcessor;

    private VloudSniffer sniffer;

    private BRTCDef.BRTCVideoFillMode fillMode;

    private int localRotation;
    private boolean nativeLogEnabled = true;

    private VloudClient vloudClient;
    /**
     * Wrapped listener; it stays null until setFrameProcessor and is set to null by destroy.
     */
    MainThreadEventHandler callback;
    private CameraEnumerator cameraEnumerator;
    private CameraVideoCapturer cameraCapturer;
    private ScreenCapturerAndroid screenCapturer;
    private AudioModeManger audioModeManager;

    private OrientationMonitor orientationMonitor;

    /**
     * remoteLock guards only the lookup in getRemoteStream; statsLock guards the stats cache.
     */
    private final Object remoteLock = new Object();
    private final Object statsLock = new Object();

    private String appComments;

    private boolean inRoom = false;

    private BRTCDef.BRTCVideoQosPreference qosPreference = BRTCDef.BRTCVideoQosPreference.BRTCVideoQosPreferenceClear;
    private BRTCDef.BRTCLogLevel logLevel = BRTCDef.BRTCLogLevel.BRTCLogLevelNone;

    /**
     * 0 means the schedule has no anchor yet; postStatistics sets it on its first run and then
     * advances it by the interval.
     */
    private long lastStatsTime = 0;

    /**
     * Keyed by integer uid. The State maps hold the last requested per-user mutes, and the Sent
     * maps the last values recorded after a change.
     */
    private Map<Integer, Boolean> remoteVideoMuteState = new HashMap<>();
    private Map<Integer, Boolean> remoteAudioMuteState = new HashMap<>();
    private Map<Integer, Boolean> remoteVideoMuteSent = new HashMap<>();
    private Map<Integer, Boolean> remoteAudioMuteSent = new HashMap<>();

    /**
     * Written last by the local mute tasks, and only when a local holder exists.
     */
    private boolean localVideoMuted = true;
    private boolean localAudioMuted = true;

    private CameraFacing cameraFacing = CameraFacing.FRONT;

    /**
     * Filled per selected device in createCameraCapturer, then deduplicated and sorted by area.
     */
    private Vector<CameraEnumerationAndroid.CaptureFormat> captureFormats = new Vector<CameraEnumerationAndroid.CaptureFormat>();
    private List<Size> cameraSizes = new ArrayList<>();

    /**
     * Level state per integer uid, written by every audio sink and read by the local sink when it
     * builds a report.
     */
    private ConcurrentHashMap<Integer, AudioLevelCalc.VolumeState> volumeMap = new ConcurrentHashMap<>();

    /*
       stats cache report to callback
       */
    private RtcStats stats =new RtcStats();

    private boolean statsLogEnabled;

    private BRTCDef.BRTCAudioQuality audioQuality = BRTCDef.BRTCAudioQuality.BRTCAudioQualityDefault;


    /**
     * Native log tags starting with any of these prefixes are dropped after the level check.
     */
    private final String[] ignoredNativeLogPrefixes = new String[] {
            "turn_port", // turn port log
            "p2p_transport", // p2p transport log
            "dtls_srtp_transport",
            "channel",
            "basic_port_allocator",
            "acm_receiver",
            "remote_ntp_time_estimator",
            "audio_device_buffer",
            "video_render_frames"
    };

    /*
    Current video rotation
     */
    private BRTCDef.BRTCVideoRotation videoRotation = BRTCDef.BRTCVideoRotation.BRTCVideoRotation_0;

    /*
    Video mute config
     */
    private Bitmap muteBitmap = null;
    /**
     * Passed together with muteBitmap to setVideoMuteImage on each new local stream.
     */
    private int muteFrameRate = 5;

    /*
    G-sensor mode; when disabled, the video rotation does not follow
    the device orientation
     */
    private BRTCDef.BRTCGSensorMode gSensorMode = BRTCDef.BRTCGSensorMode.BRTC_GSENSOR_MODE_DISABLE;

    private IntValue localMirrorMode = null;
    /**
     * Set through the enc_mirror extParam and applied at each publish.
     */
    private VloudStream.EncMirrorMode encoderMirrorMode = VloudStream.EncMirrorMode.NO_MIRROR;

    /**
     * Step of the fixed stats schedule in postStatistics, in milliseconds.
     */
    private static final int kStatsReportIntervalMs = 2000;

    interface FrameSizeCallback {
        void onFrameSize(int width, int height);
    }

    /**
     * Reports the first frame's rotated size once and ignores later frames. Each attach creates a
     * new sink, so attaching a renderer again reports again.
     */
    static class FrameSizeSink implements VideoSink {
        private FrameSizeCallback callback;
        private boolean firstFrameDone;

        FrameSizeSink(FrameSizeCallback callback) {
            this.callback = callback;
            this.firstFrameDone = false;
        }

        @Override
        public void onFrame(VideoFrame videoFrame) {
            // The flag is set after the first call, so onFrameSize fires at most once per sink.
            if (!this.firstFrameDone) {
                this.callback.onFrameSize(videoFrame.getRotatedWidth(),videoFrame.getRotatedHeight());
            }

            this.firstFrameDone = true;
        }
    }
}
