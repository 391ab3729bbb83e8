/*
 * Builds a two-entry ColorStateList. A negated state id matches when that state is absent, so
 * normal shows without stateEnable and select shows with it.
 */
package app.base.ext

import android.content.Context
import android.content.res.ColorStateList
import androidx.annotation.ColorRes

fun Context.create(stateEnable: Int, @ColorRes select: Int, @ColorRes normal: Int): ColorStateList {
    val normalColor = getContextColor(normal)
    val selectColor = getContextColor(select)
    val colors = intArrayOf(normalColor, selectColor)
    val states = arrayOf(
        intArrayOf(-stateEnable), intArrayOf(stateEnable)
    )
    return ColorStateList(states, colors)
}
