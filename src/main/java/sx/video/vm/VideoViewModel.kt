/*
 * Sends a recorded lesson's first play to the study API's watchEvent as a StartPlayRecordBody with
 * type 3; the second callback it passes is empty.
 */
package sx.video.vm

import sx.base.BaseViewModel
import sx.common.bean.requestBody.StartPlayRecordBody
import sx.common.net.studyApiService
import sx.net.ext.requestWithCallbacks

class VideoViewModel : BaseViewModel() {

    /**
     * 录播首次播放记录（场次类型 3 点播）；缺少课程编号或场次时不记录
     */
    fun recordFirstPlay(courseNo: String?, dutyId: Int?) {
        if (courseNo == null || dutyId == null) return
        requestWithCallbacks({
            studyApiService.watchEvent(StartPlayRecordBody(courseNo, dutyId, 3))
        }, {})
    }
}
