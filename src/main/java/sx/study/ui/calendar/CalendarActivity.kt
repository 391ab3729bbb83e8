/*
 * Runs the live-lesson calendar screen, which pairs a month calendar that marks days having lives
 * with a list below it. The list shows the selected day's lives and upcoming lives filtered by
 * course-type tabs. init builds the list (title, five tabs, loading placeholder), limits the
 * calendar's range, loads marks for the current month, and then starts observing the view model.
 * Three view-model streams feed the screen: future lives replace the loading placeholder, scheme
 * days become calendar marks, and the selected day's lives go to the top of the list. The list and
 * adapter come from the base class and are shared by every callback, which remove entries by
 * comparing them with the marker fields.
 */
package sx.study.ui.calendar

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ext.getContextColor
import app.base.ext.setupRecyclerView
import app.base.ext.viewDpToPx
import com.alibaba.android.arouter.facade.annotation.Route
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import sx.common.CourseType
import sx.common.adapter.EmptyItemViewBinder
import sx.common.adapter.EmptyItemViewBinder.EmptyData
import sx.common.adapter.LoadingItemViewBinder
import sx.common.adapter.LoadingItemViewBinder.LoadingData
import sx.common.adapter.TitleItemViewBinder
import sx.common.adapter.TitleItemViewBinder.ItemData
import sx.common.base.BaseListActivity
import sx.common.bean.study.LiveDay
import sx.common.bean.video.Video
import sx.common.ext.initToolbar
import sx.study.R
import sx.study.adapter.LiveItemViewBinder
import sx.study.adapter.TabItemViewBinder
import sx.study.adapter.TabItemViewBinder.TabItem
import sx.study.vm.CalendarViewModel
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener

/**
 * 直播日历
 */
