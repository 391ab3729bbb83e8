package brtc.api;

import org.jaltavia.sdk.BRTCDef$BRTCVideoResolutionMode;

/**
 * 视频编码参数配置
 */
public class VideoEncodeParams {
    /**
     * 视频编码码率
     */
    public int bitrate = 400;
    /**
     * 视频编码分辨率的宽度
     */
    public int width = 640;
    /**
     * 视频编码分辨率的高度
     */
    public int height = 360;
    /**
     * 视频编码的帧率
     */
    public int fps = 15;
    /**
     * 视频分辨率的模式：竖屏分辨率或横屏分辨率
     */
    public BRTCDef$BRTCVideoResolutionMode resolutionMode = BRTCDef$BRTCVideoResolutionMode.BRTCVideoResolutionModePortrait;
}
