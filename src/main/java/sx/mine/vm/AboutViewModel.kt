/*
 * Exposes the app's version info to observers: requestAppUpdateInfo calls apiService.appVersion
 * through requestToState, which reports the outcome as a ResultState in appVersionInfo.
 */
package sx.mine.vm

import androidx.lifecycle.MutableLiveData
import sx.base.BaseViewModel
import sx.common.bean.AppVersionInfo
import sx.common.net.apiService
import sx.net.bean.ResultState
import sx.net.ext.requestToState

class AboutViewModel : BaseViewModel() {

    val appVersionInfo by lazy { MutableLiveData<ResultState<AppVersionInfo>>() }

    fun requestAppUpdateInfo() {
        requestToState({ apiService.appVersion() }, appVersionInfo)
    }
}
