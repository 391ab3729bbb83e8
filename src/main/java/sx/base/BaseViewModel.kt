/*
 * Gives each subclass view model shared loading, loading-dialog and toast streams, each
 * UnPeekLiveData created lazily on first access.
 */
package sx.base

import androidx.lifecycle.ViewModel
import com.kunminx.architecture.ui.callback.UnPeekLiveData

open class BaseViewModel : ViewModel() {
    val loading: UnPeekLiveData<Boolean> by lazy { UnPeekLiveData<Boolean>() }
    val loadingDialog: UnPeekLiveData<Boolean> by lazy { UnPeekLiveData<Boolean>() }
    val toast: UnPeekLiveData<String> by lazy { UnPeekLiveData<String>() }
}
