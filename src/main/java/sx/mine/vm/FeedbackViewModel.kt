/*
 * Submits user feedback with optional images and a zipped log. On the IO dispatcher it fetches one
 * OSS signature, uploads the images at the same time, and may upload the log archive. It then
 * posts a FeedbackBody with the collected URLs. Each upload goes through Params and Upload.start.
 * An exception from any step ends up in resultState as an Error, and success stores the response
 * data there.
 */
package sx.mine.vm

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sx.base.BaseViewModel
import app.base.ext.getCachePath
import app.base.ext.getFileExtension
import app.base.ext.zipFileInDir
import sx.common.base.BaseApp
import sx.common.bean.requestBody.FeedbackBody
import sx.common.net.apiService
import sx.common.net.userApiService
import sx.common.oss.Base
import sx.common.oss.OssSign
import sx.common.oss.Params
import sx.common.oss.Upload
import sx.net.bean.AppException
import sx.net.bean.ResultState

class FeedbackViewModel :BaseViewModel(){
    val resultState = MutableLiveData<ResultState<Any>>()
    fun submitFeedback(context:Context, type: Int, content: String, filePaths: List<String>?, isUploadLog: Boolean) {
        viewModelScope.launch {
            // runCatching wraps the whole IO block, so an exception from ossSign, an awaited
            // upload, the image check or the feedback call becomes an Error state.
            runCatching {
                withContext(Dispatchers.IO) {
                    // One signature is fetched first and shared by every image upload and by the
                    // log upload.
                    val signInfo: OssSign = apiService.ossSign()
                    val fileUrlList = mutableListOf<String>()
                    //上传对应文件
                    filePaths?.map {
                        // All async uploads are started by map before any await, so they run
                        // concurrently.
                        async {
                            uploadFile(context, signInfo, "image", it)
                        }
                    }?.forEach {
                        // Awaiting in list order keeps the URLs in filePaths order, and null or
                        // empty results are dropped.
                        val url = it.await()
                        if (!url.isNullOrEmpty()) {
                            fileUrlList.add(url)
                        }
                    }
                    //上传日志文件
                    var logOssPath: String? = null
                    if (isUploadLog) {
                        val logCacheDir = BaseApp.appContext.getCachePath()
                        logCacheDir.let {
                            val logTempName = "${System.currentTimeMillis()}.zip"
                            // Zips log.txt from the cache directory into a millisecond-named
                            // archive. A null path skips the log upload, and logOssPath stays
                            // null.
                            val logTempFullPath = "log.txt".zipFileInDir(it, logTempName)
                            if (logTempFullPath != null) {
                                //开始上传
                                val params = Params(signInfo, "Logs", logTempName, filePath = logTempFullPath)
                                val upload: Base = Upload(params, context)
                                val result = upload.start().result
                                if (!result.isNullOrEmpty()){
                                    logOssPath = result
                                }
                            }
                        }
                    }
                    //组装参数提交反馈
                    //进行check，如filePaths不为空，但对应的fileUrlList没值，将异常提示出来
                    if (!filePaths.isNullOrEmpty() && fileUrlList.isEmpty()) {
                        throw RuntimeException("image update failed")
                    }

                    val feedbackBody = FeedbackBody(type = type, content = content, logUrl = logOssPath, imgUrls = fileUrlList)
                    userApiService.feedback(feedbackBody)
                }
            }.onSuccess {
                resultState.value = ResultState.Success(it.data)
            }.onFailure {
                resultState.value = ResultState.Error(AppException(throwable = it))
            }
        }
    }

    /**
     * Returns whatever Upload.start reports as its result, which the caller treats as the uploaded
     * file's URL only when it is non-empty.
     */
    private suspend fun uploadFile(context: Context, signInfo: OssSign, fileType: String, localOldPath: String):String? {
        // Renamed to the current time in milliseconds plus a random UUID, keeping the original extension.
        val fileNewName = "${System.currentTimeMillis()}_${java.util.UUID.randomUUID()}.${localOldPath.getFileExtension()}"
        val params = Params(signInfo, fileType, fileNewName, filePath = localOldPath)
        val upload: Base = Upload(params, context)
        return upload.start().result
    }
}
