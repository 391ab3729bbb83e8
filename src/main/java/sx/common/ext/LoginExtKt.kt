/*
 * Gates actions on AppCache.isLoggedIn and lets screens observe the user and WeChat LiveData on
 * AppGlobal.viewModel. If that view model or the event is null, nothing is registered. Fragment
 * observers use viewLifecycleOwner, so they stop when the fragment's view is destroyed.
 */
package sx.common.ext

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import sx.common.AppGlobal
import sx.common.util.AppCache

/**
 * 需要登录
 * 如果已经登录执行[block]，否则执行[onNotLoggedIn]。
 */
fun requireLogin(onNotLoggedIn: (() -> Unit)? = null, block: () -> Unit) {
    if (AppCache.isLoggedIn) block()
    else onNotLoggedIn?.invoke()
}

/**
 * 需要登录
 * 如果已经登录执行[block]，否则跳转到登录页。
 */
fun requireLogin(block: () -> Unit) {
    if (AppCache.isLoggedIn) block()
    else navigate("/login/login")
}

/**
 * 退出登录，执行[block]
 */
fun onLogout(block: () -> Unit) = block()

/**
 * 监听用户状态变化
 * @param onChange 用户登录/退出
 */
fun Fragment.observeLoginState(onChange: (Int?) -> Unit) {
    AppGlobal.viewModel?.userEvent?.observe(viewLifecycleOwner, Observer {
        // Only null and 1 reach onChange and every other value is dropped, while
        // observeLoginChanges forwards all values.
        if (it == null || it == 1) onChange(it)
    })
}

/**
 * 监听用户状态变化
 * @param onChange 用户登录/退出
 */
fun Fragment.observeLoginChanges(onChange: (Int?) -> Unit) {
    AppGlobal.viewModel?.userEvent?.observe(viewLifecycleOwner, Observer {
        onChange(it)
    })
}

/**
 * 微信事件回调
 */
fun FragmentActivity.observeMessage(onResult: (code: String) -> Unit) {
    AppGlobal.viewModel?.wechatEvent?.observe(this, Observer {
        onResult(it)
    })
}
