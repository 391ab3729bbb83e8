/*
 * Builds a small statistic tile in code: a 6 by 22 dp bar at the top start, a title to the right
 * of the bar, and a value below the title. The text views are white, single-line and cut with an
 * ellipsis. The three views are public, so callers set the text and the bar's look directly. Each
 * child gets an id from resources before the later constraints point at it.
 */
package sx.study.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.ext.getViewColor
import app.base.ext.viewDpToPx
import sx.study.R

class StatisticView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    val column: View
    val title: TextView
    val value: TextView

    init {
        //Column
        this.column = View(context).apply {
            // The title's constraints refer to this id, so it must be set before the title is
            // added.
            id = R.id.study_statistic_column_view
            setBackgroundResource(R.drawable.bg_f6_radius_2)
        }
        this.addView(
            this.column,
            LayoutParams(column.viewDpToPx(6), column.viewDpToPx(22)).apply {
                topToTop = this@StatisticView.id
                startToStart = this@StatisticView.id
            }
        )

        //Title
        this.title = TextView(context).apply {
            id = R.id.study_statistic_title_view
            textSize = 12f
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(getViewColor(R.color.white))
        }
        this.addView(
            this.title,
            LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                topToTop = this@StatisticView.column.id
                startToEnd = this@StatisticView.column.id
                endToEnd = this@StatisticView.id
                marginStart = title.viewDpToPx(10)
            }
        )
        //Value
        this.value = TextView(context).apply {
            id = R.id.study_statistic_value_view
            textSize = 17f
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(getViewColor(R.color.white))
        }
        this.addView(
            this.value,
            LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                // The value hangs below the title and starts at the title's start edge, which
                // lines it up past the bar and margin.
                topToBottom = this@StatisticView.title.id
                startToStart = this@StatisticView.title.id
                endToEnd = this@StatisticView.id
                topMargin = value.viewDpToPx(5)
            }
        )
    }
}
