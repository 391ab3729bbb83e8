package com.obvadex

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Adapter
import android.widget.FrameLayout
import java.util.Stack
import kotlin.math.abs

/**
 * Shows one view of its adapter at a time, filling the reader: a sideways fling moves to the next or
 * previous one, a tap calls onSingleTap, and each move calls onMoveToChild first.
 */
open class ReaderView(context: Context) : FrameLayout(context) {
    /** Indexes to go back to; cleared when the document is laid out anew. */
    val history = Stack<Int>()
    private var adapter: Adapter? = null

    var displayedItem = 0
        private set

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onSingleTap()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (abs(velocityX) <= abs(velocityY)) return false
            setDisplayedViewIndex(displayedItem + if (velocityX < 0) 1 else -1)
            return true
        }
    })

    open fun onMoveToChild(i: Int) {}

    open fun onSingleTap() {}

    fun setAdapter(adapter: Adapter) {
        this.adapter = adapter
        resetChildren()
    }

    /** Moves to the view at i when the adapter has one there. */
    fun setDisplayedViewIndex(i: Int) {
        if (i in 0 until (adapter?.count ?: 0)) {
            onMoveToChild(i)
            displayedItem = i
            resetChildren()
        }
    }

    /** Builds the shown view anew from the adapter. */
    fun resetChildren() {
        removeAllViews()
        adapter?.takeIf { displayedItem < it.count }?.let { addView(it.getView(displayedItem, null, this)) }
    }

    fun applyToChildren(mapper: ViewMapper) {
        for (i in 0 until childCount) mapper.applyToChild(getChildAt(i))
    }

    abstract class ViewMapper {
        abstract fun applyToChild(view: View)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = gestures.onTouchEvent(event)

    /** Takes all the room it is given, as a plain view does, and gives it to the shown view. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = super.onMeasure(
        MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
    )
}
