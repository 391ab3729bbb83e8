package brtc.api;

/**
 * 摄像头控制接口
 */
public interface CameraControl {
    /**
     * 切换摄像头
     *
     * @param front true表示前置；false表示后置
     */
    int switchCamera(boolean front);
}
