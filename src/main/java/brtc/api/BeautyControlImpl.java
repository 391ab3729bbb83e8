/*
 * Keeps the requested beauty and whitening levels and forwards them to the beauty manager that the
 * bound engine adapter provides. bindAdapter picks the Tencent or Vloud manager from the adapter's
 * runtime type and then replays the stored levels through applyBeauty. Levels set before binding
 * are therefore only stored, and they take effect at bind time. After binding, each setter clamps
 * its input and pushes it straight to the manager that matches the current engine.
 */
package brtc.api;

import com.tencent.liteav.beauty.TXBeautyManager;

import org.boom.webrtc.sdk.VloudBeautyManager;
import org.jaltavia.sdk.adapter.EngineAdapter;
import org.jaltavia.sdk.adapter.boomcore.BoomRTC;
import org.jaltavia.sdk.factory.BRTCFactory;
import rtc.video.TRTCAdapter;

public class BeautyControlImpl implements BeautyControl {
    /**
     * Decides which manager the setters talk to; it stays BRTC until bindAdapter sees a
     * TRTCAdapter.
     */
    private BRTCFactory.Engine engine = BRTCFactory.Engine.BRTC;

    private TXBeautyManager tencentBeauty;
    private VloudBeautyManager vloudBeauty;

    /**
     * True when either level is above zero. applyBeauty and updateEnabled recompute it, and for
     * the Vloud manager it switches the whole effect on or off.
     */
    private boolean enabled = false;

    private float beautyLevel = 0f; //默认0表示关闭
    private float whitenessLevel = 0f;

    /**
     * Recomputes the on/off flag from both levels and switches the Vloud effect to match, so
     * setting both levels to 0 turns it off.
     */
    private void updateEnabled() {
        boolean hasBeauty = beautyLevel > 0;
        boolean hasWhiteen = whitenessLevel > 0;
        enabled = hasBeauty || hasWhiteen;

        if (vloudBeauty != null) {
            vloudBeauty.setEnabled(enabled);
        }
    }

    /**
     * Pushes the full stored state to every manager that has been set. Managers from earlier binds
     * are not cleared, so a second bind with the other adapter type feeds both. The Tencent
     * manager takes integer levels: 0.55 becomes (int) 5.5 = 5, and both levels are sent as 0 when
     * the flag is off.
     */
    private void applyBeauty() {
        enabled = beautyLevel > 0 || whitenessLevel > 0;
        if (tencentBeauty != null) {
            tencentBeauty.setBeautyStyle(1);
            tencentBeauty.setBeautyLevel(enabled ? (int) (beautyLevel * 10) : 0);
            tencentBeauty.setWhitenessLevel(enabled ? (int) (whitenessLevel * 10) : 0);
        }
        if (vloudBeauty != null) {
            vloudBeauty.setEnabled(enabled);
            vloudBeauty.setBeautyLevel(beautyLevel);
            vloudBeauty.setWhitenessLevel(whitenessLevel);
        }
    }

    /**
     * An adapter that is neither a TRTCAdapter nor a BoomRTC leaves the engine and managers
     * unchanged, but the stored levels are still replayed.
     */
    public void bindAdapter(EngineAdapter av) {
        if (av instanceof TRTCAdapter) {
            engine = BRTCFactory.Engine.TRTC;
            tencentBeauty = ((TRTCAdapter) av).getBeautyManager();
        } else if (av instanceof BoomRTC) {
            engine = BRTCFactory.Engine.BRTC;
            vloudBeauty = ((BoomRTC) av).getBeautyManager();
        }
        applyBeauty();
    }

    /**
     * 设置美颜级别
     *
     * @param beautyLevel 取值范围0 - 1； 0表示关闭
     */
    @Override
    public void setBeautyLevel(float beautyLevel) {
        // Clamps to 0..1, so -0.3 becomes 0 and 1.7 becomes 1.
        this.beautyLevel = Math.min(1, Math.max(0, beautyLevel));

        if (engine == BRTCFactory.Engine.TRTC && tencentBeauty != null) {
            // The Tencent path also caps the stored value at 0.9 before scaling, so an input of
            // 1.0 is kept as 0.9 and sent as 9.
            this.beautyLevel = Math.min(0.9f, this.beautyLevel);
            tencentBeauty.setBeautyLevel((int) (this.beautyLevel * 10));
        } else if (engine == BRTCFactory.Engine.BRTC && vloudBeauty != null) {
            // The flag is refreshed first so the Vloud effect is switched on or off before the new
            // level arrives.
            updateEnabled();
            vloudBeauty.setBeautyLevel(this.beautyLevel);
        }
    }

    /**
     * 设置美白级别
     *
     * @param whitenessLevel 取值范围0 - 1； 0表示关闭
     */
    @Override
    public void setWhitenessLevel(float whitenessLevel) {
        this.whitenessLevel = Math.min(1, Math.max(0, whitenessLevel));

        if (engine == BRTCFactory.Engine.TRTC && tencentBeauty != null) {
            // As with the beauty level, the stored value itself is capped at 0.9, so a later
            // bindAdapter replays the capped value.
            this.whitenessLevel = Math.min(0.9f, this.whitenessLevel);
            tencentBeauty.setWhitenessLevel((int) (this.whitenessLevel * 10));
        } else if (engine == BRTCFactory.Engine.BRTC && vloudBeauty != null) {
            updateEnabled();
            vloudBeauty.setWhitenessLevel(this.whitenessLevel);
        }
    }
}
