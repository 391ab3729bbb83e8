package sx.common.bean.requestBody

/**
 * 观看记录
 * @Name  PlayRecordBody
 * @param courseNo String 课程编号
 * @param dutyId Int 场次ID
 * @param dutyType Int 场次类型 1.录播 2.直播 3.点播
 * @param tryWatch Int 试听标识（付费录播课使用） 0：非试看 1：试看
 * @param joinTime String 进入时间 示例：2022-07-13 08:02:05
 * @param leaveTime String 离开时间 示例：2022-07-13 08:02:05
 * @param watchSchedule Long? 观看进度(录播/点播，单位毫秒)
 * @param duration Long? 直播时长 直播结束时必传，单位秒
 *
 */
data class PlayRecordBody(
    val courseNo: String,
    val dutyId: Int,
    val dutyType: Int,
    val tryWatch: Int = 0,
    val joinTime: String,
    val leaveTime: String,
    val watchSchedule: Long? = null,
    val duration: Long? = null
)
