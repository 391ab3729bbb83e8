package ui

import androidx.annotation.DrawableRes

/**
 * 页面状态：内容、空、错误、加载弹窗。BaseActivity 与 BaseFragment 实现
 */
interface BaseView {
    fun showContent()

    /** An icon of 0 keeps the empty layout's own image. */
    fun showEmpty(msg: String? = null, @DrawableRes icon: Int = 0) = showErrorView(msg, icon)

    fun showError()

    fun showErrorView(msg: String?, @DrawableRes icon: Int) {}

    fun showLoadingDialog(msg: String = "加载中...")
}
