/*
 * Week header bar for the calendar that inflates its own layout into itself and paints the theme
 * background colour behind it.
 */
package sx.common.view.calendar

import android.content.Context
import android.view.LayoutInflater
import com.haibin.calendarview.WeekBar
import app.base.ext.getViewColor
import sx.common.R

class SingleWeekBar(context: Context) : WeekBar(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_week_bar, this, true)
        setBackgroundColor(getViewColor(R.color.background))
    }

}
