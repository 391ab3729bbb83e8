/*
 * Requests account cancellation through userApiService and exposes the outcome to observers as a
 * ResultState in resultData.
 */
package sx.login.vm

import androidx.lifecycle.MutableLiveData
import sx.base.BaseViewModel
import sx.common.net.userApiService
import sx.net.bean.ResultState
import sx.net.ext.requestToState

class UnregisterViewModel : BaseViewModel() {

    val resultData: MutableLiveData<ResultState<Any>> by lazy { MutableLiveData() }//状态

    fun unregister() {
        requestToState({ userApiService.cancelAccount() }, resultData)
    }
}
