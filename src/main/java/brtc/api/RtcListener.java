package brtc.api;

import android.os.Bundle;

import java.util.ArrayList;

import org.jaltavia.sdk.BRTCDef$BRTCStreamState;
import stats.RtcStats;

/**
 * Register with RtcEngine.setListener, which ignores null. A listener set there cannot be cleared
 * by passing null.
 */
public interface RtcListener {
    /**
     * 离开房间的事件回调
     *
     * @param reason 退房原因
     */
    void onExitRoom(int reason);

    /**
     * 远端用户进入房间的事件回调
     *
     * @param userId 远端用户标识
     */
    void onRemoteUserEnterRoom(String userId);

    /**
     * 远端用户退出房间的事件回调
     *
     * @param userId 远端用户标识
     * @param reason 离开原因
     */
    void onRemoteUserLeaveRoom(String userId, int reason);

    /**
     * 加入房间事件回调
     *
     * @param elapsed 加入房间的结果
     */
    void onEnterRoom(long elapsed);

    /**
     * 错误通知
     *
     * @param errorCode 错误码
     * @param errorMsg  错误详细信息
     * @param extraInfo 额外信息
     */
    void onError(int errorCode, String errorMsg, Bundle extraInfo);

    /**
     * 首帧音频数据到达
     *
     * @param userId 用户标识
     */
    void onFirstAudioFrame(String userId);

    /**
     * 首帧视频数据到达
     *
     * @param userId     用户标识
     * @param streamType 视频流类型
     * @param width      画面宽度
     * @param height     画面高度
     */
    void onFirstVideoFrame(String userId, int streamType, int width, int height);

    /**
     * 首帧的本地音频数据已经被送出
     */
    void onSendFirstLocalAudioFrame();

    /**
     * 首帧的本地视频数据已经被送出
     *
     * @param streamType 视频流类型
     */
    void onSendFirstLocalVideoFrame(int streamType);

    /**
     * 正在尝试重连
     */
    void onTryToReconnect();

    /**
     * 网络连接状态恢复的回调
     *
     * @see #onTryToReconnect 网络异常正在尝试重连
     */
    void onConnectionRecovery();

    /**
     * 网络连接丢失的回调
     *
     * @see #onConnectionRecovery 网络连接状态恢复
     */
    void onConnectionLost();

    /**
     * 通知当前房间内某路视频的状态
     *
     * @param userId    该用户标识
     * @param available true:有视频画面；false:无视频画面
     */
    void onUserVideoAvailable(String userId, boolean available);

    /**
     * 通知当前房间内某路音频的状态
     *
     * @param userId    用户标识
     * @param available true:有音频数据；false:关闭音频数据
     */
    void onUserAudioAvailable(String userId, boolean available);

    /**
     * 通知当前房间内的辅路画面状态
     *
     * @param userId    用户标识
     * @param available true:有辅路画面；false:无辅路画面
     */
    void onUserSubStreamAvailable(String userId, boolean available);

    /**
     * 通知房间内用户的音量大小
     *
     * @param volumes     各用户的音量
     * @param totalVolume 总音量
     */
    void onUserVoiceVolume(ArrayList<VolumeInfo> volumes, int totalVolume);

    /**
     * 统计数据回调
     */
    void onStatistics(RtcStats statics);

    /**
     * 流的连接状态变化通知
     *
     * @param streamId 流标识
     * @param state    流的连接状态
     */
    void onStreamConnectionChange(String streamId, BRTCDef$BRTCStreamState state);

    /**
     * 录屏开始时回调
     */
    void onScreenCaptureStarted();

    /**
     * 录屏暂停时回调
     */
    void onScreenCapturePaused();

    /**
     * 录屏恢复时回调
     */
    void onScreenCaptureResumed();

    /**
     * 录屏停止时回调
     *
     * @param reason 停止原因
     */
    void onScreenCaptureStoped(int reason);

    /**
     * 接收 SEI 消息
     *
     * @param userId  消息的发送者
     * @param message 接收到的信息
     */
    void onRecvSEIMsg(String userId, byte[] message);

    /**
     * Receives a custom command message from userId, carrying cmdID and seq.
     */
    void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message);

    interface VideoProcessListener {
        void onGLContextCreated();

        void onGLContextDestroyed();

        /**
         * Reads srcFrame and fills dstFrame. The int result goes back to the caller.
         */
        int processVideoFrame(VideoFrame2 srcFrame, VideoFrame2 dstFrame);
    }
}
