/*
 * Builds the list of courses that have locally stored files, pairing each course with its total
 * stored-file count and the count whose downloadState equals 5. requestCourses fetches the user's
 * course list from the network. refreshCourses reuses the courses already held in coursesData, so
 * it does nothing until a successful, non-empty load exists. Both do the database and network work
 * on the IO dispatcher and publish Success or Error to coursesData.
 */
package sx.study.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sx.base.BaseViewModel
import sx.common.CacheType
import sx.common.bean.requestBody.UserCourseRequestBody
import sx.common.bean.study.CacheCourse
import sx.common.bean.study.StudyCourse
import sx.common.net.studyApiService
import sx.common.room.AppDatabase
import sx.common.room.bean.FileInfo
import sx.net.bean.AppException
import sx.net.bean.ResultState

class CacheViewModel : BaseViewModel() {

    //课程列表
    val coursesData by lazy { MutableLiveData<ResultState<List<CacheCourse>>>() }

    //获取解密视频url
    private val decodeUrlData by lazy { MutableLiveData<ResultState<FileInfo>>() }


    //查询课程下已缓存的数量 下载状态必须为 5
    private fun queryCourses(
        list: List<StudyCourse>?,
        type: CacheType
    ): List<CacheCourse> {
        val courses = mutableListOf<CacheCourse>()
        if (!list.isNullOrEmpty()) {
            val fileDao = AppDatabase.getInstance().fileDao()
            list.forEach {
                // VIDEO reads all video entries for the course. FILE calls getAll with 0 as its
                // second argument.
                val result = when (type) {
                    CacheType.VIDEO -> fileDao.getAllVideo(it.courseNo)
                    CacheType.FILE -> fileDao.getAll(it.courseNo, 0)
                }
                // Courses with no stored entries are dropped, so the output can be shorter than
                // the input. For example, three courses where one has no rows yield two
                // CacheCourse items.
                if (!result.isNullOrEmpty()) {
                    // For example, 4 rows with states 5, 5, 2, 5 give a total of 4 and a finished
                    // count of 3.
                    courses.add(
                        CacheCourse(
                            result.size,
                            result.count { fileInfo ->
                                fileInfo.downloadState == 5
                            },
                            it
                        )
                    )
                }
            }
        }
        // A null or empty input returns an empty list rather than failing.
        return courses
    }


    //刷新列表
    fun refreshCourses(type: CacheType) {
        val cacheList = coursesData.value
        //刷新需要以现有列表为数据源
        if (cacheList is ResultState.Success<List<CacheCourse>>) {
            val data = cacheList.data
            if (!data.isNullOrEmpty()) {
                viewModelScope.launch {
                    runCatching {
                        withContext(Dispatchers.IO) {
                            // Only the StudyCourse inside each existing entry is passed on, so the
                            // counts are recomputed but the set of courses can only shrink.
                            queryCourses(data.map { it.course }, type)
                        }
                    }.onSuccess {
                        // This runs after withContext returns, back on viewModelScope's main
                        // dispatcher, where setting value directly is allowed.
                        coursesData.value = ResultState.Success(it)
                    }.onFailure { e ->
                        coursesData.value = ResultState.Error(AppException(throwable = e))
                    }
                }
            }
        }
    }

    //获取课程列表
    fun requestCourses(type: CacheType) {
        viewModelScope.launch {
            runCatching {
                //请求课程列表并查询缓存数量
                withContext(Dispatchers.IO) {
                    // A null data field in the response reaches queryCourses and results in an
                    // empty Success list.
                    queryCourses(
                        studyApiService.courseList(
                            UserCourseRequestBody()
                        ).data,
                        type
                    )
                }
            }.onSuccess { coursesData.value = ResultState.Success(it) }
                .onFailure { e -> coursesData.value = ResultState.Error(AppException(throwable = e)) }
        }
    }
}
