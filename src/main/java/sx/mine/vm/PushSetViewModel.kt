/*
 * Reads and writes the push-receive setting. requestPushState fills pushStateData, and
 * updatePushState sends a PushState and reports the outcome into updatePushStateData.
 */
package sx.mine.vm

import androidx.lifecycle.MutableLiveData
import sx.base.BaseViewModel
import sx.common.bean.PushState
import sx.common.net.userApiService
import sx.net.bean.ResultState
import sx.net.ext.requestToState

class PushSetViewModel : BaseViewModel() {

    val pushStateData by lazy { MutableLiveData<ResultState<PushState>>() }

    val updatePushStateData by lazy { MutableLiveData<ResultState<Any>>() }

    fun requestPushState() {
        requestToState({ userApiService.pushReceiveState() }, pushStateData)
    }

    /**
     * Nothing ties these calls together, so an update can be sent without a prior read.
     */
    fun updatePushState(state: PushState) {
        requestToState({ userApiService.updatePushState(state) }, updatePushStateData)
    }
}
