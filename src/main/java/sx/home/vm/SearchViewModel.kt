/*
 * Backs a goods search screen by keeping recent search terms as a JSON string list in AppCache and
 * by fetching course results and a search ranking. saveSearchHistory only writes to storage, so
 * searchHistoryData changes only when loadSearchHistory runs afterwards. Both network requests go
 * through requestToState, which takes the API call and the LiveData that receives its ResultState.
 */
package sx.home.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kunminx.architecture.ui.callback.UnPeekLiveData
import sx.base.BaseViewModel
import sx.common.bean.goods.GoodsCourse
import sx.common.bean.goods.SearchRank
import sx.common.bean.requestBody.GoodsCoursesBody
import sx.common.net.apiService
import sx.common.util.AppCache
import sx.net.bean.ResultState
import sx.net.ext.requestToState

/**
 * 商品的搜索页面
 * @property onSearchEvent UnPeekLiveData<String>
 * @property coursesData MutableLiveData<ResultState<List<GoodsCourse>>>
 * @property onJumpEvent UnPeekLiveData<String>
 * @property searchRankData MutableLiveData<ResultState<List<SearchRank>>>
 * @property searchHistoryData MutableLiveData<List<String>>
 * @see saveSearchHistory
 * @see loadSearchHistory
 */
class SearchViewModel : BaseViewModel() {
    /**
     * 搜索暂存
     */
    val onSearchEvent by lazy { UnPeekLiveData<String>() }
    /**
     * 商品展示的数据
     */
    val coursesData by lazy { MutableLiveData<ResultState<List<GoodsCourse>>>() }
    /**
     * 跳转事件
     */
    val onJumpEvent by lazy { UnPeekLiveData<String>() }

    /**
     * 获取搜索的排行榜
     */
    val searchRankData by lazy { MutableLiveData<ResultState<List<SearchRank>>>() }
    /**
     * 搜索历史记录的展示数据
     */
    val searchHistoryData by lazy { MutableLiveData<List<String>>() }

    /**
     * 保存搜索记录
     * 添加不重复的元素，溢出则从0号索引一次删除添加
     * @param input String 输入的字符
     */
    fun saveSearchHistory(input: String) {
        val sp = AppCache
        val str = sp.historySearch
        // A missing or empty stored string starts a new one-item list, so a first search for
        // "java" stores ["java"].
        if (str.isNullOrEmpty()) {
            //原本的数据为空的状态
            sp.historySearch = Gson().toJson(listOf(input))
        } else {
            //现在搜索记录的数据转换字符串保存在AppCache里面的
            val list = Gson().fromJson<List<String>>(str, object : TypeToken<List<String>>() {}.type)
            //对比是否有相同的数据
            if (!list.contains(input)) {
                // A term already in the list leaves storage untouched, so a repeated term keeps
                // its old position instead of moving to the end.
                val hisList = arrayListOf<String>()
                hisList.addAll(list)
                hisList.add(input)
                // Appending to 10 stored terms gives 11, and removing index 0 drops the oldest to
                // keep 10.
                if (hisList.size > 10) {
                    //超过10条时删除索引为0的最早记录
                    hisList.removeAt(0)
                }
                sp.historySearch = Gson().toJson(hisList)
            }
        }
    }

    /**
     * 通过关键字搜索课程
     * @param body GoodsCoursesBody 课程信息
     */
    fun requestCourses(body: GoodsCoursesBody) {
        requestToState(
            { apiService.courseList(body) },
            coursesData
        )
    }

    /**
     * 加载搜索的历史数据
     */
    fun loadSearchHistory() {
        val data = AppCache.historySearch
        // With no stored history the LiveData receives null rather than an empty list, so
        // observers must handle null.
        val resultList = if (data.isNullOrEmpty()) {
            null
        } else {
            Gson().fromJson<List<String>>(data, object : TypeToken<List<String>>() {}.type)
        }
        // Assigning value is a LiveData main-thread call, so this method must be called on the
        // main thread.
        searchHistoryData.value = resultList
    }

    /**
     * 请求搜索的排行榜
     */
    fun requestSearchRank() {
        requestToState(
            { apiService.searchRank() },
            searchRankData
        )
    }
}
