package app.base.ext

import java.util.Date
import java.util.TimeZone

fun String.parseUtcDate(timeZone: UTCTimeZone): Date? {
    // Cuts at the first dot to drop fractional seconds, then appends Z; a parse failure returns
    // null.
    val text =
        if (lastIndexOf(".") > -1) substring(0, indexOf("."))
        else this
    val instance = Format.DATE_PATTERN_UTC.getSimpleDateFormat()
    instance.timeZone = TimeZone.getTimeZone(timeZone.getValue())
    try {
        return instance.parse("${text}Z")
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return null
}
