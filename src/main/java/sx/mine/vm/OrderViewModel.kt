/*
 * Loads the order list through requestToState into ordersData, which is created with the ViewModel
 * rather than lazily.
 */
package sx.mine.vm

import androidx.lifecycle.MutableLiveData
import sx.base.BaseViewModel
import sx.common.bean.order.OrderInfo
import sx.common.net.userApiService
import sx.net.bean.ResultState
import sx.net.ext.requestToState

class OrderViewModel : BaseViewModel() {
    val ordersData = MutableLiveData<ResultState<List<OrderInfo>>>()

    fun orders() {
        requestToState({ userApiService.orderList() }, ordersData)
    }
}
