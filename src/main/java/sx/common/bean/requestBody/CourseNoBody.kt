/*
 * Single-field request body carrying only a course number.
 */
package sx.common.bean.requestBody

data class CourseNoBody(val courseNo: String)
