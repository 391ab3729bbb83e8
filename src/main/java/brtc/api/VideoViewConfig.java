/*
 * Holds render defaults. The engine falls back to Fill unless fillMode is Fill or Fit, sends
 * rotation as its ordinal, and uses mirrorType only for remote views.
 */
package brtc.api;

import org.jaltavia.sdk.BRTCDef$BRTCVideoFillMode;
import org.jaltavia.sdk.BRTCDef$BRTCVideoMirrorType;
import org.jaltavia.sdk.BRTCDef$BRTCVideoRotation;

/**
 * 视频渲染配置项
 */
public class VideoViewConfig {
    public BRTCDef$BRTCVideoRotation rotation = BRTCDef$BRTCVideoRotation.BRTCVideoRotation_0;
    public BRTCDef$BRTCVideoFillMode fillMode = BRTCDef$BRTCVideoFillMode.BRTCVideoFillMode_Fill;
    public BRTCDef$BRTCVideoMirrorType mirrorType = BRTCDef$BRTCVideoMirrorType.BRTCVideoMirrorTypeAuto;
}
