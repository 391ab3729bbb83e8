/*
 * Declares the Retrofit endpoints for accounts and the user's personal data: registration, the
 * login routes, SMS codes, passwords, profile and labels, phone binding, favourites, history,
 * orders, feedback, account cancellation and push messaging. Every method is a suspend function
 * that returns an ApiResponse. register, login, loginByCode and bindMember return a User, while
 * WeChat login returns a WechatLoginReturn. Several calls without a body, such as
 * pushReceiveState, pushDialog and pushMessages, still use POST.
 */
package api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import sx.common.bean.AgreementBean
import sx.common.bean.DialogInfo
import sx.common.bean.HomeDialogAction
import sx.common.bean.MessageInfo
import sx.common.bean.PushState
import sx.common.bean.RegisterPushBody
import sx.common.bean.goods.GoodsCourse
import sx.common.bean.order.OrderInfo
import sx.common.bean.requestBody.BindPhoneBody
import sx.common.bean.requestBody.CaptchaBody
import sx.common.bean.requestBody.CheckPhoneBody
import sx.common.bean.requestBody.CodeLoginBody
import sx.common.bean.requestBody.CollectStateBody
import sx.common.bean.requestBody.FeedbackBody
import sx.common.bean.requestBody.LoginBody
import sx.common.bean.requestBody.MessageCodeBody
import sx.common.bean.requestBody.MessageStateChangeBody
import sx.common.bean.requestBody.Paging
import sx.common.bean.requestBody.RecordDeleteBody
import sx.common.bean.requestBody.ResetPasswordBody
import sx.common.bean.requestBody.UserInfoBody
import sx.common.bean.requestBody.UserLabelUpdateBody
import sx.common.bean.requestBody.WechatLoginBody
import sx.common.bean.user.User
import sx.common.bean.user.UserLabel
import sx.common.bean.user.WechatLoginReturn
import sx.common.net.ApiResponse

interface UserApi {

    @POST("51kdd/app/member/changePwd") // 密码修改
    suspend fun changePassword(@Body password: ResetPasswordBody): ApiResponse<Any>

    /**
     * forgetPassword and register send the same CaptchaBody type, so one body shape serves both
     * the reset and the sign-up request.
     */
    @POST("51kdd/app/member/forgetPwd") // 忘记密码
    suspend fun forgetPassword(@Body password: CaptchaBody): ApiResponse<Any>

    @POST("51kdd/app/member/register") // 注册
    suspend fun register(@Body register: CaptchaBody): ApiResponse<User>

    /**
     * sendCode and verifyCode share MessageCodeBody and differ only in path.
     */
    @POST("51kdd/app/message/sendCode") // 发送短信
    suspend fun sendCode(@Body message: MessageCodeBody): ApiResponse<Any>

    @POST("51kdd/app/message/verfyCode") // 校验短信
    suspend fun verifyCode(@Body message: MessageCodeBody): ApiResponse<Any>

    @POST("51kdd/app/member/login") // 账号登录
    suspend fun login(@Body login: LoginBody): ApiResponse<User>

    @POST("51kdd/app/member/loginByCode") // 验证码登录
    suspend fun loginByCode(@Body loginByCode: CodeLoginBody): ApiResponse<User>

    /**
     * Its result type differs from the other login calls, which decode directly to User.
     */
    @POST("51kdd/app/member/wechat/login") // 微信登录
    suspend fun wechatLogin(@Body wechatKey: WechatLoginBody): ApiResponse<WechatLoginReturn>

    @POST("51kdd/app/member/updateMemberInfo") // 修改个人信息
    suspend fun updateInfo(@Body userInfo: UserInfoBody): ApiResponse<Any>

    @POST("51kdd/app/member/collect") // 课程收藏
    suspend fun collect(@Body collectState: CollectStateBody): ApiResponse<Any>

    @GET("51kdd/app/member/getRegisterAgreement") // 注册协议
    suspend fun registerAgreement(): ApiResponse<List<AgreementBean>>

    /**
     * cancelAccount sends no body, so no argument here names the account it acts on.
     */
    @POST("51kdd/app/member/cancelAccount") // 注销账号
    suspend fun cancelAccount(): ApiResponse<Any>

    /**
     * The payload is typed Any, so only the ApiResponse wrapper has a declared structure for this
     * result.
     */
    @POST("51kdd/app/member/bind/check") // 检查手机号是否注册
    suspend fun checkBindPhone(@Body bind: CheckPhoneBody): ApiResponse<Any>

    @POST("51kdd/app/member/bind/member") // 绑定手机号
    suspend fun bindMember(@Body bind: BindPhoneBody): ApiResponse<User>

    @GET("51kdd/app/member/qryMemberLabels") // 查询标签
    suspend fun memberLabels(): ApiResponse<UserLabel>

    @POST("51kdd/app/member/updateMemberLabels") // 更新标签
    suspend fun updateLabels(@Body userUpdateLabel: UserLabelUpdateBody): ApiResponse<Any>

    @POST("51kdd/app/member/feedback") // 意见反馈
    suspend fun feedback(@Body feedback: FeedbackBody): ApiResponse<Any>

    @POST("51kdd/app/member/clearCourse") // 根据商品编号删除学习课程资料，根据userId删除直播和收藏
    suspend fun clearCourse(@Body record: RecordDeleteBody): ApiResponse<Any>

    /**
     * browseHistory and collectList take the same Paging body and return GoodsCourse lists;
     * orderList below takes no paging argument.
     */
    @POST("51kdd/app/member/browseHistory") // 历史浏览
    suspend fun browseHistory(@Body paging: Paging): ApiResponse<List<GoodsCourse>>

    @POST("51kdd/app/member/collectList") // 收藏列表
    suspend fun collectList(@Body paging: Paging): ApiResponse<List<GoodsCourse>>

    @GET("51kdd/app/orders/list") // 订单列表
    suspend fun orderList(): ApiResponse<List<OrderInfo>>

    /**
     * updatePushState sends a PushState and pushReceiveState reads one back, so both directions
     * use the same bean.
     */
    @POST("51kdd/app/message/update/regid") // 更新regId
    suspend fun updateRegId(@Body newRegId: RegisterPushBody): ApiResponse<Any>

    @POST("51kdd/app/message/update/receiveState") // 更新消息推送接收
    suspend fun updatePushState(@Body pushState: PushState): ApiResponse<Any>

    @POST("51kdd/app/message/get/receiveState") // 获取消息推送接收
    suspend fun pushReceiveState(): ApiResponse<PushState>

    @POST("51kdd/app/message/get/pushDialog") // 首页推送弹窗
    suspend fun pushDialog(): ApiResponse<DialogInfo>

    @POST("51kdd/app/message/get/pushMessageList") // 获取消息
    suspend fun pushMessages(): ApiResponse<List<MessageInfo>>

    /**
     * The body is a HomeDialogAction, a different type from the DialogInfo that pushDialog
     * returns.
     */
    @POST("51kdd/app/message/update/pushDialogOperate") // 首页弹窗动作
    suspend fun updateDialogOperate(@Body pushDialogOperate: HomeDialogAction): ApiResponse<Any>

    /**
     * The body is a MessageStateChangeBody rather than the MessageInfo type.
     */
    @POST("51kdd/app/message/update/pushMessageReadState") // 修改消息已读状态
    suspend fun updateReadState(@Body messageStatus: MessageStateChangeBody): ApiResponse<Any>
}
