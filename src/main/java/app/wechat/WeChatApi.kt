/*
 * Holds one lazily created WeChat SDK API object and sends login, payment and mini-program launch
 * requests through it. Each public entry point first calls ensureRegistered, which creates and
 * registers the API if none is stored yet; the request senders then return silently when WeChat is
 * not installed. If WeChat is missing at registration, a broadcast receiver re-registers the app
 * when WeChat sends its refresh broadcast.
 */
package app.wechat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import sx.common.base.BaseApp
import sx.common.bean.order.WXPay

class WeChatApi {
    companion object {
        private const val WX_APP_ID = "YOUR_WECHAT_APP_ID"

        /**
         * Shared by all callers; setApi can replace it, and ensureRegistered skips creation while
         * it is non-null.
         */
        private var api: IWXAPI? = null

        fun getApi(): IWXAPI? {
            return api
        }

        fun setApi(api: IWXAPI?) {
            this.api = api
        }

        /**
         * Synchronized on the companion so that concurrent first calls create and register only
         * one API object.
         */
        @Synchronized
        private fun ensureRegistered(context: Context) {
            if (getApi() != null) return

            val wxApi = WXAPIFactory.createWXAPI(context.applicationContext, WX_APP_ID, true)
            wxApi.registerApp(WX_APP_ID)
            setApi(wxApi)

            if (getApi()?.isWXAppInstalled == true) {
                return
            }
            // 微信刷新时重新注册
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // 将该app注册到微信
                    getApi()?.registerApp(WX_APP_ID)
                }
            }

            // Registered on the passed context; every caller in this class passes
            // BaseApp.appContext.
            context.registerReceiver(
                receiver,
                IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
            )
        }

        fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler) {
            ensureRegistered(BaseApp.appContext)
            getApi()?.handleIntent(intent, handler)
        }

        fun sendLoginRequest() {
            ensureRegistered(BaseApp.appContext)
            // The request is dropped without notice when the API is missing or WeChat is not
            // installed.
            if (getApi() == null || getApi()?.isWXAppInstalled != true) return

            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "sx_kdd_com"
            getApi()?.sendReq(req)
        }

        fun sendPayRequest(info: WXPay) {
            ensureRegistered(BaseApp.appContext)
            if (getApi() == null || getApi()?.isWXAppInstalled != true) return

            // Fields are copied unchanged from WXPay; the sign value is passed through, not
            // computed here.
            val req = PayReq()
            req.appId = info.appId
            req.partnerId = info.partnerId
            req.prepayId = info.prepayId
            req.packageValue = info.packageValue
            req.nonceStr = info.nonceStr
            req.timeStamp = info.timeStamp
            req.sign = info.sign
            getApi()?.sendReq(req)
        }

        fun launchMiniProgram(userId: String, zgzMemberId: String) {
            ensureRegistered(BaseApp.appContext)
            if (getApi() == null || getApi()?.isWXAppInstalled != true) return

            val req = WXLaunchMiniProgram.Req()
            req.userName = "YOUR_MINI_PROGRAM_ID" // 小程序的gh_xxx
            // For userId 42 and zgzMemberId 7, the path becomes
            // /pages/flow/index?userId=42&zgzMemberId=7, with values inserted unencoded.
            req.path = "/pages/flow/index?userId=$userId&zgzMemberId=$zgzMemberId"  // 拉起的页面和参数
            req.miniprogramType = 0      // 可选打开 开发版，体验版和正式版
            getApi()?.sendReq(req)
        }
    }
}
