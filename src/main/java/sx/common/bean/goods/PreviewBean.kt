/*
 * Groups a preview's name and link codes with optional label, course, coupon and snap-up lists,
 * each nullable.
 */
package sx.common.bean.goods

data class PreviewBean(
    val name: String,
    val linkType: Int,
    val linkApppage: Int,
    val labelIdList: MutableList<Int>? = null,
    val courseList: MutableList<GoodsCourse>? = null,
    val couponList: MutableList<CouponBean>? = null,
    val activityList: MutableList<SnapUpEvent>? = null,
)
