/*
 * Loads home-screen data: banner, navigation and preview lists are fetched as one batch tracked by
 * a countdown, while the classify list and dialog info are published as result states. Each batch
 * request reports through publishResult on success or failure, which lowers displayRequestCount.
 * loadAll has to set the count before any publishResult call, because publishResult reads it with
 * a non-null assertion. pushDialogOperate sends an action and ignores the reply.
 */
package sx.home.vm

import androidx.lifecycle.MutableLiveData
import sx.base.BaseViewModel
import sx.common.bean.DialogInfo
import sx.common.bean.HomeDialogAction
import sx.common.bean.goods.BannerBean
import sx.common.bean.goods.Classify
import sx.common.bean.goods.NavigationBean
import sx.common.bean.goods.PreviewBean
import sx.common.net.apiService
import sx.common.net.userApiService
import sx.net.bean.ResultState
import sx.net.ext.requestToState
import sx.net.ext.requestWithCallbacks

class HomeViewModel : BaseViewModel() {

    val dialogInfoData: MutableLiveData<ResultState<DialogInfo>> by lazy { MutableLiveData<ResultState<DialogInfo>>() }
    val classifyData: MutableLiveData<ResultState<List<Classify>>> by lazy { MutableLiveData<ResultState<List<Classify>>>() }
    val navigationData: MutableLiveData<List<NavigationBean>> by lazy { MutableLiveData<List<NavigationBean>>() }
    val bannerData: MutableLiveData<List<BannerBean>> by lazy { MutableLiveData<List<BannerBean>>() }
    val previewData: MutableLiveData<List<PreviewBean>> by lazy { MutableLiveData<List<PreviewBean>>() }
    /**
     * Countdown of pending batch requests: null before the first load, 3 down to 1 while requests
     * are pending, and -1 once all three have published.
     */
    val displayRequestCount: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }
    
    // 发布请求结果
    private fun <T> publishResult(list: List<T>?, data: MutableLiveData<List<T>>) {
        // Holds the value before decrementing. For example, 3 goes to 2, then to 1; on the third
        // call count is 1, so the 0 just written is replaced by -1.
        val count = displayRequestCount.value!!
        displayRequestCount.value = count - 1
        data.value = list
        // The last pending request marks the batch as finished
        if (count == 1) {
            displayRequestCount.value = -1
        }
    }
    
    // 首列轮播图
    private fun requestBanner() {
        // A failure publishes null, so the countdown still reaches its end.
        requestWithCallbacks({ apiService.thumbnail() }, { publishResult(it, bannerData) }, { publishResult(null, bannerData) })
    }
    
    // 导航列表
    private fun requestNavigation() {
        requestWithCallbacks({ apiService.navigation() }, { publishResult(it, navigationData) }, { publishResult(null, navigationData) })
    }
    
    // 前置展示
    private fun requestPreview() {
        requestWithCallbacks({ apiService.preview() }, { publishResult(it, previewData) }, { publishResult(null, previewData) })
    }
    
    fun pushDialogOperate(action: HomeDialogAction) {
        // The success callback is empty, so the response is discarded.
        requestWithCallbacks({ userApiService.updateDialogOperate(action) }, { })
    }
    
    fun requestClassify() {
        requestToState({ apiService.recommendClassify() }, classifyData)
    }
    
    fun loadAll() {
        // Starts a batch only if none has run yet or the last one finished at -1, so batches never
        // overlap.
        if (displayRequestCount.value == null || displayRequestCount.value!! <= 0) {
            displayRequestCount.value = 3
            requestBanner()
            requestNavigation()
            requestPreview()
        }
    }
    
    fun requestHomeDialogInfo() {
        requestToState({ userApiService.pushDialog() }, dialogInfoData)
    }
}
