/*
 * Tests three course screens against the test backend: the course list filtered by a
 * GoodsCoursesBody, the flash-sale screen with its date chips, and the flash-sale calendar. Each
 * screen is opened by route and read through its adapter items, reduced to course numbers by
 * courses, and through the texts of rows on screen. Requests to course/courseList are captured
 * with record so the filter the list sends can be checked, and a tap on a row is checked through
 * the intent it starts.
 */
package sx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sx.home.HomeSteps.courses;
import static sx.home.HomeSteps.forgetStarted;
import static sx.home.HomeSteps.items;
import static sx.home.HomeSteps.nextStarted;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.record;
import static sx.home.HomeSteps.route;
import static sx.home.HomeSteps.row;
import static sx.home.HomeSteps.shownRow;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.text;
import static sx.home.HomeSteps.texts;
import static sx.home.HomeSteps.waitUntil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;
import sx.common.bean.goods.SnapUpEvent;
import sx.common.bean.requestBody.GoodsCoursesBody;
import sx.home.ui.course.CourseDetailActivity;
import sx.home.ui.course.CoursesActivity;
import sx.home.ui.snapUp.SnapUpActivity;
import sx.home.ui.snapUp.SnapUpCalendarActivity;

/** The filtered course list, flash sales by date, the flash-sale calendar screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CourseListsTest {
    /**
     * A fresh backend from setUp for each test; record attaches to it.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = HomeSteps.backend();
    }

    @After
    public void tearDown() {
        HomeSteps.closeAll();
    }

    @Test
    public void courseListShowsTheCoursesItsParamsSelectAndOpensOne() throws Exception {
        List<Backend.Call> lists = record(backend, "POST", "course/courseList");
        // A body where only the label list [12] and the numbers 10 and 1 are set; every other
        // field is null.
        GoodsCoursesBody teaching = new GoodsCoursesBody(null, null, null, null, null, new ArrayList<>(Arrays.asList(12)), null, 10, 1);
        CoursesActivity screen = open(CoursesActivity.class, route("/home/courses", p -> p.withParcelable("params", teaching)));
        assertEquals("课程列表", text(screen.findViewById(R.id.tv_toolbar_title)));
        RecyclerView list = screen.findViewById(R.id.recycler_view);

        // The three courses carrying label 12, in the order shown.
        waitUntil("the label's courses", () -> courses(list).equals(Arrays.asList("KC2001", "KC2002", "KC2003")));
        Backend.Call sent = lists.get(lists.size() - 1);
        // The label list reaches the request as given, and the first page is asked for.
        assertEquals("[12]", sent.body.get("labelIdList").toString());
        assertEquals(1, sent.i("current", 0));
        // The row shows the course name as text, not just the item in the adapter.
        assertTrue(texts(row(list, 0)).contains("小学教资综合素质体验课"));

        // Clears earlier intents so nextStarted matches the one the row tap starts.
        forgetStarted();
        tap(row(list, 0));
        // The detail screen receives the tapped row's course number as course_no.
        assertEquals("KC2001", nextStarted(CourseDetailActivity.class).getStringExtra("course_no"));
    }

    @Test
    public void flashSalesShowTheFirstDatesCoursesAndAnotherDateShowsItsOwn() throws Exception {
        SnapUpActivity screen = open(SnapUpActivity.class, route("/home/snap_up", p -> { }));
        assertEquals("抢购活动", text(screen.findViewById(R.id.tv_toolbar_title)));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitUntil("the sales", () -> !courses(list).isEmpty());
        // The first item is the list of sale dates; the course items after it are those of the
        // date selected first.
        List<?> dates = (List<?>) items(list).get(0);
        assertEquals(Arrays.asList(1, 2, 3), dates.stream().map(d -> ((SnapUpEvent) d).getDayNum()).collect(Collectors.toList()));
        // courses skips the date list, so only the first date's courses, KC3001 and KC1002, are
        // compared.
        assertEquals("today's sale", Arrays.asList("KC3001", "KC1002"), courses(list));
        // The first row is itself a RecyclerView holding one chip per date.
        RecyclerView chips = (RecyclerView) row(list, 0);
        List<String> descriptions = new ArrayList<>();
        for (int i = 0; i < 3; i++) descriptions.add(text(row(chips, i).findViewById(R.id.tv_description)));
        // The first date is on sale now and the two later ones are upcoming.
        assertEquals(Arrays.asList("抢购中", "即将开抢", "即将开抢"), descriptions);

        // Tapping the second chip loads that date's courses in place of the first date's.
        tap(row(chips, 1));

        waitUntil("tomorrow's sale", () -> courses(list).equals(Arrays.asList("KC3002")));
        // The selected flag is set on the same date objects read above.
        assertTrue(((SnapUpEvent) dates.get(1)).isSelected());
        // The course must also be bound on screen at adapter position 2, with its name as text.
        waitUntil("its course shown", () -> shownRow(list, 2) != null && texts(shownRow(list, 2)).contains("职场沟通与表达"));
    }

    @Test
    public void flashSaleCalendarOpensWithItsToolbarAndGoesBack() throws Exception {
        SnapUpCalendarActivity screen = open(SnapUpCalendarActivity.class, route("/home/snap_up_calendar", p -> { }));
        assertEquals("活动日历", text(screen.findViewById(R.id.tv_toolbar_title)));

        // The toolbar's navigation icon is an ImageButton child with no id, so it is found by
        // type.
        tap(navigationButton(screen.findViewById(R.id.toolbar)));

        // The navigation button finishes the calendar screen.
        assertTrue(screen.isFinishing());
    }

    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        // Lists the toolbar's texts so a failure shows what the toolbar did contain.
        throw new AssertionError("no navigation button in " + texts((ViewGroup) toolbar));
    }
}
