package sx.common.bean.requestBody

/**
 *
 * @Name  StartPlayRecordBody
 * @param courseNo String 课程编号
 * @param dutyId Int 场次ID(不传课程编号和场次id就进入个人主页)
 * @param dutyType Int 场次类型 1.录播 2.直播 3.点播
 * @param type Int 类型1 试看2 观看 （直播状态0直播1预约2回放3结束）
 */
data class StartPlayRecordBody(
    val courseNo: String,
    val dutyId: Int,
    val dutyType: Int,
    val type: Int = 1
)
