/*
 * Groups the SDK's option and status enumerations as nested types of one holder class, covering
 * media type and direction, audio and video settings, local and remote stream states with their
 * reasons, connection and leave reasons, network quality, display, rotation, frame formats, audio
 * route, orientation and encryption. Apart from HRTCVideoFrameFormat, which pairs each constant
 * with its own integer, every enum here is defined only by its constant names and their
 * declaration order. The holder has no state or methods of its own, and callers reach the nested
 * types through it directly.
 */
package com.huawei.rtc.utils;

/**
 * Serves only as a namespace; nested enums are implicitly static, so each is used as HRTCEnums.X
 * without ever creating an HRTCEnums instance.
 */
public class HRTCEnums {
    /**
     * Like every enum here without explicit values, ordinal() follows declaration order, so AUDIO
     * is 0 and VIDEO is 1; inserting or reordering constants shifts the ordinals of all those
     * after the change.
     */
    public enum HRTCMediaType {
        HRTC_MEDIA_TYPE_AUDIO,
        HRTC_MEDIA_TYPE_VIDEO
    }
    public enum HRTCMediaDirection {
        HRTC_MEDIA_LOCAL,
        HRTC_MEDIA_REMOTE
    }
    /**
     * Holds a single constant, so values() has length 1 and a switch over this type has only one
     * case to handle.
     */
    public enum HRTCAudioOperateMode {
        HRTC_AUDIO_OPERATE_READ_AND_WRITE
    }
    public enum HRTCAudioSceneType {
        HRTC_AUDIO_SCENE_DEFAULT,
        HRTC_AUDIO_SCENE_MUSIC
    }
    public enum HRTCAudioQualityLevel {
        HRTC_AUDIO_QUALITY_LEVEL_DEFAULT
    }
    /**
     * Declaration order fixes the ordinals: GLOB is 0, CN is 1 and AS is 7, so adding a region
     * anywhere but the end renumbers the regions after it.
     */
    public enum HRTCAreaCode {
        HRTC_AREA_CODE_GLOB,   /*<default, search around the world nodes */
        HRTC_AREA_CODE_CN,     /*<search node in the China */
        HRTC_AREA_CODE_NA,     /*<search node in the North America */
        HRTC_AREA_CODE_SA,     /*<search node in the South America */
        HRTC_AREA_CODE_EU,     /*<search node in the Europe aera */
        HRTC_AREA_CODE_SEA,    /*<search node in the South Eastern Asia area */
        HRTC_AREA_CODE_AF,     /*<search node in the Africa area */
        HRTC_AREA_CODE_AS      /*<search node in the Asia area */
    }

