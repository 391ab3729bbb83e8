package app.jaltavia.sdk;

import brtc.api.JoinParams;
import brtc.api.RtcListener;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;

import screenshare.ScreenShareConfig;

/**
 * Engine operations used by the app. Callbacks arrive through the RtcListener set with
 * setListener.
 */
public interface BrtcEngine {

    /**
     * The listener may be a MainThreadEventHandler so that callbacks run on that handler's thread.
     */
    void setListener(RtcListener listener);

    /**
     * Takes the full JoinParams, not a BRTCSendVideoConfig like updateSendVideoConfig.
     */
    void setVideoConfig(JoinParams params);

    /**
     * 静音本地音频
     *
     * @param mute true：静音；false：取消静音
     */
    void muteLocalAudio(boolean mute);

    /**
     * 静音某一路远端流的音频
     *
     * @param userId 用于标识流的用户 ID
     * @param mute   true：静音；false：取消静音
     */
    void muteRemoteAudio(String userId, boolean mute);

    /**
     * 静音所有远端流的音频
     *
     * @param mute true：静音；false：取消静音
     */
    void muteAllRemoteAudio(boolean mute);

    /**
     * 静音某一路远端流的画面
     *
     * @param userId 用于标识流的用户 ID
     * @param mute   true：静音；false：取消静音
     */
    void muteRemoteVideo(String userId, boolean mute);

    /**
     * 设置音频编码质量
     */
    void setAudioQuality(BRTCDef.BRTCAudioQuality quality);

    /**
     * 启动本地音频、视频
     *
     * @param enableVideo    是否启动视频
     * @param videoEncConfig 开启视频时，本端视频编码器模块的配置选项
     */
    int startLocalVideo(boolean enableVideo, BRTCSendVideoConfig videoEncConfig);

    /**
     * 启动本地视频的预览
     */
    void startLocalPreview();

    /**
     * 停止本地视频采集及预览
     */
    void stopLocalPreview();

    /**
     * 启动屏幕分享
     */
    public void startScreenCapture(BRTCSendVideoConfig screencapture, ScreenShareConfig config);

    /**
     * 停止屏幕分享
     */
    public void stopScreenCapture();


    /**
     * 暂停屏幕分享
     */
    public void pauseScreenCapture();


    /**
     * 恢复屏幕分享
     */
    public void resumeScreenCapture();

    /**
     * 动态调整本地编码器输出的流控及分辨率
     *
     * @param config 视频参数设置
     */
    void updateSendVideoConfig(BRTCSendVideoConfig config);

    /**
     * 设置本地图像的渲染模式
     */
    void setLocalViewFillMode(BRTCDef.BRTCVideoFillMode fillMode);

    /**
     * 设置本地图像的顺时针旋转角度
     */
    void setLocalViewRotation(BRTCDef.BRTCVideoRotation rotation);


    /**
     * 设置本地图像是否镜像
     *
     * @param mirror 本地图像是否开启镜像
     */
    void setLocalVideoMirror(boolean mirror);

    /**
     * 设置本地图像的渲染控件
     *
     * @param view 图像的渲染承载View
     * @param pip  是否为画中画小窗口
     */
    void setLocalView(boolean pip, BRTCVideoView view);

    /**
     * 拉取某用户的远端音视频流
     *
     * @param userId     用于标识向谁请求音视频流
     * @param streamType 视频的类型
     * @param brtcVideoView 承载视频画面的控件
     */
    void startRemoteView(String userId, int streamType, BRTCVideoView brtcVideoView);

    /**
     * 停止拉取某用户的远端视频流
     *
     * @param userId 用于标识取消订阅的用户ID
     */
    void stopRemoteView(String userId);

    /**
     * 设置某用户远端画面的渲染模式
     *
     * @param userId   用于标识要设置的用户
     */
    void setRemoteViewFillMode(String userId, BRTCDef.BRTCVideoFillMode fillMode);

    /**
     * 设置某用户远端画面的镜像模式
     *
     * @param userId      用于标识要设置的用户
     * @param streamType  视频的流类型
     * @param mirrorType 镜像类型
     */
    void setRemoteViewMirror(String userId, BRTCDef.BRTCVideoStreamType streamType, BRTCDef.BRTCVideoMirrorType mirrorType);

    /**
     * 选择视频流大小
     *
     * @param userId   用于标识要设置的用户
     * @param solution 流类型
     */
    void setRemoteVideoSolution(String userId, int solution);

    /**
     * 获取当前流状态
     *
     * @param userId      用于标识要设置的用户
     * @param streamType  视频的流类型
     * @return 当前流状态
     */
    int getRemoteStreamState(String userId, BRTCDef.BRTCVideoStreamType streamType);

    /**
     * 切换音频路由，即声音是通过手机的扬声器输出还是听筒输出
     *
     * @param route 音频输出通道
     */
    void setAudioRoute(int route);

    /**
     * 退出房间
     */
    void leaveRoom();

    /**
     * 设置日志级别
     *
     * @param level 日志级别
     */
    void setLogLevel(BRTCDef.BRTCLogLevel level);

    /**
     * Takes a boolean, while setAudioRoute takes an int route; the meaning of isFront is up to the
     * implementation.
     */
    void setSpeakerphone(boolean isFront);

    /**
     * 设置远端用户的播放音量
     *
     * @param uid    用户 ID
     * @param volume 音量大小
     */
    void setRemoteVolume(String uid, int volume);


}
