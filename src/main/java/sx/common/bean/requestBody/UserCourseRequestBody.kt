/*
 * Paging query with an optional courseType filter; the defaults ask for page 1 with a size of
 * Int.MAX_VALUE.
 */
package sx.common.bean.requestBody

data class UserCourseRequestBody(
    val courseType: Int? = null,
    val current: Int = 1,
    val size: Int = Int.MAX_VALUE
)
