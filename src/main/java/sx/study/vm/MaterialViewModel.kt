/*
 * Fetches the study materials for a course number through requestToState. materialsData then
 * receives a ResultState describing that request.
 */
package sx.study.vm

import androidx.lifecycle.MutableLiveData
import sx.base.BaseViewModel
import sx.common.bean.requestBody.CourseInfoBody
import sx.common.bean.study.StudyMaterial
import sx.common.net.studyApiService
import sx.net.bean.ResultState
import sx.net.ext.requestToState

class MaterialViewModel : BaseViewModel() {

    private val materialsData by lazy { MutableLiveData<ResultState<List<StudyMaterial>>>() }
    private val decodeUrlData by lazy { MutableLiveData<ResultState<StudyMaterial>>() }

    val getMaterialsData get() = materialsData

    /**
     * This method keeps no job reference, so an earlier call is not cancelled here when a new one
     * starts.
     */
    fun requestMaterials(courseNo: String){
        requestToState({ studyApiService.materials(CourseInfoBody(courseNo)) }, materialsData)
    }
}
