/*
 * Loads three calendar lists from the study API and exposes each through its own LiveData: today's
 * duty videos for a date, upcoming duty videos for a course type, and the scheme days for a date.
 * Each request method first cancels the previous job of the same kind, so an older response cannot
 * overwrite a newer one. On failure, null is posted to the matching LiveData.
 */
package sx.study.vm

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import sx.base.BaseViewModel
import sx.common.AppGlobal
import sx.common.CourseType
import sx.common.bean.requestBody.LiveCurrentCalendarBody
import sx.common.bean.requestBody.LiveSchemeCalendarBody
import sx.common.bean.requestBody.UserCourseRequestBody
import sx.common.bean.study.LiveDay
import sx.common.bean.video.Video
import sx.common.net.studyApiService
import sx.common.util.AppCache
import sx.net.ext.requestWithCallbacks

class CalendarViewModel : BaseViewModel() {

    private val schemeData by lazy { MutableLiveData<List<LiveDay>>() }

    private val curData by lazy { MutableLiveData<List<Video>>() }

    private val futureData by lazy { MutableLiveData<List<Video>>() }

    val getCurData get() = curData

    val getFutureData get() = futureData

    val getSchemeData get() = schemeData

    private var schemeCalendarJob: Job? = null
    private var currentLiveJob: Job? = null
    private var futureLiveJob: Job? = null

    fun requestCurrentLive(date: String) {
        currentLiveJob?.cancel()
        currentLiveJob =
            requestWithCallbacks(
                { studyApiService.currentDuty(LiveCurrentCalendarBody(date)) },
                {
                    // Only the first video in the list is checked. If its userName is non-empty
                    // and differs from AppCache.userName, the cache is updated and 0 is posted to
                    // the global user event. This tells observers that the user has switched.
                    it.getOrNull(0)?.let {
                        val userName = it.userName
                        if (!userName.isNullOrEmpty() && AppCache.userName != userName) {
                            AppCache.userName = userName
                            //更新切换用户
                            AppGlobal.viewModel?.userEvent?.value = 0
                        }
                    }
                    // The full list is posted whether or not the cached user name changed.
                    curData.value = it
                }, { curData.value = null })
    }

    fun requestFutureLive(courseType: CourseType) {
        futureLiveJob?.cancel()
        futureLiveJob =
            requestWithCallbacks(
                {
                    // CourseType.ALL sends a null index, so the list is not filtered by course.
                    // Any other type sends its own index.
                    studyApiService.futureDuty(
                        UserCourseRequestBody(
                            if (courseType == CourseType.ALL) null else courseType.index
                        )
                    )
                }, { futureData.value = it }, { futureData.value = null }
            )
    }

    fun requestSchemeCalendar(date: String) {
        schemeCalendarJob?.cancel()
        schemeCalendarJob =
            requestWithCallbacks(
                { studyApiService.schemeCalendar(LiveSchemeCalendarBody(date)) },
                { schemeData.value = it }, { schemeData.value = null })
    }
}
