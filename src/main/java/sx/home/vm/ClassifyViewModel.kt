/*
 * Serves the classify page. It fetches the group list into classifyData and sends the user's
 * chosen labels as an update. Both wrap the API call in ResultState through requestToState, so
 * observers see the success or failure.
 */
package sx.home.vm

import androidx.lifecycle.MutableLiveData
import sx.base.BaseViewModel
import sx.common.bean.goods.Classify
import sx.common.bean.requestBody.UserLabelUpdateBody
import sx.common.bean.user.Label
import sx.common.net.apiService
import sx.common.net.userApiService
import sx.net.bean.ResultState
import sx.net.ext.requestToState

class ClassifyViewModel : BaseViewModel(){

    //分类页面数据
    val classifyData by lazy { MutableLiveData<ResultState<List<Classify>>>() }
    //用户标签列表
    val favoriteData by lazy { MutableLiveData<List<Label>>() }
    //标签更新结果
    val favoriteUpdateData by lazy { MutableLiveData<ResultState<Any>>() }

    //请求分类页面数据
    fun requestClassify() {
        requestToState({
            apiService.groupList()
        },
            classifyData
        )
    }

    //更新用户喜欢标签
    fun updateMemberLabels(labels: List<Label>) {
        // Each label's lableNo is collected in order. An empty list still sends an update with no
        // ids.
        val ids = ArrayList<String>()
        labels.forEach {
            ids.add(it.lableNo)
        }

        requestToState(
            {
                userApiService.updateLabels(UserLabelUpdateBody(2, ids))
            }, favoriteUpdateData
        )
    }
}
