/*
 * Pairs a date string with an integer hasLiving value.
 */
package sx.common.bean.study

data class LiveDay(val date: String, val hasLiving: Int)
