/*
 * Loads a room's replay chat messages on the IO dispatcher and publishes them as one list. It
 * converts each message's createTime string, parsed as UTC, into its numeric time field. An empty
 * or missing list and any exception both publish null.
 */
package sx.live.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sx.base.BaseViewModel
import app.base.ext.UTCTimeZone
import app.base.ext.parseUtcDate
import sx.common.bean.requestBody.SxReplayChatBody
import sx.common.bean.video.SxChatModel
import sx.common.net.studyApiService

class ReplayChatViewModel : BaseViewModel() {
    val chatInfo by lazy { MutableLiveData<List<SxChatModel>?>() }

    fun queryChatInfo(token: String, roomNumber: String) {
        viewModelScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    studyApiService.replayChats(
                        token,
                        SxReplayChatBody(roomNumber)
                    ).data?.content?.toList()?.also {
                        // An empty list is turned into null, so observers handle a single "no
                        // chat" case.
                        if (it.isNullOrEmpty()) return@withContext null
                        // If createTime cannot be parsed, time falls back to 0L rather than
                        // failing the whole list.
                        it.forEach { model ->
                            model.time = model.createTime.parseUtcDate(UTCTimeZone.UTC)?.time ?: 0L
                        }
                    }
                }
            }.onSuccess {
                chatInfo.value = it
            }.onFailure {
                chatInfo.value = null
            }
        }
    }
}
