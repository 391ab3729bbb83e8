/*
 * Holds two pieces of screen state: a selected item number, set to 1, 2 or 3 by the three select
 * methods, and the result of an app version request.
 */
package sx.common.vm

import androidx.lifecycle.MutableLiveData
import com.kunminx.architecture.ui.callback.UnPeekLiveData
import sx.base.BaseViewModel
import sx.common.bean.AppVersionInfo
import sx.common.net.apiService
import sx.net.bean.ResultState
import sx.net.ext.requestToState

class MainViewModel : BaseViewModel() {

    val currentItem: UnPeekLiveData<Int> by lazy { UnPeekLiveData() }

    fun selectItemOne(){
        currentItem.value = 1
    }

    fun selectItemTwo(){
        currentItem.value = 2
    }

    fun selectItemThree(){
        currentItem.value = 3
    }

    /**
     * requestAppUpdateInfo writes into this, so observe it before calling.
     */
    val appVersionInfo: MutableLiveData<ResultState<AppVersionInfo>> by lazy { MutableLiveData() }

    /**
     * requestToState delivers the outcome into appVersionInfo as a ResultState.
     */
    fun requestAppUpdateInfo() {
        requestToState({ apiService.appVersion() }, appVersionInfo)
    }

}
