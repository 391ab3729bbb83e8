/*
 * Groups courses under a day number; the secondary constructor yields day 0, no courses,
 * unselected.
 */
package sx.common.bean.goods

data class SnapUpEvent(
    val dayNum: Int,
    var courseList: List<GoodsCourse>,
    var isSelected: Boolean = false,
    var isEmpty: Boolean = false
) {
    constructor(isEmpty: Boolean) : this(0, listOf(), false, isEmpty)
}
