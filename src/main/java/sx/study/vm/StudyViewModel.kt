/*
 * Loads the user's study statistics and course list, and publishes each request's state through
 * its own LiveData for the UI to observe. Each request method wraps one studyApiService call in
 * requestToState, which feeds the resulting state into the matching holder.
 */
package sx.study.vm

import androidx.lifecycle.MutableLiveData
import sx.base.BaseViewModel
import sx.common.CourseType
import sx.common.bean.requestBody.UserCourseRequestBody
import sx.common.bean.study.StudyCourse
import sx.common.bean.study.StudyStatistic
import sx.common.net.studyApiService
import sx.net.bean.ResultState
import sx.net.ext.requestToState

class StudyViewModel : BaseViewModel() {

    val statisticData by lazy { MutableLiveData<ResultState<StudyStatistic>>() }
    val coursesData by lazy { MutableLiveData<ResultState<List<StudyCourse>>>() }

    fun requestCourses(courseType: CourseType) {
        val body = UserCourseRequestBody(
            when (courseType) {
                // ALL sends null rather than an index; every other type sends its own index.
                CourseType.ALL -> null
                else -> courseType.index
            }
        )
        requestToState({
            studyApiService.courseList(body)
        }, coursesData)
    }

    fun requestStudyStatistic() {
        requestToState({
            studyApiService.studyCount()
        }, statisticData)
    }

}
