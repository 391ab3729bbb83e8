package sx.common.bean

import sx.common.bean.video.Video

/**
 * 课程章节数据bean对象<br>
 * @see fileGroupId 章节ID<br>
 * @see fileGroupName 章节名称<br>
 * @see recordingCourseDutyVOS 录播课数据<br>
 * @see livingCourseDutyVOS 直播课数据<br>
 */
data class CourseChapter(
        val fileGroupId: Int,
        val fileGroupName: String,
        val recordingCourseDutyVOS: List<Video>? = null,
        val livingCourseDutyVOS: List<Video>? = null,
        var isOpen: Boolean = false,
)
