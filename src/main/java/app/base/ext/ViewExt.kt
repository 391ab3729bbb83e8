/*
 * Extension helpers for views: visibility toggles, click throttling, keyboard display, list and
 * pager setup, refresh-layout paging, tab styling and drawn backgrounds. Most setup methods return
 * their receiver so calls can be chained. TabLayout.init gives each tab a TextView through
 * initTabView in the unselected style, then restyles all tabs through styleTabs whenever the pager
 * selects a page. paging merges one page of a ResultState into a list owned by the caller and
 * switches the BaseView between content, empty and error. Click throttling keeps its timestamp in
 * the top-level lastTime.
 */
package app.base.ext

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import scroll.ScrollHelper
import sx.R
import sx.net.bean.ResultState
import sx.net.bean.parseState
import ui.BaseView

/**
 * ====================
 * describe: View 扩展方法集合
 * ====================
 */

/** 控制显示 */
fun View.show() {
    visibility = View.VISIBLE
}

/** 控制隐藏 */
fun View.hide() {
    visibility = View.GONE
}

/** 控制显示或隐藏 */
fun View.setVisibleOrGone(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

/** 控制显示或不可见 */
fun View.setVisibleOrInvisible(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.INVISIBLE
}

/** 控制不可见 */
fun View.setInvisible() {
    visibility = View.INVISIBLE
}
/**
 * Process-wide value shared by every click throttle, with no synchronization.
 */
var lastTime = 0L

/**
 * 防重复点击：距上次有效点击不足 [noDoubleInterval] 毫秒的点击被忽略（所有控件共用 lastTime）
 */
fun View.setNoDoubleClick(noDoubleInterval: Long = 500, onClick: (View) -> Unit) {
    setOnClickListener {
        val now = System.currentTimeMillis()
        // lastTime == 0L lets the very first click through. After that a click passes only if
        // noDoubleInterval ms have gone by since the last accepted click on any view. With 500,
        // clicks at 1000 and 1300 run only the first, and a click at 1500 runs, since ignored
        // clicks leave lastTime alone.
        if (lastTime == 0L || now - lastTime >= noDoubleInterval) {
            lastTime = now
            onClick(it)
        }
    }
}

/**
 *  弹出软键盘
 */
fun EditText.showKeyboard() {
    // Posting runs showKeyboardNow on the view's message queue after work already queued there,
    // rather than right away.
    post { showKeyboardNow() }
}

private fun EditText.showKeyboardNow() {
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/** 为 ScrollView 安装滚动辅助 */
fun ScrollView.setupScrollView(): ScrollView {
    ScrollHelper.setUpScrollView(this)
    return this
}

/** 通用 RecyclerView 设置 */
fun RecyclerView.setupRecyclerView(
    adapter: RecyclerView.Adapter<*>?,
    layoutManager: RecyclerView.LayoutManager? = LinearLayoutManager(context),
    enableNestedScroll: Boolean = true,
    itemAnimator: RecyclerView.ItemAnimator? = null, // ← 默认不设置
    itemDecoration: ((pos: Int, offsets: Rect) -> Unit)? = null
): RecyclerView {

    // A null layoutManager or itemAnimator keeps whatever the RecyclerView already has. The
    // default argument creates a new vertical LinearLayoutManager.
    layoutManager?.let { this.layoutManager = it }
    itemAnimator?.let { this.itemAnimator = it }

    // This lets adapter changes skip re-measuring the RecyclerView itself, so its size must not
    // depend on its item count.
    setHasFixedSize(true)
    this.adapter = adapter
    isNestedScrollingEnabled = enableNestedScroll
    overScrollMode = View.OVER_SCROLL_NEVER

    // 仅在尚无 Decoration 时添加
    if (itemDecoration != null && itemDecorationCount == 0) {
        addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, child: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                // The lambda gets the layout position and fills outRect in place with that item's
                // left, top, right and bottom offsets.
                val pos = parent.getChildLayoutPosition(child)
                itemDecoration(pos, outRect)
            }
        })
    }

    return this
}

/** 为 RecyclerView 安装滚动辅助（需已设置 layoutManager） */
fun RecyclerView.applyGridSpan(dimen: Int = 0): RecyclerView {
    if (layoutManager != null) {
        ScrollHelper.setUpRecyclerView(this, dimen)
    }
    return this
}

fun SmartRefreshLayout.setupRefresh(onRefresh: () -> Unit): SmartRefreshLayout {
    setEnableRefresh(true)
    setEnableLoadMore(false)
    setOnRefreshListener { onRefresh() }
    return this
}