    /**
     * NONE comes first at ordinal 0 and UNKNOWN last at ordinal 13, so any reason inserted before
     * UNKNOWN moves its ordinal.
     */
    public enum HRTCAudioFileReason{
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
        HRTC_AUDIO_FILE_REASON_UNKNOWN
    }
    /**
     * Ten constants, OPEN_COMPLETED at ordinal 0 through STATE_UNKNOWN at ordinal 9, with
     * POSITION_UPDATE at 8.
     */
    public enum HRTCAudioFileState {
        HRTC_AUDIO_FILE_OPEN_COMPLETED,
        HRTC_AUDIO_FILE_OPENING,
        HRTC_AUDIO_FILE_IDLE,
        HRTC_AUDIO_FILE_PLAYING,
        HRTC_AUDIO_FILE_PLAY_COMPLETED,
        HRTC_AUDIO_FILE_PAUSED,
        HRTC_AUDIO_FILE_STOPPED,
        HRTC_AUDIO_FILE_FAILED,
        HRTC_AUDIO_FILE_POSITION_UPDATE,
        HRTC_AUDIO_FILE_STATE_UNKNOWN
    }
    public enum HRTCMediaConnChangeReason {
        HRTC_MEDIA_CONN_CHANGED_CONNECTED,
        HRTC_MEDIA_CONN_CHANGED_NAT_FAILED
    }
    public enum HRTCMediaConnStateTypes {
        HRTC_MEDIA_CONN_CONNECTED,
        HRTC_MEDIA_CONN_FAILED
    }
    public enum HRTCRemoteAudioMode{
        RTC_REMOTE_AUDIO_SUBSCRIBED,
        RTC_REMOTE_AUDIO_TOP_THREE
    }
    public enum HRTCVideoEncodeResolutionMode{
        HRTC_VIDEO_ENCODE_RESOLUTION_MODE_NONE,
        HRTC_VIDEO_ENCODE_RESOLUTION_MODE_CONST_RATIO
    }
    /**
     * Apart from UNKNOWN at ordinal 0, ordinals rise as quality falls, EXCELLENT 1 to VBAD 5, so a
     * test such as ordinal() >= BAD.ordinal() selects BAD and VBAD; UNKNOWN needs its own check,
     * since its 0 would otherwise rank above EXCELLENT.
     */
    public enum HRTCNetworkQualityLevel {
        HRTC_NETWORK_QUALITY_UNKNOWN,     // 当前网络质量未知。
        HRTC_NETWORK_QUALITY_EXCELLENT,   // 当前网络质量极好。用户常规使用意义上限得阈值。
        HRTC_NETWORK_QUALITY_GOOD,        // 当前网络质量较好。
        HRTC_NETWORK_QUALITY_POOR,        // 当前网络质量一般。
        HRTC_NETWORK_QUALITY_BAD,         // 当前网络质量较差。常规使用意义下限得阈值。 在应用使用中不推荐使用
        HRTC_NETWORK_QUALITY_VBAD,        // 当前网络质量非常差。 在该和网路网路环境下，SDK已经无法保证视频流的基本可用性。
    }
    public enum HRTCNetworkTestState {
        HRTC_NETWORK_TEST_OK,              //网路测试结果OK，主要包含（1）正常返回和（2）网路测试成功，但是服务器未返回。
        HRTC_NETWORK_TEST_FAIL             //网路测试结果FAIL，主要包含（1）网路测试异常通知异常(2)服务器返回异常，比如鉴权失败、服务不可达等
    }
    public enum HRTCVideoMirrorType{
        HRTC_VIDEO_MIRROR_TYPE_AUTO,
        HRTC_VIDEO_MIRROR_TYPE_ENABLE,
        HRTC_VIDEO_MIRROR_TYPE_DISABLE
    }
    public enum HRTCCameraDirection {
        HRTC_CAMERA_REAR,
        HRTC_CAMERA_FRONT
    }
    public enum HRTCLocalVideoStreamStateReason {
        HRTC_LOCAL_VIDEO_REASON_ERROR_OK,
        HRTC_LOCAL_VIDEO_REASON_ERROR_FAILURE,
        HRTC_LOCAL_VIDEO_REASON_ERROR_CAPTURE_FAILURE,
        HRTC_LOCAL_VIDEO_REASON_ERROR_STOP_FAILURE,
        HRTC_LOCAL_VIDEO_REASON_ERROR_CAPTURE_DEVICE_NO_PERMISSION,
        HRTC_LOCAL_VIDEO_REASON_ERROR_CAPTURE_DEVICE_BUSY,
        HRTC_LOCAL_VIDEO_REASON_ERROR_CAPTURE_APP_IN_BACKGROUND,
        HRTC_LOCAL_VIDEO_REASON_ERROR_CAPTURE_OPEN_CAMERA_FAILED,
        HRTC_LOCAL_VIDEO_REASON_ERROR_CAPTURE_MULTIPLE_FOREGROUND_APP,
        HRTC_LOCAL_VIDEO_REASON_ERROR_CAPTURE_DEVICE_DISCONNECTED,
    }
    public enum HRTCLocalVideoStreamState {
        HRTC_LOCAL_VIDEO_STATE_STOPPED,
        HRTC_LOCAL_VIDEO_STATE_CAPTURING,
        HRTC_LOCAL_VIDEO_STATE_FAILED,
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
        HRTC_LOCAL_AUDIO_REASON_ERROR_RESTART_FAILED
    }

    public enum HRTCLocalAudioStreamState {
        HRTC_LOCAL_AUDIO_STATE_STOPPED,
        HRTC_LOCAL_AUDIO_STATE_RECORDING,
        HRTC_LOCAL_AUDIO_STATE_FAILED
    }

    public enum HRTCRemoteVideoStreamStateReason {
        HRTC_REMOTE_VIDEO_REASON_REMOTE_OFFLINE,
        HRTC_REMOTE_VIDEO_REASON_REMOTE_MUTED,
        HRTC_REMOTE_VIDEO_REASON_REMOTE_UNMUTED,
        HRTC_REMOTE_VIDEO_REASON_LOCAL_MUTED,
        HRTC_REMOTE_VIDEO_REASON_LOCAL_UNMUTED
    }

