/*
 * Immutable record of a course number and an integer times count.
 */
package sx.common.bean.requestBody

data class CourseBrowsRecord(val times: Int, val courseNo: String)