@SuppressLint("NotifyDataSetChanged")
@Route(path = "/study/calendar")
class CalendarActivity : BaseListActivity<CalendarViewModel>(), CalendarView.OnCalendarSelectListener,
    CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener,
    CalendarView.OnCalendarInterceptListener, OnDatePickedListener {

    /**
     * Built on the first click of the toolbar's right icon and reused on later clicks.
     */
    private var datePicker: DatePicker? = null

    /**
     * Compared with == in removeAll calls, so these instances act as markers that can be removed
     * from the shared list.
     */
    private val loadingItem = LoadingData()
    private val emptyItem = EmptyData()
    /**
     * Inserted at index 0 by the getCurData observer and removed again in onCalendarSelect.
     */
    private var todayTitle = ItemData("今日直播", titleColor = Color.GRAY)

    /**
     * Shared lower bound for both the date picker and the calendar view; the upper bound of each
     * is one year ahead.
     */
    private val startDate = DateEntity.target(2021, 12, 1)
    /**
     * Keys are Calendar.toString(), so two LiveDay entries with the same date collapse into one
     * mark, and the later one wins.
     */
    private fun toSchemeMap(list: List<LiveDay>): HashMap<String, Calendar> {
        val map: HashMap<String, Calendar> = hashMapOf()
        list.forEach {
            val calendar = toCalendar(it)
            map[calendar.toString()] = calendar
        }
        return map
    }

    private fun observeViewModel() {
        viewModel.getFutureData.observe(this) { updateItems(it) }
        viewModel.getSchemeData.observe(this) { updateSchemes(it) }
        viewModel.getCurData.observe(this) {
            val calendarView = findViewById<CalendarView?>(R.id.calendar_view)
            if (calendarView != null && !it.isNullOrEmpty()) {
                for (v in it) {
                    v.isCurLive = true
                }
                // Today's lives go above everything else: title at index 0, videos from index 1.
                // onCalendarSelect removes exactly these, by isCurLive and todayTitle, before the next
                // request.
                items.add(0, todayTitle)
                items.addAll(1, it)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Drops the loading placeholder, then appends the result after the tabs. A null or empty list
     * shows the empty item instead.
     */
    private fun updateItems(list: List<Any>?) {
        items.removeAll { it == loadingItem }
        if (!list.isNullOrEmpty()) {
            items.addAll(list)
        } else {
            items.add(emptyItem)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Re-enables the week and month scrolling that init turned off, so paging the calendar only
     * becomes possible once scheme data has arrived. Null or empty input clears all marks.
     */
    private fun updateSchemes(list: List<LiveDay>?) {
        val calendarView = findViewById<CalendarView?>(R.id.calendar_view)
        if (calendarView != null) {
            calendarView.setWeekViewScrollable(true)
            calendarView.setMonthViewScrollable(true)
            if (list.isNullOrEmpty()) {
                calendarView.setSchemeDate(null)
            } else {
                calendarView.setSchemeDate(toSchemeMap(list))
            }
        }
    }

    /**
     * Expects day.date split by '-' into year, month and day, e.g. "2022-03-05" gives 2022, 3, 5.
     * Fewer than three parts throws an index exception, and non-numeric parts throw
     * NumberFormatException.
     */
    private fun toCalendar(day: LiveDay): Calendar {
        val calendar = Calendar()
        with(calendar) {
            val date = day.date.split('-')
            setYear(date[0].toInt())
            setMonth(date[1].toInt())
            setDay(date[2].toInt())
            setSchemeColor(getContextColor(R.color.colorPrimary))
        }
        return calendar
    }

    /**
     * Zero-pads month and day to two digits: (2022, 3, 5) becomes "2022-03-05", while (2022, 12,
     * 15) stays "2022-12-15".
     */
    private fun formatDate(year: Int, month: Int, day: Int): String {
        return "$year-${if (month < 10) "0$month" else month}-${if (day < 10) "0$day" else day}"
    }

    /**
     * Returns true, blocking selection, for days whose month differs from the shown month. The
     * month is read from tv_month, which onMonthChange sets, and falls back to curMonth when the
     * text is empty. Only the month is compared, not the year.
     */
    override fun onCalendarIntercept(calendar: Calendar): Boolean {
        // 屏蔽非当月的日期
        val tv = findViewById<TextView>(R.id.tv_month).text
        val cur = if (tv.isNullOrEmpty()) {
            findViewById<CalendarView>(R.id.calendar_view).curMonth
        } else {
            tv.toString().toInt()
        }
        return calendar.month != cur
    }

    /**
     * Clears the previous day's block (today title plus videos marked isCurLive) before requesting
     * the new day; the getCurData observer adds the new block back.
     */
    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
        items.removeAll {
            (it is Video && it.isCurLive) || it == todayTitle
        }
        adapter.notifyDataSetChanged()
        viewModel.requestCurrentLive(
            formatDate(calendar.year, calendar.month, calendar.day))
    }

    override fun onCalendarInterceptClick(calendar: Calendar, isClick: Boolean) = Unit

    override fun onCalendarOutOfRange(calendar: Calendar) = Unit

    /**
     * Clears the old marks first so they do not show on the new month while the request is
     * pending. The request uses the month's first day, e.g. (2022, 3) gives "2022-03-01".
     */
    override fun onMonthChange(year: Int, month: Int) {
        findViewById<TextView>(R.id.tv_month).text = month.toString()
        val calendarView = findViewById<CalendarView>(R.id.calendar_view)
        calendarView.setSchemeDate(null)
        // 有月份换时，重新请求日历数据
        viewModel.requestSchemeCalendar(formatDate(year, month, 1))
    }

    override fun onYearChange(year: Int) = Unit

    override fun getLayoutId(): Int = R.layout.study_activity_calendar

    /**
     * Interception is detached during the scroll so the jump to the picked date is not blocked,
     * and the listener is attached again right after.
     */
    override fun onDatePicked(
        year: Int, month: Int, day: Int) {
        val calendarView = findViewById<CalendarView?>(R.id.calendar_view)
        if (calendarView != null) {
            calendarView.setOnCalendarInterceptListener(null)
            calendarView.scrollToCalendar(year, month, day)
            calendarView.setOnCalendarInterceptListener(this)
        }
    }

    override fun init() {
        super.init()
        initToolbar("日历", rightIconRes = R.mipmap.icon_select, onRightClick = {
            if (datePicker == null) {
                datePicker = DatePicker(this).apply {
                    wheelLayout?.setDateMode(0)
                    // Picker range runs from startDate to one year ahead, with today as the
                    // initial value.
                    wheelLayout?.setRange(
                        startDate, DateEntity.yearOnFuture(1), DateEntity.today())
                    setOnDatePickedListener(this@CalendarActivity)
                }
            }
            datePicker?.show()
        }, onNavigationClick = {
            onBackPressed()
        })

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        adapter.register(ItemData::class.java, TitleItemViewBinder())
        adapter.register(LoadingData::class.java, LoadingItemViewBinder())
        adapter.register(EmptyData::class.java, EmptyItemViewBinder())
        adapter.register(Video::class.java, LiveItemViewBinder())
        // On a tab click, removes only upcoming videos (those not isCurLive) and the empty marker,
        // so today's block stays. It then shows the loading item and requests lives for the
        // clicked course type.
        adapter.register(TabItem::class.java, TabItemViewBinder {
            items.removeAll {
                (it is Video && !it.isCurLive) || it == emptyItem
            }
            items.add(loadingItem)
            adapter.notifyDataSetChanged()
            viewModel.requestFutureLive(it)
        })

        // Five spans: each TabItem takes one span, so the five tabs share a single row, and every
        // other item spans the full width.
        val layoutManager = GridLayoutManager(recyclerView.context, 5)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (items[position] is TabItem) 1 else 5
            }
        }

        val curType = CourseType.ALL
        items.add(ItemData("即将开播", titleColor = Color.GRAY))
        items.add(TabItem(curType, true))
        items.add(TabItem(CourseType.PUBLIC))
        items.add(TabItem(CourseType.CLASSIC))
        items.add(TabItem(CourseType.VIP))
        items.add(TabItem(CourseType.EXPERIENCE))
        items.add(loadingItem)
        // Tabs get only bottom padding; other items get 15dp on the left, right and bottom, and
        // the item at position 0 also gets top padding.
        recyclerView.setupRecyclerView(adapter, layoutManager,
            itemDecoration = { position, outRect ->
                val item = items[position]
                val padding = recyclerView.viewDpToPx(15)
                when (item) {
                    is TabItem -> {
                        outRect.bottom = padding
                    }
                    else -> {
                        outRect.left = padding
                        outRect.right = padding
                        outRect.bottom = padding
                        if (position == 0) {
                            outRect.top = padding
                        }
                    }
                }
            })
        val calendarView = findViewById<CalendarView>(R.id.calendar_view)
        calendarView.setOnCalendarSelectListener(this)
        calendarView.setOnYearChangeListener(this)
        calendarView.setOnMonthChangeListener(this)
        // Paging stays off until updateSchemes turns it on after the first scheme data arrives.
        calendarView.setWeekViewScrollable(false)
        calendarView.setMonthViewScrollable(false)
        val endDate = DateEntity.yearOnFuture(1)
        calendarView.setRange(startDate.year,
            startDate.month,
            startDate.day,
            endDate.year,
            endDate.month,
            endDate.day)
        // Called directly so tv_month and the marked days are set up for the month shown at start.
        onMonthChange(calendarView.curYear, calendarView.curMonth)
        // Same as in onDatePicked: interception is off for this call and restored right after.
        calendarView.setOnCalendarInterceptListener(null)
        calendarView.scrollToCurrent()
        calendarView.setOnCalendarInterceptListener(this)
        // Observers are attached before the first future request; the request uses ALL, matching
        // the tab created as selected.
        observeViewModel()
        viewModel.requestFutureLive(curType)
    }
}