    public enum HRTCRemoteVideoStreamState{
        HRTC_REMOTE_VIDEO_STATE_STOPPED,
        HRTC_REMOTE_VIDEO_STATE_STARTING
    }

    public enum HRTCRemoteAudioStreamStateReason{
        HRTC_REMOTE_AUDIO_REASON_REMOTE_OFFLINE,
        HRTC_REMOTE_AUDIO_REASON_REMOTE_MUTED,
        HRTC_REMOTE_AUDIO_REASON_REMOTE_UNMUTED
    }

    public enum HRTCRemoteAudioStreamState{
        HRTC_REMOTE_AUDIO_STATE_STOPPED,
        HRTC_REMOTE_AUDIO_STATE_STARTING
    }

    public enum HRTCLeaveReason{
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
        HRTC_LEAVE_REASON_REGION_NOT_COVERED
    }
    /**
     * Declaration order makes ordinal() times 90 equal the angle in each name, for example
     * TYPE_180 has ordinal 2 and 2 × 90 = 180.
     */
    public enum  HRTCRotationType {
        HRTC_ROTATION_TYPE_0,
        HRTC_ROTATION_TYPE_90,
        HRTC_ROTATION_TYPE_180,
        HRTC_ROTATION_TYPE_270
    }

    public enum  HRTCVideoImageBufferType {
        HRTC_VIDEO_IMAGE_BUFFER_BYTE_ARRAY,
        HRTC_VIDEO_IMAGE_BUFFER_TEXTURE
    }

    /**
     * Each constant carries an explicit integer independent of its ordinal: RGBA has ordinal 1 but
     * numVal 3, and IMAGE_FORMAT_2D has ordinal 2 but numVal 5, so getNumVal() and ordinal() give
     * different numbers for the same constant.
     */
    public enum HRTCVideoFrameFormat{
        HRTC_VIDEO_FRAME_FORMAT_YUV420P(0),
        HRTC_VIDEO_FRAME_FORMAT_RGBA(3),
        HRTC_VIDEO_IMAGE_FORMAT_2D(5);

        /**
         * Assigned only in the constructor; the values 0, 3 and 5 leave gaps, so they are not a
         * contiguous range and cannot serve directly as array indexes.
         */
        private int numVal;

        /**
         * Enum constructors run once per constant when the enum class is initialized, so each
         * constant's numVal is fixed from then on.
         */
        HRTCVideoFrameFormat(int numVal) {
            this.numVal = numVal;
        }

        /**
         * Returns the explicit integer, for example 3 for RGBA, rather than the declaration
         * position.
         */
        public int getNumVal() {
            return numVal;
        }
    }

    public enum HRTCAudioFrameType{
        HRTC_AUDIO_FRAME_TYPE_PCM16
    }

    /**
     * SPEAKER is ordinal 0, RECEIVER 1, HEADSET 2 and BLUETOOTH 3.
     */
    public enum HRTCAudioRoute {
        HRTC_AUDIO_ROUTE_SPEAKER,
        HRTC_AUDIO_ROUTE_RECEIVER,
        HRTC_AUDIO_ROUTE_HEADSET,
        HRTC_AUDIO_ROUTE_BLUETOOTH
    }

    /** 屏幕方向模式。
     */
    public enum HRTCOrientationMode {
        /** 使用竖屏*/
        HRTC_ORIENTATION_MODE_PORTRAIT,

        /** 使用横屏*/
        HRTC_ORIENTATION_MODE_LANDSCAPE,

        /** 横屏切换，但是不会倒立*/
        HRTC_ORIENTATION_MODE_SENSOR_LANDSCAPE,

