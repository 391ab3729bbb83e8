/*
 * Decides whether a course Video or a cached FileInfo can be played, and routes it to the matching
 * player path. isPlayable and openVideo branch on the same type, liveState, livingType and
 * playbackTranscodingState values. Both use getDutyState, which compares the current time with the
 * parsed duty window. openGoodsCourse and openStudyCourse fix purchased to false and true before
 * delegating, and every route gets a PlayParams under play_params.
 */
package sx.common.ext

import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.LPSignEnterRoomModel
import toast.ToastUtil
import app.base.ext.parseDate
import sx.common.bean.goods.GoodsCourse
import sx.common.bean.study.StudyCourse
import sx.common.bean.video.PlayParams
import sx.common.bean.video.Video
import sx.common.room.bean.FileInfo
import sx.common.util.AppCache

/**
 * For type 0, a non-empty fileUrl is required, plus a positive tryLength when canTry is false.
 * Type 1 with livingType 2 is playable only inside the duty window. The other live cases need
 * liveState 1, or liveState 0 with playbackTranscodingState 1.
 */
fun Video.isPlayable(canTry: Boolean = true): Boolean {
    return when (type) {
        //常规视频：未购买时需要可试看
        0 -> !fileUrl.isNullOrEmpty() && (canTry || (tryLength ?: 0) > 0)
        1 -> if (livingType == 2) {
            getDutyState() == 0
        } else {
            when (liveState) {
                0 -> playbackTranscodingState == 1
                1 -> true
                else -> false
            }
        }
        else -> when (liveState) {
            0 -> playbackTranscodingState == 1
            1 -> true
            else -> false
        }
    }
}

/**
 * A null time or null parse result falls back to 0, so with no end time every moment is past the
 * end and the result is 1. The window is inclusive: now equal to start or end gives 0.
 */
fun Video.getDutyState() = run {
    val start = dutyStartTime?.parseDate()?.time ?: 0L
    val end = dutyEndTime?.parseDate()?.time ?: 0L
    val now = System.currentTimeMillis()
    when {
        //开播时间晚于当前时间为`未开始`
        now < start -> -1
        //当前时间在区间内为`正在直播`
        now in start..end -> 0
        //下课时间早于当前时间为`下课`
        else -> 1
    }
}

/**
 * Live types do nothing unless purchased is true. The remaining types need a non-empty fileUrl,
 * and an unpurchased video opens free_video only if tryLength is above 0.
 */
fun Video.openVideo(courseNo: String, cover: String?, purchased: Boolean) {
    when (type) {
        //直播：仅购买的课程才能观看
        1 -> if (purchased) {
            when (liveState) {
                0 -> if (playbackTranscodingState == 1) {
                    navigate("/sx_live/replay") {
                        withParcelable("play_params", PlayParams(courseNo, cover, this@openVideo))
                    }
                } else {
                    ToastUtil.show("该直播暂未生成回放")
                }
                1 -> when (livingType) {
                    1 -> navigate("/sx_live/live") {
                        withParcelable("play_params", PlayParams(courseNo, cover, this@openVideo))
                    }
                    2 -> navigate("/sx_live/fake_live") {
                        withParcelable("play_params", PlayParams(courseNo, cover, this@openVideo))
                    }
                }
                else -> when (livingType) {
                    1 -> ToastUtil.show("该直播暂未开始")
                    // For livingType 2, the duty window decides: before the start or after the end
                    // only a toast is shown, and inside it the fake_live route opens.
                    2 -> when (getDutyState()) {
                        -1 -> ToastUtil.show("该直播暂未开始")
                        0 -> navigate("/sx_live/fake_live") {
                            withParcelable("play_params", PlayParams(courseNo, cover, this@openVideo))
                        }
                        1 -> ToastUtil.show("该直播暂未生成回放")
                    }
                }
            }
        }
        //百家云直播：仅购买的课程才能观看
        2 -> if (purchased) {
            // liveState 0 and 2 are tested before liveSellType, so the sell type picks the route
            // only for other liveState values. A sell type outside 0 to 2 opens nothing.
            when {
                liveState == 0 -> if (playbackTranscodingState == 1) {
                    navigate("/live/bj_replay") {
                        withParcelable("play_params", PlayParams(courseNo, cover, this@openVideo))
                    }
                } else {
                    ToastUtil.show("该直播暂未生成回放")
                }
                liveState == 2 -> ToastUtil.show("该直播暂未开始")
                liveSellType == 0 -> navigate("/live/bj_live") {
                    withParcelable("play_params", PlayParams(courseNo, cover, this@openVideo))
                }
                liveSellType == 1 || liveSellType == 2 -> navigate("/live/bj_live_shop") {
                    val roomId = this@openVideo.roomId
                    // A null roomId becomes 0 before it goes into the LPSignEnterRoomModel passed
                    // under sign, with the cached user number and name.
                    val id = roomId?.toLong() ?: 0L
                    withSerializable(
                        "sign",
                        LPSignEnterRoomModel(
                            id, AppCache.userNumber, AppCache.userName, "", 0,
                            LPConstants.LPUserType.Student, this@openVideo.sign
                        )
                    )
                    withParcelable("play_params", PlayParams(courseNo, cover, this@openVideo))
                }
            }
        }
        //常规视频可以免费试看
        else -> if (!fileUrl.isNullOrEmpty()) {
            if (purchased) {
                navigate("/video/video") {
                    withParcelable("play_params", PlayParams(courseNo, cover, this@openVideo))
                }
            } else if ((tryLength ?: 0) > 0) {
                navigate("/video/free_video") {
                    withParcelable("play_params", PlayParams(courseNo, cover, this@openVideo))
                }
            }
        }
    }
}

fun Video.openGoodsCourse(course: GoodsCourse) {
    openVideo(course.courseNo, course.coverUrl, false)
}

fun Video.openStudyCourse(course: StudyCourse) {
    openVideo(course.courseNo, course.courseCoverUrl, true)
}

/**
 * Builds a Video from the file id only, adding roomId for type 3, and sends no cover. A fileType
 * other than 1, 2 or 3 does nothing.
 */
fun FileInfo.openFile() {
    when (fileType) {
        1 -> navigate("/live/bj_replay") {
            val video = Video(this@openFile.fileId)
            withParcelable("play_params", PlayParams(this@openFile.courseNo, null, video))
        }
        2 -> navigate("/video/video") {
            val video = Video(this@openFile.fileId)
            withParcelable("play_params", PlayParams(this@openFile.courseNo, null, video))
        }
        3 -> navigate("/sx_live/replay") {
            val video = Video(this@openFile.fileId, roomId = this@openFile.roomId)
            withParcelable("play_params", PlayParams(this@openFile.courseNo, null, video))
        }
    }
}
