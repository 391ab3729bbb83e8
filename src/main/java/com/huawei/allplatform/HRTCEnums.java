package com.huawei.allplatform;

/**
 * Holder for the SDK's enum types. Constants without an explicit code are known only by their
 * position, and HRTCPlatFormAndroid turns ints into constants by ordinal. Add new constants at the
 * end instead of inserting or reordering them.
 */
public class HRTCEnums {
    public enum HRTCLocalAudioStreamState {

        /**
         * Stop the locally collected state.
         */
        HRTC_LOCAL_AUDIO_STATE_STOPPED,

        /**
         * Local acquisition status.
         */
        HRTC_LOCAL_AUDIO_STATE_RECORDING,

        /**
         * Local collection fails.
         */
        HRTC_LOCAL_AUDIO_STATE_FAILED;
    }

    public enum HRTCLocalAudioStreamStateReason {

        HRTC_LOCAL_AUDIO_REASON_ERROR_OK,

        HRTC_LOCAL_AUDIO_REASON_ERROR_FAILURE,

        HRTC_LOCAL_AUDIO_REASON_ERROR_RECORD_FAILURE,

        HRTC_LOCAL_AUDIO_REASON_ERROR_STOP_FAILURE,

        HRTC_LOCAL_AUDIO_REASON_ERROR_ACCESS_DENIED,

        HRTC_LOCAL_AUDIO_REASON_ERROR_ON_EXCLUSIVE_MODE,

        HRTC_LOCAL_AUDIO_REASON_ERROR_ENDPOINT_CREATE_FAILED,

        HRTC_LOCAL_AUDIO_REASON_ERROR_MMSYSERR_INVALPARAM,

        HRTC_LOCAL_AUDIO_REASON_ERROR_MMSYSERR_NODRIVER,

        HRTC_LOCAL_AUDIO_REASON_ERROR_AUDIO_SERVER_NOT_RUNNING,

        HRTC_LOCAL_AUDIO_REASON_ERROR_NO_DEVICE,

        HRTC_LOCAL_AUDIO_REASON_ERROR_RESTART_FAILED;
    }

    public enum HRTCRemoteAudioStreamState {

        /**
         * Remote stream is stopped.
         */
        HRTC_REMOTE_AUDIO_STATE_STOPPED,

        /**
         * Remote has started sending audio stream, waiting to be received.
         */
        HRTC_REMOTE_AUDIO_STATE_STARTING;
    }

    public enum HRTCRemoteAudioStreamStateReason {

        /**
         * Remote user offline, it leave room.
         */
        HRTC_REMOTE_AUDIO_REASON_REMOTE_OFFLINE,

        /**
         * Remote user mute microphone.
         */
        HRTC_REMOTE_AUDIO_REASON_REMOTE_MUTED,

        /**
         * Remote user unmute microphone.
         */
        HRTC_REMOTE_AUDIO_REASON_REMOTE_UNMUTED;
    }

    public enum HRTCRemoteVideoStreamState {

        /**
         * Remote stream is stopped.
         */
        HRTC_REMOTE_VIDEO_STATE_STOPPED,

        /**
         * Remote has started sending video stream, waiting to be received.
         */
        HRTC_REMOTE_VIDEO_STATE_STARTING;
    }

    /**
     * Ordinals 0 to 2 match HRTCRemoteAudioStreamStateReason (offline, muted, unmuted).
     * LOCAL_MUTED (3) and LOCAL_UNMUTED (4) have no audio counterpart.
     */
    public enum HRTCRemoteVideoStreamStateReason {

        /**
         * Remote user offline, it leave room.
         */
        HRTC_REMOTE_VIDEO_REASON_REMOTE_OFFLINE,

        /**
         * Remote user mute camera.
         */
        HRTC_REMOTE_VIDEO_REASON_REMOTE_MUTED,

        /**
         * Remote user unmute camera.
         */
        HRTC_REMOTE_VIDEO_REASON_REMOTE_UNMUTED,

        /**
         * Local user mute the video from a specified user.
         */
        HRTC_REMOTE_VIDEO_REASON_LOCAL_MUTED,

        /**
         * Local user unmute the video from a specified user.
         */
        HRTC_REMOTE_VIDEO_REASON_LOCAL_UNMUTED;
    }

    public enum HRTCLocalVideoStreamState {

        /**
         * Stop the locally collected state.
         */
        HRTC_LOCAL_VIDEO_STATE_STOPPED,

        /**
         * Local acquisition status.
         */
        HRTC_LOCAL_VIDEO_STATE_CAPTURING,