fun SmartRefreshLayout.setupRefreshAndLoadMore(
    onRefresh: () -> Unit, onLoadMore: () -> Unit
): SmartRefreshLayout {
    setEnableRefresh(true)
    setEnableLoadMore(true)
    setOnRefreshListener { onRefresh() }
    setOnLoadMoreListener { onLoadMore() }
    return this
}

/** 分页加载结果处理，paging 为 1 时表示第一页 */
fun SmartRefreshLayout.paging(
    baseView: BaseView,
    adapter: RecyclerView.Adapter<*>,
    items: ArrayList<Any>,
    paging: Int,
    result: ResultState<List<Any>?>,
    onRefresh: (() -> Unit)? = null
) {
    // The first lambda handles success with a list that may be null, and the second handles
    // failure. The adapter is notified afterwards in both cases.
    result.parseState({ list ->
        if (paging == 1) {
            items.clear()
            setEnableLoadMore(true)
            setNoMoreData(false)
        }
        // 数据为空或不足 10 条
        if (list.isNullOrEmpty() || list.size < 10) {
            finishLoadMoreWithNoMoreData()
        }
        if (!list.isNullOrEmpty()) {
            items.addAll(list)
        }
        // Emptiness is judged on the accumulated items, so an empty later page still shows content
        // from earlier pages.
        if (items.isEmpty()) {
            baseView.showEmpty()
        } else {
            // onRefresh runs only when a first page produced items.
            if (paging == 1) {
                onRefresh?.invoke()
            }
            baseView.showContent()
        }
    }, {
        // Failure drops every item, including those from earlier pages, before showing the error
        // view.
        items.clear()
        baseView.showError()
    })
    adapter.notifyDataSetChanged()
}

/** 判断是否滑到底部 */
fun RecyclerView.isAtBottom(): Boolean {
    // This is also true when the content is too short to scroll at all.
    return !canScrollVertically(1)
}

fun RecyclerView.scrollToBottom() {
    val lm = layoutManager
    if (lm is LinearLayoutManager) {
        // Only a LinearLayoutManager or a subclass is scrolled. Offset 0 puts the last item's
        // start at the list's start edge.
        lm.scrollToPositionWithOffset(
            adapter!!.itemCount - 1, 0
        )
    }
}
/** 快速设置 ViewPager2 */
fun ViewPager2.setupPager(
    adapter: FragmentStateAdapter,
    offscreenLimit: Int = 1,
    callback: ViewPager2.OnPageChangeCallback? = null
) {
    this.adapter = adapter
    // This many pages on each side of the current one are kept created.
    offscreenPageLimit = offscreenLimit
    callback?.let { registerOnPageChangeCallback(it) }
}

/** 自动根据 ViewPager 联动 TabLayout */
fun <T> TabLayout.init(
    vp: ViewPager2,
    titles: List<T>,
    selectedTextSize: Float = 18f,
    unselectedTextSize: Float = 15f,
    @ColorInt selectedTextColor: Int = Color.BLACK,
    @ColorInt unselectedTextColor: Int = Color.BLACK,
    @DrawableRes selectedBg: Int = 0,
    @DrawableRes unselectedBg: Int = 0,
    labelProvider: ((T) -> String)? = null
) {
    // The two true flags make the mediator rebuild tabs when the adapter's data changes and
    // smooth-scroll the pager on tab clicks. Every tab is created in the unselected style.
    TabLayoutMediator(this, vp, true, true) { tab, position ->
        initTabView(
            this,
            titles,
            labelProvider,
            unselectedTextSize,
            unselectedTextColor,
            unselectedBg,
            tab,
            position
        )
    }.attach()

    // Selected styling comes only from this callback, which restyles every tab each time a page is
    // selected.
    vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            styleTabs(
                position,
                selectedTextSize,
                unselectedTextSize,
                selectedTextColor,
                unselectedTextColor,
                selectedBg,
                unselectedBg
            )
        }
    })
}

