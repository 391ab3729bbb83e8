/*
 * Loads a course's detail, recommended courses and chapter catalogue from the network and
 * publishes each result through its own LiveData. For live courses, the catalogue also yields a
 * short list of duties that start or end within an hour of now. requestLivePlayState then updates
 * that list's states in place. So requestCatalogue with isLiving true must succeed before
 * requestLivePlayState has any ids to send. A failed state request bumps a timestamp StateFlow,
 * which observeLiveStateRefresh re-emits after a three-second delay.
 */
package sx.study.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import sx.base.BaseViewModel
import app.base.ext.getOrNull
import app.base.ext.parseDate
import sx.common.AppGlobal
import sx.common.bean.CourseChapter
import sx.common.bean.goods.GoodsCourse
import sx.common.bean.requestBody.CourseInfoBody
import sx.common.bean.requestBody.CourseNoBody
import sx.common.bean.requestBody.LivePlayStateBody
import sx.common.bean.video.LivePlayState
import sx.common.net.apiService
import sx.common.net.studyApiService
import sx.common.util.AppCache
import sx.net.bean.ResultState
import sx.net.ext.requestToState
import sx.net.ext.requestWithCallbacks
import kotlin.math.abs

/**
 * 课程相关接口请求
 */
class CourseViewModel : BaseViewModel() {
    /**
     * 课程详情
     */
    val detailInfoData by lazy { MutableLiveData<ResultState<GoodsCourse>>() }

    /**
     * 推荐课程
     */
    val coursesData by lazy { MutableLiveData<ResultState<List<GoodsCourse>>>() }

    /**
     * 课程目录
     */
    val catalogueData by lazy { MutableLiveData<List<CourseChapter>?>() }

    /**
     * 近期的直播(包含回放)
     */
    val recentLiveData by lazy { MutableLiveData<List<LivePlayState>?>() }

    /**
     * 直播状态刷新流
     */
    private val livePlayState by lazy { MutableStateFlow(0L) }

    /**
     * 课程目录，由于重播课程不需要重播状态，只有直播课时才更新
     * @param resultList 大纲结核
     */
    private fun refreshRecentLive(resultList: List<CourseChapter>?) {
        // Stays an empty list, not null, when the catalogue is null or empty, so observers can
        // tell "no recent lives" from a failed load.
        val result = arrayListOf<LivePlayState>()
        resultList?.takeIf { it.isNotEmpty() }?.also {
            val currentTime = System.currentTimeMillis()

            for (item in it) {
                //考虑到体验，只有最近一小时前后有课程，才进行查询。
                item.livingCourseDutyVOS?.forEach { d ->
                    //回播，不处理
                    if (d.type == 1 && d.livingType == 2) return@forEach

                    //起始时间
                    val startTime = d.dutyStartTime?.let { s ->
                        s.parseDate()?.time
                    } ?: 0L

                    //结束时间
                    val endTime = d.dutyEndTime?.let { s ->
                        s.parseDate()?.time
                    } ?: 0L

                    // A missing or unparseable time counts as 0L, which is never within the
                    // window. Example: a duty starting at 10:00 checked at 9:30 is 1,800,000 ms
                    // away, below 3,600,000, so it is added.
                    if (abs(currentTime - startTime) < 1 * 3600 * 1000 || abs(currentTime - endTime) < 1 * 3600 * 1000) {
                        result.add(LivePlayState(d.dutyId, d.liveState, d.playbackTranscodingState))
                    }
                }
            }
        }

        recentLiveData.value = result
    }

    /**
     * 刷新直播状态
     */
    fun refreshLiveState() {
        // StateFlow only emits a value that differs from the current one, so two calls in the same
        // millisecond give a single emission.
        livePlayState.value = System.currentTimeMillis()
    }

    /**
     * 创建直播状态更新流
     */
    fun observeLiveStateRefresh(): Flow<Long> {
        // The StateFlow already keeps only its latest value. A zero-capacity buffer that drops the
        // oldest still lets a slow collector see only the newest timestamp.
        return livePlayState
            .buffer(0, BufferOverflow.DROP_OLDEST).filter { lastTime ->
                //延迟3秒后，只放行大于0的时间
                delay(3000)
                // This drops the initial 0L, so collectors react only to real refresh requests.
                lastTime > 0L
            }.flowOn(Dispatchers.IO)
    }

    /**
     * 课程大纲目录，录播和直播目录
     *
     * [sx.common.AppGlobal]
     */
    fun requestCatalogue(isLiving: Boolean, courseNo: String) {
        if (isLiving) requestWithCallbacks(
            { studyApiService.livingTree(CourseInfoBody(courseNo)) },
            { resultList ->
                //直播课程需要
                resultList.getOrNull(0)?.livingCourseDutyVOS?.getOrNull(0)?.apply {
                    // The user name is taken only from the first duty of the first chapter.
                    // userEvent is posted only when that name is non-empty and differs from the
                    // cached one.
                    userName?.takeIf { it.isNotEmpty() }?.also {
                        if (AppCache.userName != it) {
                            AppCache.userName = it
                            AppGlobal.viewModel?.userEvent?.value = 0
                        }
                    }
                }
                catalogueData.value = resultList ?: emptyList()
                // Runs after catalogueData is set, so recentLiveData always comes from the
                // catalogue just published.
                refreshRecentLive(resultList)
            }, {
                // On failure both values become null, unlike an empty result, which becomes empty
                // lists.
                catalogueData.value = null
                recentLiveData.value = null
            })
        else requestWithCallbacks(
            { studyApiService.recordingTree(CourseInfoBody(courseNo)) },
            { resultList ->
                catalogueData.value = resultList ?: emptyList()
            }, {
                catalogueData.value = null
            })
    }

    /**
     * 获取课程详情
     */
    fun requestCourseInfo(courseNo: String) {
        requestToState({ apiService.courseDetail(CourseNoBody(courseNo)) }, detailInfoData)
    }

    /**
     * 更新近期的直播课程状态
     */
    fun requestLivePlayState() {
        // Nothing is requested until a live catalogue has produced at least one recent duty.
        val idList = recentLiveData.value?.map { it.dutyId }
        if (idList.isNullOrEmpty()) return

        requestWithCallbacks(
            {
                studyApiService.livingState(
                    LivePlayStateBody(
                        idList
                    )
                )
            },
            { latestItems ->
                val items = recentLiveData.value
                if (!items.isNullOrEmpty()) {
                    // An empty reply clears the whole recent list, which stops later polls at the
                    // early return above.
                    if (latestItems.isNullOrEmpty()) recentLiveData.value = null
                    else {
                        // Items are changed in place by dutyId. Duties missing from the reply keep
                        // their old states, and the same list is posted again.
                        items.forEach { item ->
                            latestItems.firstOrNull { it.dutyId == item.dutyId }?.apply {
                                item.liveState = liveState
                                item.playbackTranscodingState = playbackTranscodingState
                            }
                        }

                        recentLiveData.value = items
                    }
                }
            },
            {
                // Retries only through the refresh flow, and only while there are still recent
                // duties to track.
                if (!recentLiveData.value.isNullOrEmpty()) {
                    refreshLiveState()
                }
            })
    }

    /**
     * 推荐的课程列表
     */
    fun requestRecommendCourses(courseNo: String, paging: Int, size: Int = 10) {
        // paging and size are passed in the request body; size defaults to 10.
        requestToState({
            apiService.courseRecommend(
                CourseInfoBody(
                    courseNo,
                    size,
                    paging
                )
            )
        }, coursesData)
    }
}
