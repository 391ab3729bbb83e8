/*
 * Keeps the app-wide AppViewModel assigned by CommonModuleInit and posts events to it, skipping
 * the posts while it is null.
 */
package sx.common

import sx.common.ext.onLogout
import sx.common.util.AppCache
import sx.common.vm.AppViewModel

object AppGlobal {

    @JvmStatic
    var viewModel: AppViewModel? = null
    /**
     * 退出登录（清空缓存，用户信息置空）
     */
    @JvmStatic
    fun loginOut() {
        onLogout {
            AppCache.clear()
            viewModel?.userEvent?.postValue(null)
        }
    }

    @JvmStatic
    fun postLoginState(isSuc: Boolean) {
        // Success posts 0, failure posts -1.
        viewModel?.payResultEvent?.postValue(if (isSuc) 0 else -1)
    }

    @JvmStatic
    fun postLogoutState() {
        viewModel?.paySuccessEvent?.postValue(0)
    }
}
