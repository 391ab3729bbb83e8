/*
 * ARouter interceptor that checks every navigation. It stops a listed route while AppCache reports
 * no login and opens the login route instead. The login route gets a fade transition and the top
 * activity as its context. Every other route passes through unchanged.
 */
package sx.common.router.interceptor

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.alibaba.android.arouter.launcher.ARouter
import sx.common.util.ActivityTask
import sx.common.util.AppCache

//用户信息登录拦截
@Interceptor(name = "login interceptor", priority = 8)
class LoginInterceptor : IInterceptor {
    override fun init(context: Context) {}

    override fun process(postcard: Postcard, callback: InterceptorCallback) {
        //账户未登录,重定向到登录页面
        if(loginPaths.contains(postcard.path) && !AppCache.isLoggedIn) {
            // This redirect is a new navigation, so it passes through this interceptor again and
            // is handled by the login branch below.
            ARouter.getInstance().build("/login/login").navigation()
            // Interrupting drops the original postcard, so the protected page is not opened after
            // login.
            callback.onInterrupt(null)
        }
        else if("/login/login" == postcard.path) {  //登录页面使用淡入淡出动画
            postcard.withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            // ARouter applies enter and exit animations only when the navigation context is an
            // Activity, so the top activity is supplied here.
            postcard.context = ActivityTask.getInstance().getTopActivity()
            callback.onContinue(postcard)
        }
        else {
            callback.onContinue(postcard)
        }
    }

    /**
     * Paths must match exactly. A route not in this list, such as "/mine/settings", continues even
     * when logged out.
     */
    private val loginPaths = listOf(
        "/mine/messages", "/mine/history", "/study/cache", "/mine/orders",
        "/mine/user_info", "/home/coupon", "/mine/account_safe", "/mine/push_set",
        "/login/reset_psw", "/login/set_account"
    )

}
