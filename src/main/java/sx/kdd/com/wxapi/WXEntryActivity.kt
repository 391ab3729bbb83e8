/*
 * Receives WeChat's response; only a successful login authorization posts its code to
 * AppGlobal.viewModel's wechatEvent, and the screen closes in every case.
 */
package sx.kdd.com.wxapi

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import sx.common.AppGlobal

/**
 * 微信回调页面：登录授权成功后把 code 发给 AppViewModel.wechatEvent
 */
class WXEntryActivity : WeChatEntryActivity() {

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            AppGlobal.viewModel?.wechatEvent?.postValue(resp.code)
        }
        finish()
    }
}
