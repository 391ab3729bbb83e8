/*
 * Overrides the PPT view's background-colour hook to return the light room background colour
 * resource, resolved against the view's own context.
 */
package com.baijiayun.liveshow.ui.ppt

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.baijiayun.livecore.ppt.PPTView
import com.baijiayun.liveshow.ui.R

class LiveShowPPTView constructor(
    context: Context, attrs: AttributeSet? = null
) : PPTView(context, attrs) {

    override fun getPPTBgColor(): Int {
        return ContextCompat.getColor(context, R.color.base_theme_room_bg_color_light)
    }
}
