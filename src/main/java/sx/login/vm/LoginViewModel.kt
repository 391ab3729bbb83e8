/*
 * Sends each login, registration and password request to userApiService through requestToState,
 * paired with one of three LiveData holders of ResultState. Password login, code login, phone
 * binding and registration all feed userData, so one observer handles every route that yields a
 * User. WeChat login has its own holder because it returns WechatLoginReturn. onLoginSuccess
 * stores a given User and then notifies the app-wide view model.
 */
package sx.login.vm

import androidx.lifecycle.MutableLiveData
import sx.base.BaseViewModel
import sx.common.AppGlobal
import sx.common.bean.requestBody.BindPhoneBody
import sx.common.bean.requestBody.CaptchaBody
import sx.common.bean.requestBody.CodeLoginBody
import sx.common.bean.requestBody.LoginBody
import sx.common.bean.requestBody.ResetPasswordBody
import sx.common.bean.requestBody.WechatLoginBody
import sx.common.bean.user.User
import sx.common.bean.user.WechatLoginReturn
import sx.common.net.userApiService
import sx.common.util.AppCache
import sx.net.bean.ResultState
import sx.net.ext.requestToState

class LoginViewModel : BaseViewModel() {

    val userData: MutableLiveData<ResultState<User>> by lazy { MutableLiveData() }//登录结果
    val wechatLoginData: MutableLiveData<ResultState<WechatLoginReturn>> by lazy { MutableLiveData() }//微信登录结果
    /**
     * Shared by resetPassword and updatePassword, so an observer cannot tell which of the two
     * produced a given state.
     */
    val updatePasswordData: MutableLiveData<ResultState<Any>> by lazy { MutableLiveData() }//状态

    /**
     * 微信绑定手机号
     */
    fun bindPhone(phone: String, openId: String, code: String) {
        requestToState({ userApiService.bindMember(BindPhoneBody(phone, openId, code)) }, userData)
    }

    /**
     * 密码登录
     */
    fun login(phone: String, psw: String) {
        requestToState({ userApiService.login(LoginBody(phone, psw)) }, userData)
    }

    /**
     * 验证码登录
     */
    fun loginByCode(phone: String, code: String) {
        requestToState({ userApiService.loginByCode(CodeLoginBody(phone, code)) }, userData)
    }

    /**
     * 微信登录
     */
    fun loginByWechat(code: String) {
        requestToState({ userApiService.wechatLogin(WechatLoginBody(code)) }, wechatLoginData)
    }

    /**
     * 登录成功，保存登录-用户数据
     */
    fun onLoginSuccess(loginReturn: User) {
        // Saved first, so the userEvent change and the push and coupon calls below run only after
        // the user is cached.
        with(AppCache) { loginReturn.saveUser() }//留存用户信息
        // If AppGlobal.viewModel is null, the user is still saved, but no event, push registration
        // or coupon claim happens.
        AppGlobal.viewModel?.apply {
            userEvent.value = 1//登录
            registerPushId()//注册推送id
            receiverCoupons()//领取优惠券
        }
    }

    /**
     * 注册-获取用户数据
     * @param captcha CaptchaBody
     */
    fun register(captcha: CaptchaBody) {
        requestToState({ userApiService.register(captcha) }, userData)
    }

    /**
     * 修改密码
     * @param reset ResetPasswordBody
     */
    fun resetPassword(reset: ResetPasswordBody) {
        requestToState({ userApiService.changePassword(reset) }, updatePasswordData)
    }

    /**
     * 忘记密码
     * @param captcha CaptchaBody
     */
    fun updatePassword(captcha: CaptchaBody) {
        requestToState({ userApiService.forgetPassword(captcha) }, updatePasswordData)
    }
}