        /**
         * Local collection fails.
         */
        HRTC_LOCAL_VIDEO_STATE_FAILED;
    }

    /**
     * The first four constants line up by ordinal with HRTCLocalAudioStreamStateReason: OK 0,
     * FAILURE 1, capture or record failure 2, stop failure 3. From ordinal 4 on, the two lists
     * name different causes, so an audio reason number cannot be read as a video one.
     */
    public enum HRTCLocalVideoStreamStateReason {

        /**
         * it's ok.
         */
        HRTC_LOCAL_VIDEO_REASON_ERROR_OK,

        /**
         * it's failure.
         */
        HRTC_LOCAL_VIDEO_REASON_ERROR_FAILURE,

        /**
         * local video capture fail, camera open failure，etc.
         */
        HRTC_LOCAL_VIDEO_REASON_ERROR_CAPTURE_FAILURE,

        /**
         * these three state should not occur.
         */
        HRTC_LOCAL_VIDEO_REASON_ERROR_STOP_FAILURE,

        HRTC_LOCAL_VIDEO_REASON_ERROR_CAPTURE_DEVICE_NO_PERMISSION,

        HRTC_LOCAL_VIDEO_REASON_ERROR_CAPTURE_DEVICE_BUSY,

        HRTC_LOCAL_VIDEO_REASON_ERROR_CAPTURE_APP_IN_BACKGROUND,

        HRTC_LOCAL_VIDEO_REASON_ERROR_CAPTURE_OPEN_CAMERA_FAILED,

        HRTC_LOCAL_VIDEO_REASON_ERROR_CAPTURE_MULTIPLE_FOREGROUND_APP,

        HRTC_LOCAL_VIDEO_REASON_ERROR_CAPTURE_DEVICE_DISCONNECTED;
    }

    /**
     * REAR is ordinal 0 and FRONT ordinal 1, matching the numbering stated for defaultCameraIndex
     * in HRTCPlatFormAndroid.
     */
    public enum HRTCCameraDirection {

        HRTC_CAMERA_REAR,

        HRTC_CAMERA_FRONT;


    }


    public enum HRTCVideoMirrorType {

        HRTC_VIDEO_MIRROR_TYPE_AUTO,

        HRTC_VIDEO_MIRROR_TYPE_ENABLE,

        HRTC_VIDEO_MIRROR_TYPE_DISABLE;


    }

    public enum HRTCNetworkTestState {
        HRTC_NETWORK_TEST_OK,
        HRTC_NETWORK_TEST_FAIL,
    }

    /**
     * UNKNOWN takes ordinal 0, and the known levels then run from best (1) to worst (5). A larger
     * ordinal means worse quality only above 0, so comparisons must treat UNKNOWN separately.
     */
    public enum HRTCNetworkQualityLevel {

        /**
         * Unknown.
         */
        HRTC_NETWORK_QUALITY_UNKNOWN,

        /**
         * Very good.
         */
        HRTC_NETWORK_QUALITY_EXCELLENT,

        /**
         * Good.
         */
        HRTC_NETWORK_QUALITY_GOOD,

        /**
         * Poor.
         */
        HRTC_NETWORK_QUALITY_POOR,

        /**
         * Bad.
         */
        HRTC_NETWORK_QUALITY_BAD,

        /**
         * Very bad.
         */
        HRTC_NETWORK_QUALITY_VBAD,
    }

    /**
     * Only for video.
     */
    public enum HRTCVideoEncodeResolutionMode {

        /**
         * Use resolution segments
         */
        HRTC_VIDEO_ENCODE_RESOLUTION_MODE_NONE,

        /**
         * Fixed scaling, ignoring the original ratio, according to wxh which is setting from sdk.
         */
        HRTC_VIDEO_ENCODE_RESOLUTION_MODE_CONST_RATIO,
    }

    /**
     * TOP_THREE is the fixed case N = 3 of TOPN_OF_ALL. These constants use the RTC_ prefix, not
     * HRTC_.
     */
    public enum HRTCRemoteAudioMode {

        /**
         * In the room, according to the audio level that is bigger in a room, choose the N highest audio for consumation.
         */
        RTC_REMOTE_AUDIO_TOPN_OF_ALL,

        /**
         * The subscribed audio is consumed by the subscription callback API(RTCEngine.SubscribeRemoteStream).
         */
        RTC_REMOTE_AUDIO_SUBSCRIBED,

        /**
         * In the room, according to the audio level that is bigger in a room, choose three highest audio for consumation.
         */
        RTC_REMOTE_AUDIO_TOP_THREE,
    }

