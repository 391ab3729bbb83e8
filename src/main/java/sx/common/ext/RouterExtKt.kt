/*
 * Wraps ARouter. Each helper builds a Postcard for a path and lets the caller add extras or flags
 * through onPostcard. It then navigates, returns the target as a Fragment, or turns it into an
 * Intent.
 */
package sx.common.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter

/**
 * 路由跳转
 */
fun navigate(path: String, onPostcard: (Postcard.() -> Unit)? = null) {
    val postcard = ARouter.getInstance().build(path)
    onPostcard?.invoke(postcard)
    postcard.navigation()
}

/**
 * 路由跳转
 */
fun navigateToFragment(path: String, onPostcard: (Postcard.() -> Unit)? = null): Fragment {
    val postcard = ARouter.getInstance().build(path)
    onPostcard?.invoke(postcard)
    // The path must resolve to a Fragment; any other result makes this cast throw.
    return postcard.navigation() as Fragment
}

/**
 * 路由跳转通过Intent跳转
 */
fun Context.buildIntent(path: String, onPostcard: (Postcard.() -> Unit)? = null): Intent {
    val postcard = ARouter.getInstance().build(path)
    onPostcard?.invoke(postcard)
    // completion resolves the route first, so the Postcard's destination class is known when the
    // Intent is built below.
    LogisticsCenter.completion(postcard)
    val intent = Intent(this, postcard.destination)
    intent.putExtras(postcard.extras)
    return intent
}

/**
 * 路由跳转，并清空原有的页面栈
 */
fun navigateReset(path: String) = navigate(path) {
    withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
}

/**
 * 自定义跳转动画
 */
fun Activity.navigateWithTransition(path: String, enterAnim: Int, exitAnim: Int) {
    // Forwards the current activity's intent extras to the next page, together with the given
    // animations.
    ARouter.getInstance().build(path).with(intent.extras).withTransition(enterAnim, exitAnim).navigation(this)
}
