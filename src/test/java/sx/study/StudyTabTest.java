/*
 * Hosts the study tab fragment twice: once for a logged-in member who joined the free course
 * KC1001, and once logged out. The first test checks the five type tabs, the course card's title,
 * service date and progress, and a progress update after a play record is inserted. It also checks
 * the unlearned count in the statistics, that the course appears under 公开课 without the statistics
 * header, and that the list under 精品课 is empty. The second test checks the login prompt, the
 * hidden calendar icon and the start of LoginActivity. courses reduces a list's adapter items to
 * course numbers.
 */
package sx.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sx.home.HomeSteps.hostRoute;
import static sx.home.HomeSteps.items;
import static sx.home.HomeSteps.member;
import static sx.home.HomeSteps.nextStarted;
import static sx.home.HomeSteps.resumed;
import static sx.home.HomeSteps.row;
import static sx.home.HomeSteps.shownRow;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.text;
import static sx.home.HomeSteps.textView;
import static sx.home.HomeSteps.texts;
import static sx.home.HomeSteps.waitUntil;
import static sx.study.StudySteps.join;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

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
import sx.common.AppGlobal;
import sx.common.bean.study.StudyCourse;
import sx.home.HomeSteps;
import sx.net.bean.ResultState;
import sx.login.ui.LoginActivity;
import sx.study.ui.CoursesFragment;
import sx.study.ui.StudyFragment;
import sx.study.view.StatisticView;

/** The study tab (/study/study) lists my courses by type, with my statistics on 全部. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class StudyTabTest {
    /**
     * Set afresh in setUp for each test; member() needs it.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The backend is started before either test hosts the fragment, including the logged-out
        // one.
        backend = HomeSteps.backend();
    }

    @After
    public void tearDown() {
        // Closes what HomeSteps and the study steps opened in the test.
        HomeSteps.closeAll();
    }

    @Test
    public void aJoinedFreeCourseShowsUnderAllAndItsTypeWithStatisticsOnAll() throws Exception {
        member(backend);
        join("KC1001"); // a free 公开课
        StudyFragment study = hostRoute("/study/study");
        TabLayout tabs = study.requireView().findViewById(R.id.tab_layout);
        // The type tabs appear only after loading, so the test waits for all five before reading
        // their labels.
        waitUntil("the type tabs", () -> tabs.getTabCount() == 5);
        assertEquals(Arrays.asList("全部", "公开课", "精品课", "VIP课", "体验课"), texts(tabs));

        CoursesFragment all = resumed(study.getChildFragmentManager(), CoursesFragment.class);
        RecyclerView list = all.requireView().findViewById(R.id.recycler_view);
        waitUntil("my course listed", () -> courses(list).equals(Arrays.asList("KC1001")));
        View card = row(list, 0);
        assertEquals("初级会计实务入门精讲", text(card.findViewById(R.id.tv_title)));
        // texts covers every text in the card, so 已到期 must appear nowhere in it.
        assertFalse("a current course is not marked expired", texts(card).contains("已到期"));
        assertTrue("its service period shown", card.findViewById(R.id.tv_service_date).isShown());
        // No play record exists yet, so the progress reads 0.0%.
        assertEquals("观课进度0.0%", text(card.findViewById(R.id.tv_progress)));
        long now = System.currentTimeMillis();
        // A play record for lesson 110101, spanning the last minute, is inserted through the app's
        // global view model; the test requires only that the shown progress changes from 0.0%.
        AppGlobal.INSTANCE.getViewModel().insertPlayRecord("KC1001", 110101, 3, false, now - 60000, now, 540_000, 1_080_000);
        // shownRow can be null while the list rebinds, so it is checked before its progress text
        // is read.
        waitUntil("the shown list reloaded with the new progress",
                () -> shownRow(list, 0) != null && !"观课进度0.0%".equals(text(shownRow(list, 0).findViewById(R.id.tv_progress))));
        // The statistics header is laid out after the list, so tv_total is awaited before its
        // values are read.
        waitUntil("the statistics", () -> all.requireView().findViewById(R.id.tv_total) != null);
        StatisticView unlearned = all.requireView().findViewById(R.id.tv_uncompleted_count);
        assertEquals("未学课程数", text(unlearned.getTitle()));
        // The single joined course still counts as one unlearned course.
        assertEquals("1", text(unlearned.getValue()));

        tap(tabs.getTabAt(1).view);
        // resumed returns the CoursesFragment that the tab change resumes, not the 全部 one read
        // before.
        CoursesFragment publicCourses = resumed(study.getChildFragmentManager(), CoursesFragment.class);
        RecyclerView typed = publicCourses.requireView().findViewById(R.id.recycler_view);
        waitUntil("listed under 公开课", () -> courses(typed).equals(Arrays.asList("KC1001")));
        // The appbar that holds the statistics is hidden on every tab except 全部.
        assertFalse("statistics only on 全部", publicCourses.requireView().findViewById(R.id.appbar_layout).isShown());

        tap(tabs.getTabAt(2).view);
        CoursesFragment classic = resumed(study.getChildFragmentManager(), CoursesFragment.class);
        // The wait is for a Success answer, so the empty list below means there are no 精品课 courses
        // rather than that the list is still loading.
        waitUntil("精品课 answered", () -> classic.getViewModel().getCoursesData().getValue() instanceof ResultState.Success);
        assertTrue(courses(classic.requireView().findViewById(R.id.recycler_view)).isEmpty());
    }

    @Test
    public void loggedOutTheTabAsksToLogIn() throws Exception {
        StudyFragment study = hostRoute("/study/study");
        // With no member logged in, the tab shows the prompt instead of courses.
        waitUntil("the login prompt", () -> texts(study.requireView()).contains("立即登录"));
        assertTrue(texts(study.requireView()).contains("请登录后查看"));
        // The calendar icon is hidden while logged out.
        assertFalse(study.requireView().findViewById(R.id.iv_calendar).isShown());

        tap(textView(study.requireView(), "立即登录"));

        // nextStarted asserts that the tap started LoginActivity.
        nextStarted(LoginActivity.class);
    }

    private static List<String> courses(RecyclerView list) {
        // Casts each item to StudyCourse, so the lists it reads must hold only course cards.
        return items(list).stream().map(c -> ((StudyCourse) c).getCourseNo()).collect(Collectors.toList());
    }
}
