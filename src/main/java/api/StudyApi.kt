/*
 * Declares the Retrofit endpoints for the learner's own study area: owned courses and chapter
 * trees, live duty schedules and playback states, progress reporting, materials, and calls to a
 * separate live-room service. Every method is a suspend function that returns an
 * ApiResponse-wrapped bean. Paths fall into two groups: 51kdd/app paths, and hwlive/api paths for
 * room tokens, room info, replay chat and real-time signatures. Three hwlive methods take the
 * token as an explicit header argument, so the caller must already hold it when calling them.
 */
package api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import sx.common.bean.CourseChapter
import sx.common.bean.requestBody.CourseInfoBody
import sx.common.bean.requestBody.LiveCurrentCalendarBody
import sx.common.bean.requestBody.LivePlayStateBody
import sx.common.bean.requestBody.LiveSchemeCalendarBody
import sx.common.bean.requestBody.PlayRecordBody
import sx.common.bean.requestBody.StartPlayRecordBody
import sx.common.bean.requestBody.SxReplayChatBody
import sx.common.bean.requestBody.SxSignatureBody
import sx.common.bean.requestBody.SxTokenBody
import sx.common.bean.requestBody.UserCourseRequestBody
import sx.common.bean.study.LiveDay
import sx.common.bean.study.StudyCourse
import sx.common.bean.study.StudyMaterial
import sx.common.bean.study.StudyStatistic
import sx.common.bean.video.LivePlayState
import sx.common.bean.video.SxChatsInfo
import sx.common.bean.video.SxRoomInfo
import sx.common.bean.video.SxSignature
import sx.common.bean.video.SxTokenInfo
import sx.common.bean.video.Video
import sx.common.net.ApiResponse

interface StudyApi {

    @POST("51kdd/app/study/course/list") // 获取个人课程
    suspend fun courseList(@Body classify: UserCourseRequestBody): ApiResponse<List<StudyCourse>>

    /**
     * currentDuty takes LiveCurrentCalendarBody, while futureDuty reuses UserCourseRequestBody,
     * the same body as courseList; both return Video lists.
     */
    @POST("51kdd/app/living-course-duty/list/current") // 当前值班
    suspend fun currentDuty(@Body calendarBody: LiveCurrentCalendarBody): ApiResponse<List<Video>>

    @POST("51kdd/app/living-course-duty/list/future") // 提前值班
    suspend fun futureDuty(@Body classify: UserCourseRequestBody): ApiResponse<List<Video>>

    /**
     * roomToken is the only hwlive call here that sends no token header; it returns an
     * SxTokenInfo.
     */
    @POST("hwlive/api/user/kdd/getToken") // 获取视频房间token
    suspend fun roomToken(@Body sxTokenBody: SxTokenBody): ApiResponse<SxTokenInfo>

    /**
     * The token is sent in a request header named token, and roomId goes in the query string.
     */
    @GET("hwlive/api/user/getRoomInfo") // 获取房间信息
    suspend fun roomInfo(
        @Header("token") token: String,
        @Query("roomId") roomId: String
    ): ApiResponse<SxRoomInfo>

    @POST("hwlive/api/liveRecord/detail/msgListByApp") // 获取 s直播结束课程 聊天记录
    suspend fun replayChats(
        @Header("token") token: String,
        @Body sxRoomInfo: SxReplayChatBody
    ): ApiResponse<SxChatsInfo>

    @POST("51kdd/app/study/course/recordingtree") // 录播课程列表
    suspend fun recordingTree(@Body course: CourseInfoBody): ApiResponse<List<CourseChapter>>

    @POST("51kdd/app/study/course/livingtree") // 直播课程列表
    suspend fun livingTree(@Body course: CourseInfoBody): ApiResponse<List<CourseChapter>>

    @POST("hwlive/api/hwRtc/student/getSignature") // 实时音视频 获取签名
    suspend fun signature(
        @Header("token") token: String,
        @Body signatureBody: SxSignatureBody
    ): ApiResponse<SxSignature>

    /**
     * watchEvent and watchStart post the same StartPlayRecordBody to different paths, while
     * watchLog takes a PlayRecordBody instead.
     */
    @POST("51kdd/app/study/watchEvent") // 课程监听事件
    suspend fun watchEvent(
        @Body startPlayRecord: StartPlayRecordBody
    ): ApiResponse<Any>

    @POST("51kdd/app/study/watch") // 课程开始播放
    suspend fun watchStart(
        @Body startPlayRecord: StartPlayRecordBody
    ): ApiResponse<Any>

    @POST("51kdd/app/study/watchLog") // 课程进度
    suspend fun watchLog(
        @Body playRecord: PlayRecordBody
    ): ApiResponse<Any>

    @GET("51kdd/app/study/count") // 学习统计
    suspend fun studyCount(): ApiResponse<StudyStatistic>

    @POST("51kdd/app/living-course-duty/calendar") // 值班安排
    suspend fun schemeCalendar(@Body body: LiveSchemeCalendarBody): ApiResponse<List<LiveDay>>

    @POST("51kdd/app/study/study/materials") // 课程资料下载
    suspend fun materials(@Body course: CourseInfoBody): ApiResponse<List<StudyMaterial>>

    /**
     * The result is a list, so one request can return several LivePlayState entries.
     */
    @POST("51kdd/app/study/living/state") // 直播状态
    suspend fun livingState(@Body body: LivePlayStateBody): ApiResponse<List<LivePlayState>>
}
