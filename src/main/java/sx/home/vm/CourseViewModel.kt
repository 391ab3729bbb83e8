/*
 * Holds the course screens' request state as lazily created LiveData, each wrapping a ResultState.
 * Each public method starts one request through apiService or userApiService. It either hands the
 * request and a target LiveData to requestToState, or uses requestWithCallbacks to build the
 * Success or Error itself. coursesData is shared by the list, favorites, history and
 * recommendation requests, so an observer sees whichever of them finished last.
 */
package sx.home.vm

import androidx.lifecycle.MutableLiveData
import app.wechat.WeChatApi
import sx.base.BaseViewModel
import sx.common.bean.CourseChapter
import sx.common.bean.goods.GoodsCourse
import sx.common.bean.requestBody.CollectStateBody
import sx.common.bean.requestBody.CourseInfoBody
import sx.common.bean.requestBody.CourseNoBody
import sx.common.bean.requestBody.GoodsCoursesBody
import sx.common.bean.requestBody.Paging
import sx.common.bean.requestBody.RecordDeleteBody
import sx.common.net.apiService
import sx.common.net.userApiService
import sx.net.bean.ResultState
import sx.net.ext.requestToState
import sx.net.ext.requestWithCallbacks

class CourseViewModel : BaseViewModel() {

    val courseInfoData by lazy { MutableLiveData<ResultState<GoodsCourse>>() }
    val courseCatalogueData by lazy { MutableLiveData<ResultState<List<CourseChapter>>>() }
    val coursesData by lazy { MutableLiveData<ResultState<List<GoodsCourse>>>() }
    /**
     * Pairs each list with the order value of the body that asked for it, so an observer can match
     * a result to its sort.
     */
    val coursesDataForSort by lazy { MutableLiveData<ResultState<Pair<Int?,List<GoodsCourse>>>>() }
    val collectState by lazy { MutableLiveData<ResultState<Int>>() }
    val freeCourseReceiveData by lazy { MutableLiveData<ResultState<Any>>() }
    val deleteCoursesData by lazy { MutableLiveData<ResultState<List<String>>>() }

    /**
     * Success emits the ids passed in, not anything the server returns, so observers can drop
     * exactly those entries.
     */
    fun deleteHistoryCourse(type:Int, ids:List<String>) = requestWithCallbacks(
        {
            val body = RecordDeleteBody(type, ids.toMutableList())
            userApiService.clearCourse(body)
        },
        { deleteCoursesData.value = ResultState.Success(ids) },
        { deleteCoursesData.value = ResultState.Error(it) },
    )

    fun freeCourseReceive(courseNo : String) = requestToState(
        { apiService.addStudy(courseNo) },
        freeCourseReceiveData
    )

    fun requestCatalogue(course: GoodsCourse?) {
        // A null course starts no request and leaves courseCatalogueData as it was.
        course ?: return
        // Live and recorded courses use different catalogue endpoints but fill the same LiveData.
        when (course.isLive) {
            true -> requestToState(
                {
                    apiService.livingTree(
                        CourseInfoBody(
                            course.courseNo
                        )
                    )
                },
                courseCatalogueData
            )
            false -> requestToState(
                {
                    apiService.recordingTree(
                        CourseInfoBody(
                            course.courseNo
                        )
                    )
                },
                courseCatalogueData
            )
        }
    }

    fun requestConsultantUid() = requestWithCallbacks(
        { apiService.consultantUid() },
        {
            when {
                // A null or empty uid ends quietly, with no toast; otherwise the uid is passed as
                // both arguments of launchMiniProgram.
                it.isNullOrEmpty() -> {}
                else -> WeChatApi.launchMiniProgram(it, it)
            }
        },
        { toast.value = "获取咨询师失败" },
        isShowDialog = true
    )

    fun requestCourseInfo(courseNo: String) = requestToState(
        { apiService.courseDetail(CourseNoBody(courseNo)) },
        courseInfoData
    )

    fun requestCourses(body: GoodsCoursesBody) = requestToState(
        { apiService.courseList(body) },
        coursesData
    )

    fun requestCoursesForSort(body: GoodsCoursesBody) = requestWithCallbacks(
        { apiService.courseList(body) },
        { coursesDataForSort.value= ResultState.Success(Pair(body.order, it)) },
        { coursesDataForSort.value= ResultState.Error(it, body.order) },
    )

    fun requestFavorites(paging: Int) = requestToState(
        { userApiService.collectList(Paging(current = paging)) },
        coursesData
    )

    fun requestHistoryCourses(paging: Int) = requestToState(
        { userApiService.browseHistory(Paging(current = paging)) },
        coursesData
    )

    /**
     * Note the argument order: size comes before paging in CourseInfoBody, and size defaults to
     * 10.
     */
    fun requestRecommendCourse(courseNo: String, paging: Int, size: Int = 10) = requestToState(
        { apiService.courseRecommend(CourseInfoBody(courseNo, size, paging)) },
        coursesData
    )

    /**
     * Both outcomes carry the requested state, so on Error an observer knows which change failed.
     */
    fun updateCollectState(courseNo: String, state: Int) = requestWithCallbacks(
        { userApiService.collect(CollectStateBody(courseNo, state)) },
        { collectState.value = ResultState.Success(state) },
        { collectState.value = ResultState.Error(it, state) },
    )
}
