/*
 * Course request whose size defaults to Int.MAX_VALUE and current to 1.
 */
package sx.common.bean.requestBody

data class CourseInfoBody(val courseNo: String,
                          val size: Int = Int.MAX_VALUE,
                          val current: Int = 1)
