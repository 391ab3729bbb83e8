// Stand-in for CalendarView (com.haibin:calendarview), which no registry here serves: only the members this app calls.
// The row above the month grid that holds the weekday labels (subclasses inflate them).
package com.haibin.calendarview;

import android.content.Context;
import android.widget.LinearLayout;

public class WeekBar extends LinearLayout {
    public WeekBar(Context context) {
        super(context);
    }
}
