/*
 * View model for the live room that holds lazily created LiveData holders and sends watch reports
 * to the study API. startPing loops forever inside the launched coroutine and posts a watchStart
 * every 30 seconds. insertStartPlayRecord posts a single watchEvent. Both skip silently when the
 * course number or duty id is null, and both pass 1 as the third body field.
 */
package sx.baiJia.vm

import androidx.lifecycle.MutableLiveData
import com.baijiayun.livecore.models.imodels.IAnnouncementModel
import com.baijiayun.livecore.models.imodels.IExpressionModel
import com.baijiayun.livecore.models.imodels.IMessageModel
import kotlin.Pair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import sx.base.BaseViewModel
import sx.common.bean.requestBody.StartPlayRecordBody
import sx.common.net.studyApiService
import sx.net.ext.launch
import sx.net.ext.requestWithCallbacks

class LiveViewModel : BaseViewModel() {
    /**
     * Each holder is created only when its public getter is first read, so streams that are never
     * read allocate nothing.
     */
    private val messagesLazy = lazy { MutableLiveData<List<IMessageModel>>() }
    val messages get() = messagesLazy.value
    private val announcementLazy = lazy { MutableLiveData<IAnnouncementModel>() }
    val announcement get() = announcementLazy.value
    private val chatDataLazy = lazy { MutableLiveData<Pair<String?, List<IExpressionModel>>>() }
    val chatData get() = chatDataLazy.value
    private val messageLazy = lazy { MutableLiveData<String>() }
    val message get() = messageLazy.value

    fun startPing(courseNo: String?, dutyId: Int?) {
        if (courseNo == null || dutyId == null) {
            return
        }
        launch {
            // Report every 30 seconds while the scope is alive
            flow {
                // Emission and the 30-second delay run on Dispatchers.Default through flowOn. The
                // first value is emitted before any delay, so reports go out at 0 s, 30 s, 60 s
                // and so on.
                while (true) {
                    emit(1)
                    delay(30_000)
                }
            }.flowOn(Dispatchers.Default).collect {
                // The empty callback passed here does nothing with the result of each tick's
                // request.
                requestWithCallbacks({
                    studyApiService.watchStart(StartPlayRecordBody(courseNo, dutyId, 1))
                }, {})
            }
        }
    }

    fun insertStartPlayRecord(courseNo: String?, dutyId: Int?) {
        if (courseNo == null || dutyId == null) {
            return
        }
        requestWithCallbacks({
            studyApiService.watchEvent(StartPlayRecordBody(courseNo, dutyId, 1))
        }, {})
    }
}
