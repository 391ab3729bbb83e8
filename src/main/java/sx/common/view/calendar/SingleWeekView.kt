package sx.common.view.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.WeekView
import app.base.ext.getViewColor
import app.base.ext.viewDpToPx
import sx.common.R

class SingleWeekView(context: Context) : WeekView(context) {

    private var circleRadius = 0f
    private val disabledTextPaint = TextPaint()
    /**
     * 初始化画笔大小等
     */
    override fun p() {
        // Radius is two sevenths of the smaller of q and p; a smaller value of 70 gives 20.
        circleRadius = minOf(q, p) / 7 * 2f

        i.setColor(getViewColor(R.color.colorPrimary))
        h.setStyle(Paint.Style.STROKE)
        h.setStrokeWidth(viewDpToPx(1))

        // 文字大小
        val textSize = viewDpToPx(15)
        k.setColor(Color.WHITE)
        j.setColor(getViewColor(R.color.colorPrimary))
        c.setColor(Color.BLACK)
        disabledTextPaint.setColor(Color.GRAY)

        // 文字Paint属性（大小+加粗）
        k.setTextSize(textSize)
        k.setTextSize(textSize)
        c.setTextSize(textSize)

        disabledTextPaint.setTextSize(textSize)

        k.setFakeBoldText(false)
        j.setFakeBoldText(false)
        c.setFakeBoldText(false)

        disabledTextPaint.setFakeBoldText(false)
    }





    /**
     * 绘制日期的圆环
     */
    override fun u(canvas: Canvas, calendar: Calendar, x: Int) {
        // 下面的cx、cy为绘制圆中心点
        val cx = x + q / 2f
        // A week view draws one row, so no y offset is added; the circle is centred at p / 2.
        val cy = p / 2f
       canvas.drawCircle(cx, cy, circleRadius,h)
    }

    /**
     * 绘制选中日期的圆形背景
     */
    override fun v(canvas: Canvas, calendar: Calendar, x: Int, hasScheme: Boolean): Boolean {
        // Same centre and radius as the ring in u, so the fill covers it exactly.
        canvas.drawCircle(x + q / 2f, p / 2f, circleRadius, i)
        return true
    }


    /**
     * 绘制日期文字
     */
    override fun w(canvas: Canvas, calendar: Calendar, x: Int, hasScheme: Boolean, isSelected: Boolean) {
        // Single row: the baseline is r, raised by 1dp, with no row offset.
        val cY = r - viewDpToPx(1)
        val cX = x + q / 2f
        // Precedence: selected, then scheme, then e(calendar), then the default paint.
        if (isSelected) {
            canvas.drawText(calendar.d().toString(), cX, cY, k)
        } else if (hasScheme) {
            canvas.drawText(calendar.d().toString(), cX, cY, j)
        } else if (e(calendar)) {
            canvas.drawText(calendar.d().toString(), cX, cY, disabledTextPaint)
        } else {
            canvas.drawText(calendar.d().toString() , cX, cY, c)
        }
    }

}
