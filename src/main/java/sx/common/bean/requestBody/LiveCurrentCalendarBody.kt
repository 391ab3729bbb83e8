/*
 * Data holder carrying a single required date string.
 */
package sx.common.bean.requestBody

data class LiveCurrentCalendarBody(
        val date: String
) {
}
