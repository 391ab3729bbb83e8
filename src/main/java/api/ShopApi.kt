/*
 * Declares the Retrofit endpoints for the storefront: home-page content, the course catalogue and
 * detail, coupons, orders and payment, and an OSS signing call. Each method is a suspend function,
 * so the caller awaits the HTTP exchange inside a coroutine and gets the decoded body back. Paths
 * are relative and resolve against the base URL the Retrofit instance was built with. All methods
 * but ossSign return their result wrapped in ApiResponse.
 */
package api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import sx.common.bean.AppVersionInfo
import sx.common.bean.CourseChapter
import sx.common.bean.goods.BannerBean
import sx.common.bean.goods.Classify
import sx.common.bean.goods.CouponBean
import sx.common.bean.goods.GoodsCourse
import sx.common.bean.goods.NavigationBean
import sx.common.bean.goods.PreviewBean
import sx.common.bean.goods.SearchRank
import sx.common.bean.goods.SnapUpEvent
import sx.common.bean.order.GoodsOrderInfo
import sx.common.bean.order.PayInfo
import sx.common.bean.requestBody.CalculateActAmountBody
import sx.common.bean.requestBody.CourseBrowsRecord
import sx.common.bean.requestBody.CourseInfoBody
import sx.common.bean.requestBody.CourseNoBody
import sx.common.bean.requestBody.CreateOrderBody
import sx.common.bean.requestBody.GoodsCoursesBody
import sx.common.bean.requestBody.OssSignBody
import sx.common.bean.requestBody.PayBody
import sx.common.bean.requestBody.PayResultBody
import sx.common.net.ApiResponse
import sx.common.oss.OssSign

interface ShopApi {
    /**
     * This list and courseRecommend both return GoodsCourse items, but they take different bodies:
     * GoodsCoursesBody here and CourseInfoBody for the recommendation list.
     */
    @POST("51kdd/app/course/courseList") // 首页，根据课程分类id查询课程列表
    suspend fun courseList(@Body courseList: GoodsCoursesBody): ApiResponse<List<GoodsCourse>>

    @POST("51kdd/app/course/detail") // 课程商品详情
    suspend fun courseDetail(@Body courseDetail: CourseNoBody): ApiResponse<GoodsCourse>

    /**
     * recordingTree and livingTree send the same CourseInfoBody and both return CourseChapter
     * lists; StudyApi has methods with the same names and signatures at study/course paths.
     */
    @POST("51kdd/app/course/recordingtree") // 录播列表无权限章节
    suspend fun recordingTree(@Body courseNo: CourseInfoBody): ApiResponse<List<CourseChapter>>

    @POST("51kdd/app/course/livingtree") // 直播列表无权限章节
    suspend fun livingTree(@Body courseInfo: CourseInfoBody): ApiResponse<List<CourseChapter>>

    @POST("51kdd/app/orders/createPay") // 支付订单
    suspend fun createPay(@Body payBody: PayBody): ApiResponse<PayInfo>

    /**
     * createOrder and syncPay both decode to GoodsOrderInfo, while createPay returns a separate
     * PayInfo.
     */
    @POST("51kdd/app/orders/create") // 创建订单
    suspend fun createOrder(@Body order: CreateOrderBody): ApiResponse<GoodsOrderInfo>

    @POST("51kdd/app/orders/syncPay") // 同步支付结果
    suspend fun syncPay(@Body resultBody: PayResultBody): ApiResponse<GoodsOrderInfo>

    /**
     * A caller that omits clientType sends the query value 1, because Kotlin fills in the default
     * before Retrofit builds the request.
     */
    @GET("51kdd/app/index/getAppVersion") // 获取版本信息
    suspend fun appVersion(@Query("clientType") clientType: Int = 1): ApiResponse<AppVersionInfo>

    @POST("51kdd/app/orders/calculationActAmount") // 多优惠计算活动金额实时显示
    suspend fun calculateActAmount(@Body calculatePrice: CalculateActAmountBody): ApiResponse<Float>

    /**
     * Several endpoints here type their payload as Any, so only the ApiResponse wrapper has a
     * declared structure.
     */
    @GET("51kdd/app/coupon/autoReceive") // 一键领取所有可以领取的优惠券
    suspend fun autoReceiveCoupon(): ApiResponse<Any>

    @GET("51kdd/app/coupon/receive") // 领取优惠券
    suspend fun receiveCoupon(@Query("couponNo") couponNo: String): ApiResponse<Any>

    @GET("51kdd/app/coupon/myList") // 获取个人优惠券列表
    suspend fun myCouponList(@Query("type") type: Int): ApiResponse<List<CouponBean>>

    @GET("51kdd/app/coupon/list") // 优惠券列表
    suspend fun couponList(@Query("courseNo") courseNo: String?): ApiResponse<List<CouponBean>>

    @GET("51kdd/app/index/navigation") // 首页导航入口
    suspend fun navigation(): ApiResponse<List<NavigationBean>>

    @GET("51kdd/app/index/thumbnail") // 轮播图列表
    suspend fun thumbnail(): ApiResponse<List<BannerBean>>

    @GET("51kdd/app/activity/list") // 首页限时抢购 活动列表
    suspend fun snapUpActivities(): ApiResponse<List<SnapUpEvent>>

    @GET("51kdd/app/course/groupList") // 课程分类列表
    suspend fun groupList(): ApiResponse<List<Classify>>

    @POST("51kdd/app/course/recommend") // 课程推荐列表
    suspend fun courseRecommend(@Body course: CourseInfoBody): ApiResponse<List<GoodsCourse>>

    @GET("51kdd/app/index/recommend") // 首页推荐
    suspend fun recommendClassify(): ApiResponse<List<Classify>>

    @GET("51kdd/app/index/preview") // 首页试看
    suspend fun preview(): ApiResponse<List<PreviewBean>>

    @GET("51kdd/app/course/searchRank") // 搜索排行
    suspend fun searchRank(): ApiResponse<List<SearchRank>>

    @GET("51kdd/app/orders/addStudy") // 领取默认课程到个人
    suspend fun addStudy(@Query("courseNo") course: String): ApiResponse<Any>

    @POST("51kdd/app/member/getConsultantUid") // 获取客服id
    suspend fun consultantUid(): ApiResponse<String>

    /**
     * This path lies outside the 51kdd prefix, and the result is OssSign itself with no
     * ApiResponse wrapper; omitting body sends a newly constructed default OssSignBody.
     */
    @POST("file/api/feign/file/getOssSignByToken") // 获取oss签名
    suspend fun ossSign(@Body body: OssSignBody = OssSignBody()): OssSign

    @POST("51kdd/app/study/browseCourse") // 浏览课程
    suspend fun browseCourse(@Body courseBrowsRecord: CourseBrowsRecord): ApiResponse<Any>
}
