/*
 * Launches coroutines in the view model's scope and turns a BaseResponse request into either a
 * ResultState LiveData update or success and error callbacks. Both request helpers can drive the
 * shared loadingDialog and toast LiveData, setting loading true before the request and false on
 * either outcome. A response with isSuccess false and a thrown exception both become an
 * AppException: the first keeps msg and errorCode, the second wraps the throwable with a null msg
 * and code 0.
 */
package sx.net.ext

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import sx.base.BaseViewModel
import sx.net.bean.AppException
import sx.net.bean.BaseResponse
import sx.net.bean.ResultState

/**
 * Waits without blocking a thread, then runs call; if the view model's scope is cancelled first,
 * call never runs.
 */
fun BaseViewModel.delay(timeMillis: Long, call: () -> Unit) = viewModelScope.launch {
    kotlinx.coroutines.delay(timeMillis)
    call()
}
fun BaseViewModel.launch(block: suspend () -> Unit) = viewModelScope.launch {
    block()
}


fun <T> BaseViewModel.requestToState(
    request: suspend () -> BaseResponse<T>,
    resultState: MutableLiveData<ResultState<T>>,
    isShowLoading: Boolean = false,
    isShowResultToast: Boolean = false
                                    ) = viewModelScope.launch {
    kotlin.runCatching {
        // Setting loading inside runCatching means a failure here is reported like a failed
        // request.
        if (isShowLoading) loadingDialog.value = true
        request() //请求体
    }.onSuccess {
        if (isShowLoading) loadingDialog.value = false
        //请求成功
        if (it.isSuccess) {
            if (isShowResultToast) toast.value = "请求成功"
            resultState.value = ResultState.Success(it.content)
        } else {
            if (isShowResultToast) toast.value = it.msg
            // For example, a reply with isSuccess false, msg "x" and errorCode 500 yields
            // Error(AppException("x", 500)).
            resultState.value = ResultState.Error(AppException(it.msg, it.errorCode))
        }

    }.onFailure {
        if (isShowLoading) loadingDialog.value = false
        if (isShowResultToast) toast.value = "请求失败"
        //网络请求异常 关闭万能加载框
        resultState.value = ResultState.Error(AppException(throwable = it))
    }
}
//请求方法 带错误回调函数
fun <T> BaseViewModel.requestWithCallbacks(
    request: suspend () -> BaseResponse<T>,
    onSuccess: (T) -> Unit,
    onError: ((AppException) -> Unit)? = null,
    isShowDialog: Boolean = false,
    isShowResultToast: Boolean = false
                                    ) = viewModelScope.launch {
    kotlin.runCatching {
        if (isShowDialog) loadingDialog.value = true
        request() // 执行请求
    }.onSuccess {
        if (isShowDialog) loadingDialog.value = false

        // 请求成功
        if (it.isSuccess) {
            if (isShowResultToast) toast.value = "请求成功"
            onSuccess(it.content) // 调用成功回调
        } else {
            if (isShowResultToast) toast.value = it.msg
            // With no onError, a failed reply or exception is not reported to the caller.
            onError?.invoke(AppException(it.msg, it.errorCode)) // 调用错误回调
        }
    }.onFailure {
        if (isShowDialog) loadingDialog.value = false
        if (isShowResultToast) toast.value = "请求失败"

        // 请求异常
        onError?.invoke(AppException(throwable = it)) // 调用错误回调
    }
}
