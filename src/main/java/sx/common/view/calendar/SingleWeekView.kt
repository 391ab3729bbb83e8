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
    override fun onPreviewHook() {
        // Radius is two sevenths of the smaller item side; a smaller side of 70 gives 20.
        circleRadius = minOf(mItemWidth, mItemHeight) / 7 * 2f

        mSelectedPaint.setColor(getViewColor(R.color.colorPrimary))
        mSchemePaint.setStyle(Paint.Style.STROKE)
        mSchemePaint.setStrokeWidth(viewDpToPx(1).toFloat())

        // 文字大小
        val textSize = viewDpToPx(15).toFloat()
        mSelectTextPaint.setColor(Color.WHITE)
        mSchemeTextPaint.setColor(getViewColor(R.color.colorPrimary))
        mCurMonthTextPaint.setColor(Color.BLACK)
        disabledTextPaint.setColor(Color.GRAY)

        // 文字Paint属性（大小+加粗）
        mSelectTextPaint.setTextSize(textSize)
        mSchemeTextPaint.setTextSize(textSize)
        mCurMonthTextPaint.setTextSize(textSize)

        disabledTextPaint.setTextSize(textSize)

        mSelectTextPaint.setFakeBoldText(false)
        mSchemeTextPaint.setFakeBoldText(false)
        mCurMonthTextPaint.setFakeBoldText(false)

        disabledTextPaint.setFakeBoldText(false)
    }





    /**
     * 绘制日期的圆环
     */
    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int) {
        // 下面的cx、cy为绘制圆中心点
        val cx = x + mItemWidth / 2f
        // A week view draws one row, so no y offset is added; the centre is at mItemHeight / 2.
        val cy = mItemHeight / 2f
       canvas.drawCircle(cx, cy, circleRadius, mSchemePaint)
    }

    /**
     * 绘制选中日期的圆形背景
     */
    override fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, hasScheme: Boolean): Boolean {
        // Same centre and radius as the ring in onDrawScheme, so the fill covers it exactly.
        canvas.drawCircle(x + mItemWidth / 2f, mItemHeight / 2f, circleRadius, mSelectedPaint)
        return true
    }


    /**
     * 绘制日期文字
     */
    override fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, hasScheme: Boolean, isSelected: Boolean) {
        // Single row: the baseline is mTextBaseLine, raised by 1dp, with no row offset.
        val cY = mTextBaseLine - viewDpToPx(1)
        val cX = x + mItemWidth / 2f
        // Precedence: selected, then scheme, then onCalendarIntercept, then the default paint.
        if (isSelected) {
            canvas.drawText(calendar.day.toString(), cX, cY, mSelectTextPaint)
        } else if (hasScheme) {
            canvas.drawText(calendar.day.toString(), cX, cY, mSchemeTextPaint)
        } else if (onCalendarIntercept(calendar)) {
            canvas.drawText(calendar.day.toString(), cX, cY, disabledTextPaint)
        } else {
            canvas.drawText(calendar.day.toString() , cX, cY, mCurMonthTextPaint)
        }
    }

}
