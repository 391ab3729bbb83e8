/*
 * Data holder with an optional activity id and day, both defaulting to null.
 */
package sx.common.bean.requestBody

data class EventCourseRequestBody(
    val activityId: Int? = null,
    val day: String? = null
)
