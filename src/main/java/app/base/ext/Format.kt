package app.base.ext

enum class Format(private val value: String) {
    DATE_PATTERN("yyyy-MM-dd"), DATE_PATTERN2("yyyy-M-d"),//yyyy-M-d
    DATE_M_D("M-d"),//M-d
    DATE_TIME("HH:mm"), DATE_TIME_SS("HH:mm:ss"),//HH:mm:ss
    DATE_PATTERN_SS("yyyy-MM-dd HH:mm:ss"),//yyyy-MM-dd HH:mm:ss
    DATE_PATTERN_DATE("MM-dd HH:mm"),//MM-dd HH:mm
    DATE_PATTERN_MM("yyyy-MM-dd HH:mm"),//yyyy-MM-dd HH:mm
    /**
     * Quoted 'T' and 'Z' are literal text, so the formatter's time zone must be set to UTC
     * separately.
     */
    DATE_PATTERN_UTC("yyyy-MM-dd'T'HH:mm:ss'Z'");//UTC

    fun getValue(): String {
        return value
    }
}
