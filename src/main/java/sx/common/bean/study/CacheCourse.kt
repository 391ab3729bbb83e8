/*
 * Pairs a course with its file size and a mutable completed size.
 */
package sx.common.bean.study

data class CacheCourse(val fileSize: Int, var completedSize: Int, val course: StudyCourse)