        /**
         * 屏幕根据用户方向感应进行相应的变化，
         * 竖屏可以变为横屏，横屏也可以变为坚屏，并且支持倒立模式
         * */
        HRTC_ORIENTATION_MODE_SENSOR
    }
    /**
     * Holds 23 reasons, CONNECTING at ordinal 0 through LOST at 22; the static modifier is implied
     * for a nested enum and behaves the same as on the enums above without it.
     */
    public static  enum HRTCConnChangeReason {
        HRTC_CONN_CHANGED_CONNECTING,
        HRTC_CONN_CHANGED_JOIN_SUCCESS,
        HRTC_CONN_CHANGED_RECONNECTING ,
        HRTC_CONN_CHANGED_RECONNECT_SUCCESS ,
        HRTC_CONN_CHANGED_JOIN_FAILED,
        HRTC_CONN_CHANGED_RECONNCET_FAILED ,
        HRTC_CONN_CHANGED_INTERRUPTED,
        HRTC_CONN_CHANGED_KEEP_ALIVE_TIMEOUT,  // 保活超时。 一般由于网络环境较差引起。可根据场景提示用户进行重新进会操作。
        HRTC_CONN_CHANGED_LEAVE_ROOM,
        HRTC_CONN_CHANGED_JOIN_ROOM_SERVER_ERROR,
        HRTC_CONN_CHANGED_SFU_BREAKDOWN,
        HRTC_CONN_CHANGED_JOIN_ROOM_AUTH_FAILED,
        HRTC_CONN_CHANGED_JOIN_ROOM_AUTH_RETRY,
        HRTC_CONN_CHANGED_JOIN_ROOM_AUTH_CLOCK_SYNC,
        HRTC_CONN_CHANGED_JOIN_ROOM_URL_NOT_RIGHT,
        HRTC_CONN_CHANGED_JOIN_ROOM_SERVICE_UNREACHABLE,
        HRTC_CONN_CHANGED_INTERNAL_ERROR,
        HRTC_CONN_CHANGED_KICKED_OFF,
        HRTC_CONN_CHANGED_SIGNATURE_EXPIRED,
        HRTC_CONN_CHANGED_USER_REMOVED,
        HRTC_CONN_CHANGED_ROOM_DISMISSED,
        HRTC_CONN_CHANGED_REGION_NOT_COVERED,
        HRTC_CONN_CHANGED_LOST //该状态SDK不处理
    }
    /**
     * DISCONNECTED is declared first, so it is ordinal 0 and values()[0], and INTERRUPTED is last
     * at 6.
     */
    public static  enum HRTCConnStateTypes {
        HRTC_CONN_DISCONNECTED ,
        HRTC_CONN_CONNECTING,
        HRTC_CONN_CONNECTED,
        HRTC_CONN_RECONNETING,
        HRTC_CONN_FAILED,
        HRTC_CONN_LOST,
        HRTC_CONN_INTERRUPTED
    }

    public static enum HRTCVideoDisplayMode{
        HRTC_VIDEO_DISPLAY_MODE_FIT,  //等比例缩放，适应最大边，黑边填充
        HRTC_VIDEO_DISPLAY_MODE_HIDDEN,//等比例缩放，隐藏最大边，最小边吻合
        HRTC_VIDEO_DISPLAY_MODE_FILL,  //拉伸填充
        HRTC_VIDEO_DISPLAY_MODE_ADAPT  //自适应视频的尺寸
    }

    public static enum HRTCVideoStreamType{
        HRTC_VIDEO_STREAM_TYPE_BIG,
        HRTC_VIDEO_STREAM_TYPE_SMALL
    }

    /**
     * Ordinals 0 to 4 follow the declared order LD, SD, HD, FHD, THD, so comparing ordinal() ranks
     * the constants in that order.
     */
    public enum HRTCStreamType {
        HRTC_STREAM_TYPE_LD,   //标清
        HRTC_STREAM_TYPE_SD,
        HRTC_STREAM_TYPE_HD,
        HRTC_STREAM_TYPE_FHD,
        HRTC_STREAM_TYPE_THD
    }

    public enum HRTCSuiteType {
        HRTC_ENCRYPTION_128_CTR
    }

    /**
     * DEFAULT at ordinal 0 precedes the two authentication modes, which take ordinals 1 and 2.
     */
    public enum HRTCCryptionMode {
        HRTC_CRYPTO_DEFAULT,
        /** sdk内部鉴权 */
        HRTC_CRYPTO_AUTHENTICATION_SDK,
        /** app端传入鉴权 */
        HRTC_CRYPTO_AUTHENTICATION_APP
    }

    public enum HRTCSpeakerModel {
        HRTC_SPEAKER_MODE_EARPIECE,
        HRTC_SPEAKER_MODE_SPEAKER
    }
}
