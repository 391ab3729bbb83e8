package sx.common.bean.requestBody

/**
 * 删除观看记录
 * @Name  RecordDeleteBody
 * @param type Int 观看类型 1：录播 2：点播 3：直播 4：回放
 *
 * (type=1/2/3)：课程编号数组
 * (type=4)：直播房间号数组
 * [xxx, bbbb]
 */
data class RecordDeleteBody(
    val type: Int,
    val courseNos: MutableList<String>
)
