// Stand-in for CalendarView (com.haibin:calendarview), which no registry here serves: only the members this app calls.
// Shows the weekday bar and the month grid of the views named by the month_view and week_bar_view
// attributes, keeps the selected day, the range and the scheme marks, and reports selection,
// intercepted days and month and year changes to its listeners.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A single MonthView is redrawn in place for each month, whereas the library pages months with a
 * ViewPager and also keeps week and year views. Only one day is ever selected here: the library's
 * multi-select and range-select modes are absent.
 */
public class CalendarView extends FrameLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private final MonthView monthView;
    private final Calendar today = new Calendar();
    private Calendar min = day(1971, 1, 1);
    private Calendar max = day(2055, 12, 31);
    private int shownYear;
    private int shownMonth;
    private boolean monthViewScrollable = true;
    private Map<String, Calendar> schemes;
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;
    private OnYearChangeListener yearChangeListener;
    OnCalendarInterceptListener mInterceptListener;
    Calendar mSelected;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String monthViewClass = null;
        String weekBarClass = null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("month_view".equals(attrs.getAttributeName(i))) monthViewClass = attrs.getAttributeValue(i);
            if ("week_bar_view".equals(attrs.getAttributeName(i))) weekBarClass = attrs.getAttributeValue(i);
        }
        try {
            // The month_view attribute must be set here, matched by its bare name; the library
            // falls back to its own default month view when the attribute is absent.
            monthView = (MonthView) Class.forName(monthViewClass).getConstructor(Context.class).newInstance(context);
            WeekBar weekBar = weekBarClass == null ? new WeekBar(context)
                    : (WeekBar) Class.forName(weekBarClass).getConstructor(Context.class).newInstance(context);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.addView(weekBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            content.addView(monthView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(content, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("month_view must name a MonthView", e);
        }
        monthView.mCalendarView = this;
        java.util.Calendar now = java.util.Calendar.getInstance();
        today.setYear(now.get(java.util.Calendar.YEAR));
        today.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        today.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        mSelected = today;
        show(today.getYear(), today.getMonth());
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    private boolean isInRange(Calendar calendar) {
        return calendar.toInt() >= min.toInt() && calendar.toInt() <= max.toInt();
    }

    /** Lays out the month with the days before and after it that fill six weeks. */
    private void show(int year, int month) {
        int oldYear = shownYear;
        int oldMonth = shownMonth;
        shownYear = year;
        shownMonth = month;
        java.util.Calendar cursor = java.util.Calendar.getInstance();
        cursor.clear();
        cursor.set(year, month - 1, 1);
        cursor.add(java.util.Calendar.DAY_OF_MONTH, 1 - cursor.get(java.util.Calendar.DAY_OF_WEEK));
        List<Calendar> items = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            items.add(day(cursor.get(java.util.Calendar.YEAR), cursor.get(java.util.Calendar.MONTH) + 1,
                    cursor.get(java.util.Calendar.DAY_OF_MONTH)));
            cursor.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        monthView.mItems = items;
        markSchemes();
        if (oldMonth != 0 && (oldYear != year || oldMonth != month)) {
            if (monthChangeListener != null) monthChangeListener.onMonthChange(year, month);
            if (oldYear != year && yearChangeListener != null) yearChangeListener.onYearChange(year);
        }
    }

    private void markSchemes() {
        for (Calendar calendar : monthView.mItems) {
            Calendar mark = schemes == null ? null : schemes.get(calendar.toString());
            calendar.scheme = mark != null;
            calendar.setSchemeColor(mark == null ? 0 : mark.getSchemeColor());
        }
        monthView.invalidate();
    }

    private void select(Calendar calendar, boolean isClick) {
        mSelected = calendar;
        if (calendar.getYear() != shownYear || calendar.getMonth() != shownMonth) {
            show(calendar.getYear(), calendar.getMonth());
        }
        monthView.invalidate();
        if (selectListener != null) selectListener.onCalendarSelect(calendar, isClick);
    }

    /** A programmatic move: out-of-range days are ignored, intercepted ones reported. */
    private void moveTo(Calendar calendar) {
        if (!isInRange(calendar)) return;
        if (mInterceptListener != null && mInterceptListener.onCalendarIntercept(calendar)) {
            mInterceptListener.onCalendarInterceptClick(calendar, false);
            return;
        }
        select(calendar, false);
    }

    void onDayClick(Calendar calendar) {
        if (mInterceptListener != null && mInterceptListener.onCalendarIntercept(calendar)) {
            mInterceptListener.onCalendarInterceptClick(calendar, true);
        } else if (!isInRange(calendar)) {
            if (selectListener != null) selectListener.onCalendarOutOfRange(calendar);
        } else {
            select(calendar, true);
        }
    }

    /** Turns the month by one; the new month selects today or its first day in range. */
    void onSwipe(int offset) {
        if (!monthViewScrollable) return;
        int index = shownYear * 12 + shownMonth - 1 + offset;
        Calendar first = day(index / 12, index % 12 + 1, 1);
        if (first.getYear() == today.getYear() && first.getMonth() == today.getMonth()) first = today;
        if (first.toInt() < min.toInt() && first.toInt() / 100 == min.toInt() / 100) first = min;
        if (!isInRange(first)) return;
        show(first.getYear(), first.getMonth());
        select(first, false);
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        mInterceptListener = listener;
        monthView.invalidate();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    /** Marks the days whose yyyyMMdd key is in the map; null clears every mark. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates;
        markSchemes();
    }

    public void setMonthViewScrollable(boolean scrollable) {
        monthViewScrollable = scrollable;
    }

    /** The week view is not shown (see WeekView), so there is nothing to scroll. */
    public void setWeekViewScrollable(boolean scrollable) {
    }

    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        min = day(minYear, minYearMonth, minYearDay);
        max = day(maxYear, maxYearMonth, maxYearDay);
        if (!isInRange(mSelected)) mSelected = min;
    }

    public void scrollToCalendar(int year, int month, int day) {
        moveTo(day(year, month, day));
    }

    public void scrollToCurrent() {
        moveTo(today);
    }
}
