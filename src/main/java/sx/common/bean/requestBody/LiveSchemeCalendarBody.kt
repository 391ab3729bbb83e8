/*
 * Holds a date string and a private type that defaults to 2.
 */
package sx.common.bean.requestBody

data class LiveSchemeCalendarBody(val date: String, private val type: Int = 2) {
}
