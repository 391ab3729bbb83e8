/*
 * Quick-link target kinds: in-app page, course list, course detail, URL.
 */
package sx.common

/**
 *快捷链接 跳转类型
 *
 */
enum class LinkType(private val index: Int) {
    APP_PAGE(1),//应用内页面

    COURSE_LIST(2),//课程列表

    COURSE_DETAIL(3),//课程详情

    URL(4),//链接
    ;

    companion object {
        /**
         * Codes other than 1 to 3, including 0, fall back to URL.
         */
        fun fromCode(value: Int): LinkType {
            return when (value) {
                1 -> APP_PAGE
                2 -> COURSE_LIST
                3 -> COURSE_DETAIL
                else -> URL
            }
        }
    }
}
