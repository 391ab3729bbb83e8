/*
 * Passes the intent WeChat starts it with to WeChatApi.handleIntent, giving itself as the handler.
 * Subclasses turn the response into app events in onResp, and incoming requests are ignored.
 */
package sx.kdd.com.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.wechat.WeChatApi
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信回调页面的共同部分：把微信带来的 Intent 交给 SDK 解析，结果到 onResp
 */
abstract class WeChatEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeChatApi.handleIntent(intent, this)
        finish()
    }

    /**
     * A new intent to a running instance replaces getIntent and is handled the same way.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        WeChatApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}
}
