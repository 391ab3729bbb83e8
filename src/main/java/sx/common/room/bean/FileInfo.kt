package sx.common.room.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * 下载文件记录（表 tab_file）
 * downloadState: 1 new, 2 downloading, 3 paused, 4 error, 5 finished, 0 cancelled or unknown.
 * fileType: 0 material, 1 BaiJia replay, 2 recorded video, 3 live replay.
 */
@Entity(tableName = "tab_file")
data class FileInfo(
    @PrimaryKey
    @ColumnInfo(name = "file_id")
    val fileId: Int,
    @ColumnInfo(name = "file_url")
    val fileUrl: String? = null,
    @ColumnInfo(name = "course_no")
    val courseNo: String = "",
    @ColumnInfo(name = "file_name")
    val fileName: String? = null,
    @ColumnInfo(name = "file_path")
    var filePath: String? = null,
    @ColumnInfo(name = "file_suffix")
    val fileSuffix: String? = null,
    @ColumnInfo(name = "download_state")
    var downloadState: Int = 0,
    @ColumnInfo(name = "file_type")
    val fileType: Int = 0,
    @ColumnInfo(name = "watch_schedule")
    var watchSchedule: Int = 0,
    @ColumnInfo(name = "duration")
    var duration: Int = 0,
    @ColumnInfo(name = "room_id")
    val roomId: String? = null,
    @ColumnInfo(name = "session_id")
    val sessionId: Long = 0L,
    @ColumnInfo(name = "token")
    val token: String? = null
) {
    /** 解密后的下载地址 */
    @Ignore
    var decodeUrl: String? = null

    /** 下载进度 */
    @Ignore
    var progress: Int = 0

    /** 列表中是否选中 */
    @Ignore
    var isSelected: Boolean = false
}