    public enum HRTCMediaConnStateTypes {
        // Connected
        HRTC_MEDIA_CONN_CONNECTED,
        // Failed
        HRTC_MEDIA_CONN_FAILED,
    }

    public enum HRTCMediaConnChangeReason {
        HRTC_MEDIA_CONN_CHANGED_CONNECTED,
        HRTC_MEDIA_CONN_CHANGED_NAT_FAILED,
    }

    public enum HRTCAudioFileState {
        //audio file callback
        /**
         *open file success.
         */
        HRTC_AUDIO_FILE_OPEN_COMPLETED,

        /**
         * opening file.
         */
        HRTC_AUDIO_FILE_OPENING,
        /**
         * audio file idle state.
         */
        HRTC_AUDIO_FILE_IDLE,
        /**
         * audio file playing state.
         */
        HRTC_AUDIO_FILE_PLAYING,
        /**
         * audio file playing completed state.
         */
        HRTC_AUDIO_FILE_PLAY_COMPLETED,
        /**
         * audio file pause state.
         */
        HRTC_AUDIO_FILE_PAUSED,
        /**
         * audio file stopped state.
         */
        HRTC_AUDIO_FILE_STOPPED,
        /**
         * audio file failed state.
         */
        HRTC_AUDIO_FILE_FAILED,
        /**
         * audio file position update state callback.
         */
        HRTC_AUDIO_FILE_POSITION_UPDATE,
        /**
         *  audio file state unknown.
         */
        HRTC_AUDIO_FILE_STATE_UNKNOWN,
    }

    public enum HRTCAudioFileReason {
        //audio file callback
        HRTC_AUDIO_FILE_REASON_NONE,
        HRTC_AUDIO_FILE_REASON_URL_NOT_FOUND,
        HRTC_AUDIO_FILE_REASON_CODEC_NOT_SUPPORTED,
        HRTC_AUDIO_FILE_REASON_INVALID_ARGUMENTS,
        HRTC_AUDIO_FILE_REASON_SRC_BUFFER_UNDERFLOW,
        HRTC_AUDIO_FILE_REASON_INTERNAL,
        HRTC_AUDIO_FILE_REASON_INVALID_STATE,
        HRTC_AUDIO_FILE_REASON_NO_RESOURCE,
        HRTC_AUDIO_FILE_REASON_OBJ_NOT_INITIALIZED,
        HRTC_AUDIO_FILE_REASON_INVALID_CONNECTION_STATE,
        HRTC_AUDIO_FILE_REASON_UNKNOWN_STREAM_TYPE,
        HRTC_AUDIO_FILE_REASON_VIDEO_RENDER_FAILED,
        HRTC_AUDIO_FILE_REASON_INVALID_MEDIA_SOURCE,
        HRTC_AUDIO_FILE_REASON_UNKNOWN,
    }

    /**
     * Single-constant enum, so 0 is its only valid ordinal. HRTCAudioOperateMode and
     * HRTCAudioFrameType below have the same shape.
     */
    public enum HRTCAudioQualityLevel {
        HRTC_AUDIO_QUALITY_LEVEL_DEFAULT,
    }

    public enum HRTCAudioOperateMode {
        HRTC_AUDIO_OPERATE_READ_AND_WRITE,
    }

    public enum HRTCAudioSceneType {
        HRTC_AUDIO_SCENE_DEFAULT,
        HRTC_AUDIO_SCENE_MUSIC,
    }

    public enum HRTCAreaCode{
        HRTC_AREA_CODE_GLOB,
        HRTC_AREA_CODE_CN,
        HRTC_AREA_CODE_NA,
        HRTC_AREA_CODE_SA,
        HRTC_AREA_CODE_EU,
        HRTC_AREA_CODE_SEA,
        HRTC_AREA_CODE_AF,
        HRTC_AREA_CODE_AS,
    }

    public enum HRTCMediaDirection {
        /**
         * local .
         */
        HRTC_MEDIA_LOCAL,

        /**
         * remote.
         */
        HRTC_MEDIA_REMOTE,
    }

