/*
 * Supports replay playback by logging a start-of-play record and loading room info into roomInfo
 * for observers. queryRoomInfo fetches a room token from cached user fields, then the room info
 * with that token, and fills derived fields on the IO dispatcher before publishing. A missing step
 * or an error publishes null.
 */
package sx.live.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sx.base.BaseViewModel
import app.base.ext.UTCTimeZone
import app.base.ext.parseUtcDate
import sx.common.bean.requestBody.SxTokenBody
import sx.common.bean.requestBody.StartPlayRecordBody
import sx.common.bean.video.SxRoomInfo
import sx.common.bean.video.SxTopInfo
import sx.common.net.studyApiService
import sx.common.util.AppCache
import sx.net.ext.requestWithCallbacks

/**
 * 功    能：回放
 */
class ReplayViewModel : BaseViewModel(){

    val roomInfo: MutableLiveData<SxRoomInfo> by lazy { MutableLiveData<SxRoomInfo>() }
    val onProgress: MutableStateFlow<Int> by lazy { MutableStateFlow(0) }

    /**
     * 插入看录播记录
     */
    fun insertStartPlayRecord(courseNo: String?, dutyId: Int?)  {
        // Without both identifiers no record is sent.
        if (courseNo==null || dutyId==null) return

        requestWithCallbacks({
            studyApiService.watchEvent(StartPlayRecordBody(
                courseNo = courseNo,
                dutyId = dutyId,
                dutyType = 2
            ))
        }, {

        })
    }
    /**
     * 获取直播间信息
     */
    fun queryRoomInfo(roomId : String) {
        viewModelScope.launch {
            try {
                val info = withContext(Dispatchers.IO) {
                    // A null token response returns null from the whole block, so roomInfo is
                    // published as null.
                    val getToken = studyApiService.roomToken(
                        SxTokenBody(
                        AppCache.flowNo,
                        AppCache.cellphone,
                        AppCache.iconUrl,
                        AppCache.userName)
                    ).data ?: return@withContext null

                    //直播间信息
                    val token = getToken.token
                    // A null or empty token skips the room request.
                    val info = if (token.isNullOrEmpty()) null else {
                        studyApiService.roomInfo(token, roomId).data
                    }
                    info?.token = getToken

                    // The recording's start time is parsed as GMT+8 into epoch milliseconds, and a
                    // missing or unparseable time gives 0.
                    info?.startTime = info?.recordJobGetRespVO?.fileStartTime?.let {
                        it.parseUtcDate(UTCTimeZone.GMT_PLUS_8)?.time
                    } ?: 0L

                    //解析顶部信息
                    if (!info?.topInfo.isNullOrEmpty()){
                        // topInfo holds JSON text, and a malformed value throws and is caught
                        // below.
                        info?.topImage = Gson().fromJson(info?.topInfo!!, SxTopInfo::class.java)
                    }
                    info
                }
                // This runs on the main thread, since viewModelScope launches there and
                // withContext returns to it.
                roomInfo.value = info

            }catch (e : Throwable){
                // Network and parse failures end the same way as a missing room.
                roomInfo.value = null
            }
        }

    }

}
