/*
 * Loads the flash-sale activity list by handing the snapUpActivities call to requestToState, which
 * reports the request's ResultState into snapUpEventData for observers.
 */
package sx.home.vm

import androidx.lifecycle.MutableLiveData
import sx.base.BaseViewModel
import sx.common.bean.goods.SnapUpEvent
import sx.common.net.apiService
import sx.net.bean.ResultState
import sx.net.ext.requestToState

class SnapUpViewModel:BaseViewModel() {
    /**
     * 抢购活动列表的数据状态
     */
    val snapUpEventData by lazy {
        MutableLiveData<ResultState<List<SnapUpEvent>>>()
    }

    /**
     * 获取抢购活动的数据
     */
    fun requestSnapUpEvents() {
        requestToState(
            { apiService.snapUpActivities() },
            snapUpEventData
        )
    }
}
