package brtc.api;

import android.content.Context;

import org.jaltavia.sdk.BRTCDef$BRTCAudioQuality;
import org.jaltavia.sdk.BRTCDef$BRTCLogLevel;
import org.jaltavia.sdk.BRTCDef$BRTCVideoRotation;
import org.jaltavia.sdk.BRTCDef$BRTCVideoStreamType;
import org.jaltavia.sdk.BRTCVideoView;

/**
 * 实时通讯引擎, 提供实时通讯功能的统一对外接口
 */
public abstract class RtcEngine {
    /**
     * 获取引擎单例
     *
     * @param context 上下文
     * @return 引擎实例
     */
    public static RtcEngine getInstance(Context context) {
        // Delegates to the double-checked singleton in RtcEngineImpl. The context is used only
        // when the instance is first created, so later calls with another context return the same
        // engine, still bound to the first one. After destroy() the next call builds a new engine
        // with a new adapter. Keep getInstance and destroy paired in that order.
        return RtcEngineImpl.getOrCreateInstance(context);
    }

    /**
     * 销毁引擎实例
     */
    public static void destroy() {
        // Releases the adapter and clears the singleton under the same lock that creation uses. An
        // RtcEngine reference taken earlier stays usable as an object, but its adapter is now
        // null. Its forwarding calls do nothing, methods returning int give -1, and getters give
        // null. setConsoleEnabled and setLogDirPath still act, because they only touch LogUtil.
        // Calling destroy again when no instance exists does nothing.
        RtcEngineImpl.destroy();
    }

    /**
     * 开启本地语音采集和推流
     *
     * @param quality 音频质量
     */
    public abstract void startLocalAudio(BRTCDef$BRTCAudioQuality quality);

    /**
     * 开启本地图像采集并显示预览
     *
     * @param isMirror 是否镜像
     * @param canvas   视频画面渲染控件，为 null 时不做任何处理
     */
    public abstract void startLocalPreview(boolean isMirror, BRTCVideoView canvas);

    /**
     * 开始播放远程画面，并指定画面显示位置
     *
     * @param userId     用户 ID
     * @param streamType 视频流类型
     * @param canvas     承载视频画面的控件，为 null 时不做任何处理
     */
    public abstract void startRemoteView(String userId, BRTCDef$BRTCVideoStreamType streamType, BRTCVideoView canvas);

    /**
     * 开始录屏
     * <p>
     * 视频编码参数为 null 或其中的宽、高、码率、帧率不大于 0 时不会启动录屏。
     * </p>
     *
     * @param config      视频编码参数，请参考 {@link VideoEncodeParams}
     * @param shareParams 录屏参数，请参考 {@link ScreenShareConfig}
     */
    public abstract void startScreenCapture(VideoEncodeParams config, ScreenShareConfig shareParams);

    /**
     * 关闭本地语音采集和推流
     */
    public abstract void stopLocalAudio();

    /**
     * 停止本地图像视频预览
     */
    public abstract void stopLocalPreview();

    /**
     * 停止播放远程用户视频
     *
     * @param userId     对方的用户标识
     * @param streamType 视频流类型
     */
    public abstract void stopRemoteView(String userId, BRTCDef$BRTCVideoStreamType streamType);

    /**
     * 停止录屏
     */
    public abstract void stopScreenCapture();

    /**
     * 调用实验性接口
     *
     * @param jsonObject 接口参数
     */
    public abstract void callExperimentalAPI(String jsonObject);

    /**
     * 开启/关闭小流编码
     *
     * @param enable             是否开启小流功能
     * @param smallVideoEncParam 小流所对应的视频参数
     * @return 引擎未初始化时返回 -1
     */
    public abstract int enableEncSmallVideoStream(boolean enable, VideoEncodeParams smallVideoEncParam);

    /**
     * 加入房间
     * <p>
     * 进房参数无效时不会加入房间。
     * </p>
     *
     * @param params 进房参数
     */
    public abstract void joinRoom(JoinParams params);

    /**
     * 离开房间
     */
    public abstract void leaveRoom();

