/*
 * Carries one course order's course, lecturer, amounts and payment identifiers, plus a mutable
 * expanded flag; the integer course type is mapped to a CourseType when read.
 */
package sx.common.bean.order

import sx.common.CourseType

/**
 * @Description 订单信息
 */
data class OrderInfo(
        val courseNo: String,
        val courseName: String,
        val coverUrl: String,
        val courseType: Int,
        val lecturerNo: Int,
        val lecturerName: String,
        val lecturerIntroduction: String,
        val paySn: String? = null,
        val payTime: String,
        val orderSn: String,
        val couponPromotionAmount: Float,
        val orderAmount: Float,
        val paidAmount: Float,
        val payType: Int,
        val courseVideoType: Int, //视频类型
        val openCourseDate: String? = null, //开课时间
        var isExpand: Boolean = false //是否展开
) {
    /**
     * This is a getter, so CourseType.fromIndex runs on every access and nothing is cached in the
     * data class fields.
     */
    val type: CourseType get() = CourseType.fromIndex(courseType)
}