    /**
     * Several reasons here mirror HRTCConnChangeReason, but the two enums number them differently.
     * KICKED_OFF is ordinal 5 here and 17 there, so map between them by name, never by ordinal.
     */
    public enum HRTCLeaveReason {
        HRTC_LEAVE_REASON_USER_LEAVE_ROOM,
        HRTC_LEAVE_REASON_SERVER_ERROR,
        HRTC_LEAVE_REASON_BREAKDOWN,
        HRTC_LEAVE_REASON_SERVICE_UNREACHABLE,
        HRTC_LEAVE_REASON_INTERNAL_ERROR,
        HRTC_LEAVE_REASON_KICKED_OFF,
        HRTC_LEAVE_REASON_SIGNATURE_EXPIRED,
        HRTC_LEAVE_REASON_RECONNECT_FAILED,
        HRTC_LEAVE_REASON_NETWOKT_TEST,
        HRTC_LEAVE_REASON_USER_REMOVED,
        HRTC_LEAVE_REASON_ROOM_DISMISSED,
        HRTC_LEAVE_REASON_REGION_NOT_COVERED,
    }

    /**
     * Each constant carries an explicit code that does not depend on its position. Use
     * getNumVal(), not ordinal(), wherever the code is expected: RGBA is ordinal 1 but code 0x03,
     * and IMAGE_FORMAT_2D is ordinal 2 but code 0x05.
     */
    public enum HRTCVideoFrameFormat {
        // No cost, full quality
        HRTC_VIDEO_FRAME_FORMAT_YUV420P(0x00),
        HRTC_VIDEO_FRAME_FORMAT_RGBA(0x03),
        HRTC_VIDEO_IMAGE_FORMAT_2D(0x05);
        /**
         * Assigned only by the constructor, so each constant's code is fixed once the class loads.
         */
        private int numVal;
        HRTCVideoFrameFormat(int numVal) {
            this.numVal = numVal;
        }

        public int getNumVal() {
            return numVal;
        }

    }

    /**
     * The ordinal times 90 gives the clockwise angle; for example, HRTC_ROTATION_TYPE_270 is
     * ordinal 3, and 3 x 90 = 270. Keep this order wherever that relation is used.
     */
    public enum HRTCRotationType {
        // No rotation
        HRTC_ROTATION_TYPE_0,
        // 90 degree clockwise
        HRTC_ROTATION_TYPE_90,
        // 180 degree clockwise
        HRTC_ROTATION_TYPE_180,
        // 270 degree clockwise
        HRTC_ROTATION_TYPE_270,
    }

    public enum HRTCVideoStreamType {
        // Large stream, high resolution, high streams
        HRTC_VIDEO_STREAM_TYPE_BIG,
        // Small stream, low resolution, low streams
        HRTC_VIDEO_STREAM_TYPE_SMALL,
    }

    public enum HRTCVideoDisplayMode {
        // In layout, when the aspect ratio of desired is different from the aspect ratio of current ,the scaler mode
        // would fit this layout's aspect ratio with fixing the aspect ratio of renderer
        HRTC_VIDEO_DISPLAY_MODE_FIT,
        // In layout, when the aspect ratio of desired is different from the aspect ratio of current ,the scaler mode
        // would fill this layout with changing the aspect ratio of renderer
        HRTC_VIDEO_DISPLAY_MODE_HIDDEN,
        // In layout, when the aspect ratio of desired is different from the aspect ratio of current ,the scaler mode
        // does not fill the whole renderer(layout) for keeping the aspect ratio of renderer
        HRTC_VIDEO_DISPLAY_MODE_FILL,
        // In layout, when the aspect ratio of desired is different from the aspect ratio of current ,the scaler mode
        // adaptively switching layout's mode for keeping the content of screen sharing fully displayed.
        HRTC_VIDEO_DISPLAY_MODE_ADAPT,
    }

    /**
     * Ordinals rise with resolution as listed, from LD at 0 with 320 x 240 up to THD at 4 with
     * 2560 x 1920. A higher ordinal means a larger frame.
     */
    public enum HRTCStreamType {
        // Resolution of 320 x 240
        HRTC_STREAM_TYPE_LD,

        // Resolution of 640 x 480
        HRTC_STREAM_TYPE_SD,

        // Resolution of 1280 x 720
        HRTC_STREAM_TYPE_HD,

        // Resolution of 1920 x 1080
        HRTC_STREAM_TYPE_FHD,

        // Resolution of 2560 x 1920
        HRTC_STREAM_TYPE_THD,
    }

    public enum HRTCConnChangeReason {
        // Connecting
        HRTC_CONN_CHANGED_CONNECTING,

        // Join room successfully.
        HRTC_CONN_CHANGED_JOIN_SUCCESS,

        // Reconnecting
        HRTC_CONN_CHANGED_RECONNECTING,

        // Reconnect successfully.
        HRTC_CONN_CHANGED_RECONNECT_SUCCESS,