    /**
     * 获取美颜控制接口
     *
     * @return 美颜控制相关的API接口，引擎未初始化时返回 null
     */
    public abstract BeautyControl getBeautyControl();

    /**
     * 获取摄像头控制器，如切换摄像头
     *
     * @return 摄像头控制相关的API接口，引擎未初始化时返回 null
     */
    public abstract CameraControl getCameraControl();

    /**
     * 获取当前 SDK 版本号
     *
     * @return SDK 版本号，引擎未初始化时返回 null
     */
    public abstract String getSDKVersion();

    /**
     * 静音所有远端用户的声音
     *
     * @param isMute true:静音所有远端用户的声音；false:取消静音所有远端用户的声音
     */
    public abstract void muteAllRemoteAudio(boolean isMute);

    /**
     * 暂停/恢复接收所有远端视频流
     *
     * @param isMute true：暂停接收所有远端视频流；false：恢复接收所有远端视频流
     */
    public abstract void muteAllRemoteVideoStreams(boolean isMute);

    /**
     * 静音/取消静音本地音频
     *
     * @param isMute true:关闭；false:开启
     */
    public abstract void muteLocalAudio(boolean isMute);

    /**
     * 屏蔽/开启本地用户的视频画面
     *
     * @param isMute true:屏蔽；false:开启。
     */
    public abstract void muteLocalVideo(boolean isMute);

    /**
     * 静音某一路远端用户的声音
     *
     * @param userId 对方的用户标识
     * @param isMute true:静音该用户的声音；false:取消静音该用户的声音
     */
    public abstract void muteRemoteAudio2(String userId, boolean isMute);

    /**
     * 屏蔽某一路远端用户的视频画面
     *
     * @param userId 对方的用户标识
     * @param isMute true:屏蔽该用户的画面;false:取消屏蔽
     */
    public abstract void muteRemoteVideoStream(String userId, boolean isMute);

    /**
     * 暂停录屏
     */
    public abstract void pauseScreenCapture();

    /**
     * 恢复录屏
     */
    public abstract void resumeScreenCapture();

    /**
     * 是否开启日志到系统日志的输出
     *
     * @param enable true:开启；false:关闭
     */
    public abstract void setConsoleEnabled(boolean enable);

    /**
     * 设置事件监听器
     *
     * @param listener 事件监听器
     */
    public abstract void setListener(RtcListener listener);

    /**
     * 设置本地画面渲染参数（填充模式与旋转角度）
     *
     * @param config 控制参数
     */
    public abstract void setLocalRenderConfig(VideoViewConfig config);

    /**
     * 设置日志存储目录
     *
     * @param storage 日志目录路径
     */
    public abstract void setLogDirPath(String storage);

    /**
     * 设置Log级别
     *
     * @param logLevel 日志等级
     */
    public abstract void setLogLevel(BRTCDef$BRTCLogLevel logLevel);

    /**
     * 设置远端画面渲染参数（填充模式、旋转角度与镜像模式）
     *
     * @param userId       对方的用户标识
     * @param streamType   视频流类型
     * @param renderConfig 渲染参数
     */
    public abstract void setRemoteRenderConfig(String userId, BRTCDef$BRTCVideoStreamType streamType, VideoViewConfig renderConfig);

    /**
     * 切换远端用户的画面类型
     *
     * @param userId     对方的用户标识
     * @param streamType 指定要查看的画面类型
     * @return 引擎未初始化时返回 -1
     */
    public abstract int setRemoteVideoStreamType(String userId, BRTCDef$BRTCVideoStreamType streamType);

    /**
     * 设置视频编码参数
     *
     * @param encodeParams 视频编码参数
     */
    public abstract void setVideoEncoderParam(VideoEncodeParams encodeParams);

    /**
     * 设置视频编码输出的画面方向
     *
     * @param rotation {@link BRTCDef$BRTCVideoRotation}
     */
    public abstract void setVideoEncoderRotation(BRTCDef$BRTCVideoRotation rotation);
}
