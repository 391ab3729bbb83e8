/*
 * Handles the SMS captcha requests: checking a phone number, sending a code and verifying it, each
 * posting a ResultState to its own LiveData. Check and send hand their LiveData to requestToState,
 * while verification uses callbacks so its success can carry the submitted phone and code.
 */
package sx.login.vm

import androidx.lifecycle.MutableLiveData
import sx.base.BaseViewModel
import sx.common.CaptchaType
import sx.common.bean.requestBody.CaptchaBody
import sx.common.bean.requestBody.CheckPhoneBody
import sx.common.bean.requestBody.MessageCodeBody
import sx.common.net.userApiService
import sx.net.bean.ResultState
import sx.net.ext.requestToState
import sx.net.ext.requestWithCallbacks

class CaptchaViewModel : BaseViewModel() {

    // 验证码
    val codeData: MutableLiveData<ResultState<Any?>> by lazy { MutableLiveData<ResultState<Any?>>() }

    // 验证码正确与否
    val verifyCodeData: MutableLiveData<ResultState<CaptchaBody?>> by lazy {
        MutableLiveData<ResultState<CaptchaBody?>>()
    }

    // 手机号是否存在
    val checkPhoneData: MutableLiveData<ResultState<Any?>> by lazy { MutableLiveData<ResultState<Any?>>() }

    // 校验手机号
    fun checkPhone(phone: String) {
        requestToState({
            userApiService.checkBindPhone(CheckPhoneBody(phone))
        }, checkPhoneData)
    }

    // 发送验证码
    fun requestCode(phone: String, type: CaptchaType) {
        requestToState({
            // Sends only the phone and type index; verifyCode builds the same body with the code
            // added.
            userApiService.sendCode(MessageCodeBody(phone, type.index))
        }, codeData)
    }

    // 短信验证码比对
    fun verifyCode(type: CaptchaType, captcha: CaptchaBody) {
        requestWithCallbacks({
            userApiService.verifyCode(MessageCodeBody(captcha.cellPhone, type.index, captcha.code))
        }, {
            // Success echoes the caller's CaptchaBody, not the server response, so observers
            // receive the verified phone and code.
            verifyCodeData.value = ResultState.Success(captcha)
        }, {
            verifyCodeData.value = ResultState.Error(it)
        })
    }

}