        // Join room failed.
        HRTC_CONN_CHANGED_JOIN_FAILED,

        // Reconnect failed.
        HRTC_CONN_CHANGED_RECONNCET_FAILED,

        //Connection interrupt
        HRTC_CONN_CHANGED_INTERRUPTED,

        // The heartbeat interrupt exceeds 20 seconds, and the SDK will actively exit the room
        HRTC_CONN_CHANGED_KEEP_ALIVE_TIMEOUT,

        // leave room.
        HRTC_CONN_CHANGED_LEAVE_ROOM,

        // Server busy. Receives 500 (Internal Server Error).
        HRTC_CONN_CHANGED_JOIN_ROOM_SERVER_ERROR,

        // Signal, media converging platform regression.
        HRTC_CONN_CHANGED_SFU_BREAKDOWN,

        // An authentication failure occurs. Receive 3xx.
        HRTC_CONN_CHANGED_JOIN_ROOM_AUTH_FAILED,

        // The authentication fails and receives 401/407. A retry is required.
        HRTC_CONN_CHANGED_JOIN_ROOM_AUTH_RETRY,

        //  Re-sync.
        HRTC_CONN_CHANGED_JOIN_ROOM_AUTH_CLOCK_SYNC,

        // Incorrect URL.
        HRTC_CONN_CHANGED_JOIN_ROOM_URL_NOT_RIGHT,

        // The service is unreachable.
        HRTC_CONN_CHANGED_JOIN_ROOM_SERVICE_UNREACHABLE,

        // Internal error, code of 503/504/599.
        HRTC_CONN_CHANGED_INTERNAL_ERROR,

        // kicked off.
        HRTC_CONN_CHANGED_KICKED_OFF,

        // Long-term signature expires, invitational signature expires.
        HRTC_CONN_CHANGED_SIGNATURE_EXPIRED,

        //Removed from the conversation
        HRTC_CONN_CHANGED_USER_REMOVED,

        //Conference Termination
        HRTC_CONN_CHANGED_ROOM_DISMISSED,

        //the user is not in scope
        HRTC_CONN_CHANGED_REGION_NOT_COVERED,
    }

    /**
     * HRTCPlatFormAndroid.setLayoutDirect turns an int into a constant through values()[direct],
     * so 0 is portrait, 1 landscape, 2 sensor landscape and 3 sensor. Reordering changes what
     * callers select, and any int outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public enum HRTCOrientationMode{
        HRTC_ORIENTATION_MODE_PORTRAIT,
        HRTC_ORIENTATION_MODE_LANDSCAPE,
        HRTC_ORIENTATION_MODE_SENSOR_LANDSCAPE,
        HRTC_ORIENTATION_MODE_SENSOR,
    }

    public enum HRTCAudioRoute{
        HRTC_AUDIO_ROUTE_SPEAKER,
        HRTC_AUDIO_ROUTE_BLUETOOTH,
        HRTC_AUDIO_ROUTE_RECEIVER,
        HRTC_AUDIO_ROUTE_HEADSET,
    }

    public enum HRTCAudioFrameType{
        HRTC_AUDIO_FRAME_TYPE_PCM16,
    }

    /**
     * HRTCPlatFormAndroid.setSpeakerModel compares its int with
     * HRTC_SPEAKER_MODE_SPEAKER.ordinal(), and setDefaultSpeakerModel indexes values() with it.
     * EARPIECE must therefore stay at 0 and SPEAKER at 1.
     */
    public enum HRTCSpeakerModel {
        HRTC_SPEAKER_MODE_EARPIECE,//earpiece mode
        HRTC_SPEAKER_MODE_SPEAKER,//speaker mode
    }

    /**
     * Shares names with HRTCMediaConnStateTypes but not positions. HRTC_CONN_CONNECTED is ordinal
     * 2 while HRTC_MEDIA_CONN_CONNECTED is 0, and HRTC_CONN_FAILED is 4 against 1, so keep the two
     * apart when converting from ints.
     */
    public enum HRTCConnStateTypes {
        // Disconnected
        HRTC_CONN_DISCONNECTED,

        // Connecting
        HRTC_CONN_CONNECTING,

        // Connected
        HRTC_CONN_CONNECTED,

        // On reconnecting
        HRTC_CONN_RECONNETING,

        // Failed
        HRTC_CONN_FAILED,
    }


    public enum HRTCMediaType {
        HRTC_MEDIA_TYPE_AUDIO ,
        HRTC_MEDIA_TYPE_VIDEO ,

    }


}
