package sx.kdd.com.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.wechat.WeChatApi
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import sx.common.AppGlobal

/**
 * 微信支付回调页面：把支付结果经 AppGlobal 发给支付结果的观察者
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeChatApi.handleIntent(intent, this)
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        WeChatApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            AppGlobal.postLoginState(resp.errCode == BaseResp.ErrCode.ERR_OK)
        }
        finish()
    }
}