private fun <T> TabLayout.initTabView(
    tabLayout: TabLayout,
    titles: List<T>,
    labelProvider: ((T) -> String)?,
    unselectedTextSize: Float,
    unselectedTextColor: Int,
    unselectedBg: Int,
    tab: TabLayout.Tab,
    position: Int
) {
    // With attachToRoot false, the inflated root itself is returned. That root must be a TextView
    // or the cast throws.
    val tv = LayoutInflater.from(tabLayout.context)
        .inflate(R.layout.base_layout_tab_text, tabLayout, false) as TextView

    // A CharSequence title is used as is. Other types go through labelProvider, and with no
    // provider the text is null.
    tv.text = (titles[position] as? CharSequence) ?: labelProvider?.invoke(titles[position])

    tv.textSize = unselectedTextSize
    tv.setTextColor(unselectedTextColor)
    tv.setBackgroundResource(unselectedBg)

    tab.customView = tv
}

/** 动态切换选中 Tab UI */
fun TabLayout.styleTabs(
    selectedPos: Int,
    selectedTextSize: Float = 18f,
    unselectedTextSize: Float = 15f,
    @ColorInt selectedTextColor: Int = Color.BLACK,
    @ColorInt unselectedTextColor: Int = Color.BLACK,
    @DrawableRes selectedBg: Int = 0,
    @DrawableRes unselectedBg: Int = 0
) {
    for (i in 0 until tabCount) {
        val tab = getTabAt(i)
        // Tabs whose custom view is not a TextView are skipped, so only tabs built by initTabView
        // change.
        val tv = tab?.customView as? TextView ?: continue

        if (tab.position == selectedPos) {
            tv.textSize = selectedTextSize
            tv.setTextColor(selectedTextColor)
            tv.setBackgroundResource(selectedBg)
        } else {
            tv.textSize = unselectedTextSize
            tv.setTextColor(unselectedTextColor)
            tv.setBackgroundResource(unselectedBg)
        }
    }
}

fun TextView.setLeftDrawable(@DrawableRes icon: Int) =

    setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)

fun TextView.setTopDrawable(@DrawableRes icon: Int) =

    setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0)

fun TextView.setRightDrawable(@DrawableRes icon: Int) =

    setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)

/** WRAP_CONTENT 时不限制尺寸，其余按精确尺寸 */
fun makeMeasureSpec(size: Int): Int {
    return when (size) {
        // WRAP_CONTENT gives an UNSPECIFIED spec. Any other value, MATCH_PARENT included, gives an
        // EXACTLY spec. getSize keeps only the size bits of the argument in both cases.
        WRAP_CONTENT -> View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), View.MeasureSpec.UNSPECIFIED)
        else -> View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), View.MeasureSpec.EXACTLY)
    }
}

inline fun ViewGroup.findChild(crossinline predicate: (View) -> Boolean): View? {
    // Only direct children are checked, in index order, and the first match is returned.
    for (i in 0 until childCount) {
        val view = getChildAt(i)
        if (predicate(view)) return view
    }
    return null
}
/**
 * 触摸是否在EditText外
 */
fun isTouchOutsideEditText(v: View?, event: MotionEvent) = if (v is EditText) {
    val rect = Rect()
    v.getGlobalVisibleRect(rect)
    // Raw screen coordinates are compared with the view's on-screen visible rect. For a view that
    // is not an EditText, the result is false.
    !rect.contains(event.rawX.toInt(), event.rawY.toInt())
} else false

fun TextView?.setTextColorState(
    @ColorRes select: Int, @ColorRes normal: Int
) = this?.run { setTextColor(context.create(android.R.attr.state_selected, select, normal)) }

fun View?.setRoundBackground(color: Int, round: Int) {
    if (this != null) {
        // A new GradientDrawable replaces any existing background. round is a single radius in
        // pixels for all four corners.
        background = GradientDrawable().apply {
            setColor(color)
            cornerRadius = round.toFloat()
        }
    }
}

fun View?.setCornerRadiiBackground(color: Int, cornerRadius: FloatArray) {
    if (this != null) {
        background = GradientDrawable().apply {
            setColor(color)
            // Each of the first four entries sets both the x and y radius of one corner, in order
            // top-left, top-right, bottom-right, bottom-left.
            cornerRadii = floatArrayOf(
                cornerRadius[0], cornerRadius[0], cornerRadius[1], cornerRadius[1],
                cornerRadius[2], cornerRadius[2], cornerRadius[3], cornerRadius[3]
            )
        }
    }
}

fun View?.setStrokeBackground(strokeColor: Int, strokeWidth: Int, radius: Int) {
    if (this != null) {
        background = GradientDrawable().apply {
            // Only a stroke is set, so the inside gets no fill color.
            setStroke(strokeWidth, strokeColor)
            cornerRadius = radius.toFloat()
        }
    }
}
