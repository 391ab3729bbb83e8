/*
 * Exposes live-room state as LiveData and issues two network operations: a play-record report
 * whose result is ignored, and a room lookup. The room lookup chains three calls on the IO
 * dispatcher (token, then room info, then signature) and publishes room, top image and
 * announcement together. A missing token or room result publishes null to all three, and so does
 * any thrown exception, so observers never see a partial mix.
 */
package sx.live.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sx.base.BaseViewModel
import sx.common.bean.requestBody.SxSignatureBody
import sx.common.bean.requestBody.SxTokenBody
import sx.common.bean.requestBody.StartPlayRecordBody
import sx.common.bean.video.SxRoomInfo
import sx.common.bean.video.SxTopInfo
import sx.common.net.studyApiService
import sx.common.util.AppCache
import sx.net.ext.requestWithCallbacks

class LiveViewModel : BaseViewModel() {
    val emitFlutter by lazy { MutableLiveData<Int>() }

    val roomInfo by lazy { MutableLiveData<SxRoomInfo?>() }

    val announcement by lazy { MutableLiveData<String?>() }

    val topInfo by lazy { MutableLiveData<SxTopInfo?>() }

    fun insertStartPlayRecord(courseNo: String?, dutyId: Int?) {
        // Both values are required for the request body, so the report is skipped if either is
        // missing.
        if (courseNo == null || dutyId == null) return
        // Empty callbacks mean both success and failure are discarded.
        requestWithCallbacks({
            studyApiService.watchEvent(StartPlayRecordBody(courseNo, dutyId, 1))
        }, onSuccess = {}, onError = {})
    }

    fun queryRoomInfo(roomId: String) {
        viewModelScope.launch {
            runCatching {
                // Only the network work runs on IO; the LiveData writes below happen after
                // withContext returns to the viewModelScope dispatcher.
                withContext(Dispatchers.IO) {
                    // token -> room info -> signature; any missing step yields null
                    studyApiService.roomToken(
                        SxTokenBody(
                            AppCache.flowNo, AppCache.cellphone, AppCache.iconUrl, AppCache.userName
                        )
                    ).data?.also { token ->
                        if (token.token.isNullOrEmpty()) return@withContext null
                    }?.let { token ->
                        studyApiService.roomInfo(token.token!!, roomId).data?.also {
                            // The signature is requested with the same token and the room's
                            // lecturer secret key, then stored on the room object together with
                            // the token.
                            it.signature = studyApiService.signature(
                                token.token!!, SxSignatureBody(it.lecturerLivingSecretKey)
                            ).data
                            it.token = token
                            if (it.topInfo?.isNotEmpty() == true) {
                                // Malformed JSON in topInfo throws here, and runCatching routes
                                // that to onFailure, which clears all three values.
                                it.topImage = Gson().fromJson(it.topInfo, SxTopInfo::class.java)
                            }
                        }
                    }
                }
            }.onSuccess {
                // A null result from a missing token or room arrives here rather than in
                // onFailure, and still nulls all three.
                roomInfo.value = it
                topInfo.value = it?.topImage
                announcement.value = it?.announcement
            }.onFailure {
                roomInfo.value = null
                topInfo.value = null
                announcement.value = null
            }
        }
    }
}
