/*
 * Course categories with an index and a Chinese description; fromIndex turns an index back into a
 * constant.
 */
package sx.common

/**
 * 课程类型枚举
 */
enum class CourseType(val index: Int,val desc:String) {

    ALL(0,"全部"),
    PUBLIC(1,"公开课"),
    CLASSIC(2,"精品课"),
    VIP(3,"VIP课"),
    EXPERIENCE(4,"体验课"),
    ;

    companion object {

        /**
         * Unknown values throw: fromIndex(5) raises IllegalArgumentException rather than falling
         * back to a default.
         */
        fun fromIndex(value: Int): CourseType {
            return when (value) {
                ALL.index -> ALL
                PUBLIC.index -> PUBLIC
                EXPERIENCE.index -> EXPERIENCE
                VIP.index -> VIP
                CLASSIC.index -> CLASSIC
                else -> throw IllegalArgumentException("not found this CourseType : $value")
            }
        }
    }
}
