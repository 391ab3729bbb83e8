/*
 * Formats and parses dates with SimpleDateFormat objects that getSimpleDateFormat builds from a
 * Format value, one new object per call in the default locale. The parsing helpers catch every
 * Throwable and return null or 0 instead of throwing. isFutureDate and isPastDate go through
 * parseDate with its default pattern and compare against the current time.
 */
package app.base.ext

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Date和时间格式相关扩展函数库
 */

/**
 * Date格式转换扩展函数
 */
fun Date.formatDate(format: Format): String {
    return format.getSimpleDateFormat().format(this)
}

/**
 * 将日期字符转换成目标格式的日期字符串
 * @param new 目标返回格式
 * @param old 字符串日期的格式
 */
fun String.convertDateFormat(new: Format, old: Format = Format.DATE_PATTERN_SS): String? {
    return try {
        old.getSimpleDateFormat().parse(this)?.let { date ->
            new.getSimpleDateFormat().format(date)
        }
    } catch (e: Throwable) {
        // Null covers both a parse error and a parse that gives no date.
        null
    }
}

/**
 * 将日期字符串转换成目标格式的毫秒数
 */
fun String.parseMillis(format: Format = Format.DATE_PATTERN_SS): Long {
    return try {
        // An unparseable string gives 0, which callers cannot tell apart from the epoch.
        format.getSimpleDateFormat().parse(this)?.time ?: 0L
    } catch (e: Throwable) {
        e.printStackTrace()
        0L
    }
}

/**
 * 将日期字符转成日期对象
 */
fun String.parseDate(format: Format = Format.DATE_PATTERN_SS): Date? {
    return try {
        format.getSimpleDateFormat().parse(this)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }
}

/**
 * 将毫秒数转换成目标格式的日期字符串
 */
fun Long.formatMillis(format: Format = Format.DATE_M_D): String {
    return format.getSimpleDateFormat().format(Date(this))
}

/**
 * 检查字符串日期是否是未来时间
 */
fun String.isFutureDate(): Boolean {
    val date = parseDate()
    // An instant equal to now counts as future, so isFutureDate and isPastDate never both hold; an
    // unparseable string makes both false.
    return date != null && date.time >= Date().time
}

/**
 * 检查字符串日期是否是过去时间
 */
fun String.isPastDate(): Boolean {
    val date = parseDate()
    return date != null && date.time < Date().time
}

/**
 * 获取音视频的字符时间如00:00:00
 */
fun formatDuration(duration: Long): String {
    // The input is in milliseconds, e.g. 3,725,000 ms gives 3725 s, which formats as 01:02:05.
    // Hours do not wrap at 24.
    val mduration = duration / 1000
    val hh = String.format("%02d", mduration / 3600)
    val mm = String.format("%02d", mduration % 3600 / 60)
    val ss = String.format("%02d", mduration % 3600 % 60)
    return "$hh:$mm:$ss"
}

/**
 * 获取日期格式化对象
 */
fun Format.getSimpleDateFormat(): SimpleDateFormat {
    // A fresh formatter per call means no instance is shared between threads.
    return SimpleDateFormat(this.getValue(), Locale.getDefault())
}

fun String.parseUtcDate(timeZone: UTCTimeZone): Date? {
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
