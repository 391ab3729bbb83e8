/*
 * Holds replay chat state for the screen to observe and records that a replay has started by
 * posting a watch event to the study API.
 */
package sx.baiJia.vm

import androidx.lifecycle.MutableLiveData
import com.baijiayun.playback.bean.models.imodels.IMessageModel
import sx.base.BaseViewModel
import sx.common.bean.requestBody.StartPlayRecordBody
import sx.common.net.studyApiService
import sx.net.ext.requestWithCallbacks

class ReplayViewModel : BaseViewModel() {
    /**
     * Created lazily, so nothing is allocated until a screen first observes or posts messages.
     */
    val messages: MutableLiveData<List<IMessageModel>> by lazy {
        MutableLiveData<List<IMessageModel>>()
    }
    val chatData: MutableLiveData<Map<String, String>> by lazy {
        MutableLiveData<Map<String, String>>()
    }

    /**[courseNo]      课程包id/单课ID
     * @[dutyId] 排课表id
     * 插入 学习记录（类别 2：回放）*/
    fun insertStartPlayRecord(courseNo: String?, dutyId: Int?) {
        // Both IDs are required; if either is null, no request is sent.
        if (courseNo != null && dutyId != null)
            // The success callback is empty, so the response is ignored.
            requestWithCallbacks(
                request = { studyApiService.watchEvent(StartPlayRecordBody(courseNo, dutyId, 2)) },
                onSuccess = {})
    }
}
