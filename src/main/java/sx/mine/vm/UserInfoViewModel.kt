/*
 * Saves profile edits and member labels, loads the labels, and reports each outcome through
 * LiveData. updateUserInfo runs the avatar upload and the profile request on the IO dispatcher,
 * then publishes a ResultState to resultData back in viewModelScope. The label calls go through
 * requestWithCallbacks.
 */
package sx.mine.vm

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import app.base.ext.getFileExtension
import sx.base.BaseViewModel
import sx.common.bean.requestBody.UserInfoBody
import sx.common.bean.requestBody.UserLabelUpdateBody
import sx.common.bean.user.Label
import sx.common.bean.user.UserLabel
import sx.common.net.apiService
import sx.common.net.userApiService
import sx.common.oss.Params
import sx.common.oss.Upload
import sx.common.util.AppCache
import sx.net.bean.AppException
import sx.net.bean.ResultState
import sx.net.ext.requestWithCallbacks

class UserInfoViewModel : BaseViewModel() {

    /**
     * Holds the server's message on success, or the error from a failed upload, a failed request
     * or a refused update.
     */
    val resultData = MutableLiveData<ResultState<String>>()

    val userLabelsData = MutableLiveData<UserLabel>()

    /**
     * Carries the label type with the labels that were saved.
     */
    val userLabelsUpdateData = MutableLiveData<ResultState<Pair<Int, MutableList<Label>?>?>>()

    /**
     * A local avatar file is uploaded to OSS first and its address sent in its place. On success
     * the sent fields are written to AppCache.
     */
    fun updateUserInfo(context: Context, body: UserInfoBody) {
        viewModelScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    // Only a path naming an existing local file is uploaded; a remote URL or a
                    // missing file is sent unchanged.
                    body.iconUrl?.takeIf { File(it).exists() }?.let { path ->
                        val fileName = "${System.currentTimeMillis()}.${path.getFileExtension()}"
                        val params = Upload(Params(apiService.ossSign(), "image", fileName, filePath = path), context).start()
                        // A failed upload throws, so runCatching skips updateInfo and reports the
                        // error instead.
                        if (!params.success) throw RuntimeException("image update failed")
                        body.iconUrl = params.result
                    }
                    userApiService.updateInfo(body)
                }
            }.onSuccess {
                // A reply that arrives but is refused reports its msg and errorCode without
                // touching AppCache.
                if (it.isSuccess) {
                    // Only fields set in the body are cached; null fields leave AppCache as it
                    // was.
                    body.userName?.let { name -> AppCache.userName = name }
                    body.userSex?.let { sex -> AppCache.sex = sex }
                    body.userBirthday?.let { birthday -> AppCache.birthday = birthday }
                    body.sigenatrue?.let { sign -> AppCache.signature = sign }
                    body.iconUrl?.let { url -> AppCache.iconUrl = url }
                    resultData.value = ResultState.Success(it.msg.orEmpty())
                } else {
                    resultData.value = ResultState.Error(AppException(it.msg, it.errorCode))
                }
            }.onFailure {
                resultData.value = ResultState.Error(AppException(throwable = it))
            }
        }
    }

    fun requestUserLabels() {
        requestWithCallbacks({ userApiService.memberLabels() }, { userLabelsData.value = it })
    }

    fun updateMemberLabels(type: Int, labels: MutableList<Label>) {
        // On success, the type and the list that was sent are posted, not labels read back from
        // the server.
        requestWithCallbacks(
            { userApiService.updateLabels(UserLabelUpdateBody(type, labels.map { it.lableNo })) },
            { userLabelsUpdateData.value = ResultState.Success(type to labels) },
            { userLabelsUpdateData.value = ResultState.Error(it) }
        )
    }
}
