package sx.common.bean.study

/**
 * completedSize is the only mutable field, so progress is updated in place.
 */
data class CacheCourse(var completedSize: Int, val fileSize: Int, val course: StudyCourse)
