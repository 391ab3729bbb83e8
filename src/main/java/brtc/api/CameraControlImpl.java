/*
 * Routes camera switching to the bound engine. bindAdapter records the engine type and the object
 * that can switch cameras, and switchCamera calls that object with the requested facing.
 */
package brtc.api;

import com.tencent.liteav.device.TXDeviceManager;

import org.jaltavia.sdk.adapter.EngineAdapter;
import org.jaltavia.sdk.adapter.boomcore.BoomRTC;
import org.jaltavia.sdk.factory.BRTCFactory;
import rtc.video.TRTCAdapter;

public class CameraControlImpl implements CameraControl {
    private BRTCFactory.Engine engine = BRTCFactory.Engine.BRTC;

    private TXDeviceManager tencentDevice;
    private BoomRTC boomRtc;

    public void bindAdapter(EngineAdapter av) {
        if (av instanceof TRTCAdapter) {
            engine = BRTCFactory.Engine.TRTC;
            tencentDevice = ((TRTCAdapter) av).getDeviceManager();
        } else if (av instanceof BoomRTC) {
            engine = BRTCFactory.Engine.BRTC;
            this.boomRtc = (BoomRTC) av;
        }
    }

    /**
     * 切换摄像头
     *
     * @param front true表示前置；false表示后置
     */
    @Override
    public int switchCamera(boolean front) {
        // Returns whatever the engine reports. When nothing matching is bound, for example before
        // bindAdapter or after an unsupported adapter, it does nothing and returns 0.
        if (engine == BRTCFactory.Engine.BRTC && boomRtc != null) {
           return boomRtc.switchCameraTo(front);
        }

        if (engine == BRTCFactory.Engine.TRTC && tencentDevice != null) {
            return tencentDevice.switchCamera(front);
        }
        return 0;
    }
}
