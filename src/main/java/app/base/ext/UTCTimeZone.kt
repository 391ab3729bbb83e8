/*
 * Names two time zones, each exposing its ID string through getValue.
 */
package app.base.ext

enum class UTCTimeZone(private val value: String) {
    UTC("UTC"), GMT_PLUS_8("GMT+8:00");

    fun getValue(): String {
        return value
    }
}
