/*
 * Receives WeChat's response; for a pay response only, it passes whether payment succeeded to
 * AppGlobal.postLoginState, then always closes.
 */
package sx.kdd.com.wxapi

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import sx.common.AppGlobal

/**
 * 微信支付回调页面：把支付结果经 AppGlobal 发给支付结果的观察者
 */
class WXPayEntryActivity : WeChatEntryActivity() {

    override fun onResp(resp: BaseResp?) {
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            AppGlobal.postLoginState(resp.errCode == BaseResp.ErrCode.ERR_OK)
        }
        finish()
    }
}
