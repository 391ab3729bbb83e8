package sx.common.view.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView
import app.base.ext.getViewColor
import app.base.ext.viewDpToPx
import sx.common.R

class SingleMonthView(context: Context) : MonthView(context) {


    private var circleRadius = 0f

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
    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
        // 下面的cx、cy为绘制圆中心点
        val cx = x + mItemWidth / 2f
        val cy = y + mItemHeight / 2f
        canvas.drawCircle(cx, cy, circleRadius, mSchemePaint)
    }

    /**
     * 绘制选中日期的圆形背景
     */
    override fun onDrawSelected(x: Canvas, y: Calendar, x1: Int, y1: Int, hasScheme: Boolean): Boolean {
        // Same centre and radius as the ring in onDrawScheme, so the filled circle covers it.
        x.drawCircle(x1 + mItemWidth / 2f, y1 + mItemHeight / 2f, circleRadius, mSelectedPaint)
        // Returns true whatever hasScheme is.
        return true
    }

    private val disabledTextPaint = TextPaint()
    /**
     * 绘制日期文字
     */
    override fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
        // The text baseline is mTextBaseLine below the row top y, raised by 1dp.
        val cY = mTextBaseLine + y - viewDpToPx(1)
        val cX = x + mItemWidth / 2f
        // Order sets precedence: selected, then scheme, then onCalendarIntercept, then the default.
        // The grey disabled paint is used only when the day is neither selected nor has a scheme.
        if (isSelected) {
            canvas.drawText(calendar.day.toString() , cX, cY, mSelectTextPaint)
        } else if (hasScheme) {
            canvas.drawText(calendar.day.toString(), cX, cY, mSchemeTextPaint)
        } else if (onCalendarIntercept(calendar)) {
            canvas.drawText(calendar.day.toString(), cX, cY, disabledTextPaint)
        } else {
            canvas.drawText(calendar.day.toString() , cX, cY, mCurMonthTextPaint)
        }
    }


}
