package sx.common.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.kunminx.architecture.ui.callback.UnPeekLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.base.ext.Format
import app.base.ext.formatMillis
import sx.common.bean.RegisterPushBody
import sx.common.bean.requestBody.CourseBrowsRecord
import sx.common.bean.requestBody.PlayRecordBody
import sx.common.ext.requireLogin
import sx.common.net.apiService
import sx.common.net.studyApiService
import sx.common.net.userApiService
import sx.common.room.AppDatabase
import sx.common.util.AppCache
import sx.common.util.LogcatHelper

/**
 * Holds one-shot UnPeekLiveData event streams and fires network reports that nobody waits on; each
 * report runs in viewModelScope on Dispatchers.IO inside runCatching, so a failure is dropped
 * silently.
 */
class AppViewModel : ViewModel() {
	//用户登录事件，允许空值
	val userEvent: UnPeekLiveData<Int> by lazy {
		UnPeekLiveData.Builder<Int>().setAllowNullValue(true).create()
	}

	val pushMessageEvent: UnPeekLiveData<Int> by lazy {
		UnPeekLiveData<Int>()
	}

	val wechatEvent: UnPeekLiveData<String> by lazy {
		UnPeekLiveData<String>()
	}

	//播放记录提交成功后发送
	val playFinishEvent: UnPeekLiveData<PlayRecordBody> by lazy {
		UnPeekLiveData<PlayRecordBody>()
	}
	val payResultEvent: UnPeekLiveData<Int> by lazy {
		UnPeekLiveData<Int>()
	}

	val paySuccessEvent: UnPeekLiveData<Int> by lazy {
		UnPeekLiveData<Int>()
	}

	fun insertBrowsRecord(times: Long, courseNo: String?) {
		if (courseNo.isNullOrEmpty()) return
		// times is in milliseconds and only browses longer than 3 seconds are reported; integer
		// division sends whole seconds, e.g. 4500 becomes 4.
		if (times <= 3000) return
		requireLogin(null) {
			viewModelScope.launch {
				kotlin.runCatching {
					withContext(Dispatchers.IO) {
						apiService.browseCourse(CourseBrowsRecord(times.toInt()/1000, courseNo))
					}
				}
			}
		}

	}

	fun insertPlayRecord(courseNo: String?, dutyId: Int?, type: Int, isTryVideo: Boolean, joinTime: Long, leaveTime: Long, watchSchedule: Int? = 0, duration: Int? = 0) {
		// A missing id or progress, or a joinTime of zero or less, drops the record; omitted
		// progress arguments default to 0 and are still sent.
		if (courseNo == null || dutyId == null || joinTime <= 0 || watchSchedule == null || duration == null) return
		requireLogin(null) {
			// && binds tighter than ||, so type 2 always qualifies, while type 3 qualifies only
			// when it is not a trial.
			if ((type == 2 || type == 3 && !isTryVideo)) {
				//类型2，或非试看的类型3，才在本地记录播放进度
				val dao = AppDatabase.getInstance().fileDao()
				val info = dao.get(dutyId)
				// Only a row that is already stored is updated; no row is created for an unknown
				// dutyId.
				if (info != null) {
					info.watchSchedule = watchSchedule
					info.duration = duration
					dao.put(info)
				}
			}
			// Both timestamps use Format.DATE_PATTERN_SS, and the trial flag is sent as 1 or 0.
			val record = PlayRecordBody(courseNo, dutyId, type, if (isTryVideo) 1 else 0, joinTime.formatMillis(Format.DATE_PATTERN_SS), leaveTime.formatMillis(Format.DATE_PATTERN_SS), watchSchedule.toLong(), duration.toLong())
			postPlayRecord(record)
		}
	}

	//提交播放记录，成功后通知playFinishEvent
	private fun postPlayRecord(body: PlayRecordBody) {
		viewModelScope.launch {
			kotlin.runCatching {
				withContext(Dispatchers.IO) {
					val result = studyApiService.watchLog(body)
					if (result.isSuccess) {
						// postValue is used because this runs on an IO thread; the event fires
						// only when the result reports success.
						playFinishEvent.postValue(body)
					}
				}
			}
		}
	}

	//领取优惠券
	fun receiverCoupons() {
		requireLogin(null) {
			viewModelScope.launch {
				kotlin.runCatching {
					withContext(Dispatchers.IO) {
						apiService.autoReceiveCoupon()
					}
				}
			}
		}
	}

	fun registerPushId() {
		requireLogin(null) {
			val pushId = AppCache.pushId
			// return@requireLogin leaves only the lambda, so no request is made without a stored
			// push id.
			if (pushId.isNullOrEmpty()) return@requireLogin
			viewModelScope.launch {
				kotlin.runCatching {
					withContext(Dispatchers.IO) {
						userApiService.updateRegId(RegisterPushBody(pushId))
					}
				}
			}
		}
	}

	fun uploadLogs() {
		val logcatHelper = LogcatHelper.getInstance()
		logcatHelper.startCapture()
	}
}
