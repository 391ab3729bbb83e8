/*
 * Opens a course of mine either by tapping its card on the study tab or straight from the intent
 * that card builds, and checks the page's tabs. The checks cover the catalogue the page opens on,
 * the intro text, the player or toast a catalogue tap leads to, the sales page a recommendation
 * opens and a POST recording the visit on leaving. The last test drives the activity lifecycle by
 * hand through courseController to show when the catalogue polls study/living/state. catalogue,
 * videos and indexOfVideo read the catalogue fragment's list adapter. Backend calls are captured
 * with record, which must be called before the page sends them.
 */
package sx.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sx.home.HomeSteps.forgetStarted;
import static sx.home.HomeSteps.hostRoute;
import static sx.home.HomeSteps.items;
import static sx.home.HomeSteps.leave;
import static sx.home.HomeSteps.member;
import static sx.home.HomeSteps.nextStarted;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.record;
import static sx.home.HomeSteps.resumed;
import static sx.home.HomeSteps.row;
import static sx.home.HomeSteps.settle;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.texts;
import static sx.home.HomeSteps.undoLater;
import static sx.home.HomeSteps.waitUntil;
import static sx.home.course.CourseSteps.lostRoutes;
import static sx.study.StudySteps.bought;
import static sx.study.StudySteps.courseIntent;
import static sx.study.StudySteps.join;
import static sx.study.StudySteps.openCourse;
import static sx.study.StudySteps.pass;
import static sx.study.StudySteps.waitReal;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.facade.Postcard;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sx.common.bean.goods.GoodsCourse;
import sx.common.bean.video.PlayParams;
import sx.common.bean.video.Video;
import sx.common.view.RichTextView;
import sx.home.HomeSteps;
import sx.home.ui.course.CourseDetailActivity;
import sx.study.ui.CourseActivity;
import sx.study.ui.StudyFragment;
import sx.study.ui.CoursesFragment;
import sx.study.ui.course.CatalogueFragment;
import sx.study.ui.course.InfoFragment;
import sx.study.ui.course.RecommendFragment;
import sx.video.ui.RecordVideoActivity;

/** A course of mine (/study/course) with its intro, catalogue and recommendations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CourseActivityTest {
    /**
     * Set afresh in setUp for each test; record() and member() are bound to it.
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
    public void myCourseCardOpensTheCourseOnItsCatalogueAndLeavingRecordsTheVisit() throws Exception {
        member(backend);
        join("KC1001");
        // Recording starts before the page opens, and the list fills as calls arrive, so its size
        // can be polled afterwards.
        List<Backend.Call> browses = record(backend, "POST", "study/browseCourse");
        StudyFragment study = hostRoute("/study/study");
        CoursesFragment all = resumed(study.getChildFragmentManager(), CoursesFragment.class);
        RecyclerView cards = all.requireView().findViewById(R.id.recycler_view);
        // Exactly one card is expected because the member joined only KC1001.
        waitUntil("my course card", () -> items(cards).size() == 1);
        forgetStarted();

        tap(row(cards, 0));

        CourseActivity page = open(CourseActivity.class, nextStarted(CourseActivity.class));
        TabLayout tabs = page.findViewById(R.id.tab_layout);
        assertEquals(Arrays.asList("介绍", "目录", "推荐", "资料"), texts(tabs));
        // The pager opens on index 1, the 目录 tab, rather than on the intro.
        assertEquals(1, ((ViewPager2) page.findViewById(R.id.view_pager)).getCurrentItem());
        CatalogueFragment catalogue = resumed(page.getSupportFragmentManager(), CatalogueFragment.class);
        RecyclerView list = catalogue.requireView().findViewById(R.id.recycler_view);
        // videos drops every item that is not a Video, so the check covers only the lessons 110101
        // and 110102.
        waitUntil("the catalogue", () -> videos(list).equals(Arrays.asList(110101, 110102)));

        // the page times the visit with System.currentTimeMillis: over 3 s on both clocks
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        Thread.sleep(3200);
        // Leaving the page is what sends the browse record; 3200 ms on both clocks gives times of
        // at least 3.
        leave(page);

        waitUntil("the visit recorded", () -> browses.size() == 1);
        assertEquals("KC1001", browses.get(0).s("courseNo"));
        // times defaults to 0 when absent, so a missing field fails the check.
        assertTrue(browses.get(0).i("times", 0) >= 3);
    }

    @Test
    public void theIntroTabShowsTheCourseIntroduction() throws Exception {
        member(backend);
        join("KC1001");
        CourseActivity page = openCourse("KC1001");

        // Tab 0 is 介绍.
        tap(((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(0).view);

        InfoFragment info = resumed(page.getSupportFragmentManager(), InfoFragment.class);
        RecyclerView list = info.requireView().findViewById(R.id.recycler_view);
        // The introduction is one item, bound as a RichTextView row.
        waitUntil("the introduction", () -> items(list).size() == 1);
        String shown = ((RichTextView) row(list, 0)).getText().toString();
        assertTrue(shown, shown.contains("从会计要素、会计科目讲起，帮助零基础学员建立完整的会计思维。"));
    }

    @Test
    public void aRecordedLessonOpensThePlayerAndALiveNotYetStartedSaysSo() throws Exception {
        // Collected before any tap; each route that resolves to nothing lands here, and the list
        // must stay empty to the end.
        List<Postcard> lost = lostRoutes();
        member(backend);
        join("KC1001");
        join("KC2003"); // lives three days ago (no replay) and tomorrow
        RecyclerView recorded = catalogue(openCourse("KC1001"));
        waitUntil("the first chapter open", () -> videos(recorded).equals(Arrays.asList(110101, 110102)));
        forgetStarted();

        // The row is looked up by duty id, so other rows in the catalogue cannot shift the tap.
        tap(row(recorded, indexOfVideo(recorded, 110102)));

        PlayParams params = nextStarted(RecordVideoActivity.class).getParcelableExtra("play_params");
        assertEquals("KC1001", params.getCourseNo());
        assertEquals(110102, params.getVideo().getDutyId());

        // A second course page opens on top of the first; its live 230102 is tomorrow, so the tap
        // only shows 该直播暂未开始 and starts nothing.
        RecyclerView lives = catalogue(openCourse("KC2003"));
        waitUntil("the lives", () -> videos(lives).equals(Arrays.asList(230101, 230102)));
        tap(row(lives, indexOfVideo(lives, 230102)));
        // settle lets the tap's work finish so that the toast has been posted before it is read.
        settle();
        assertEquals("该直播暂未开始", ShadowToast.getTextOfLatestToast());
        assertTrue("nothing else asked for: " + lost, lost.isEmpty());
    }

    @Test
    public void aRecommendedCourseOpensItsSalesPage() throws Exception {
        member(backend);
        join("KC1001");
        CourseActivity page = openCourse("KC1001");
        // Tab 2 is 推荐.
        tap(((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(2).view);
        RecommendFragment recommend = resumed(page.getSupportFragmentManager(), RecommendFragment.class);
        RecyclerView grid = recommend.requireView().findViewById(R.id.recycler_view);
        // More than one item is needed because index 1 is read next.
        waitUntil("recommended courses", () -> items(grid).size() > 1);
        GoodsCourse second = (GoodsCourse) items(grid).get(1);
        // The list of recommendations leaves out the course being viewed.
        assertTrue(items(grid).stream().noneMatch(c -> ((GoodsCourse) c).getCourseNo().equals("KC1001")));
        forgetStarted();

        tap(row(grid, 1));

        Intent sales = nextStarted(CourseDetailActivity.class);
        // The sales page gets the course_no of the tapped item.
        assertEquals(second.getCourseNo(), sales.getStringExtra("course_no"));
    }

    /** The catalogue's rule: live states are polled (every 3 s) only for lives within an hour of now, and only while resumed. */
    @Test
    public void liveStatesArePolledOnlyNearALiveAndOnlyWhileThePageIsResumed() throws Exception {
        Backend.Member member = member(backend);
        bought(member, "KC1003"); // 130102 is on air; its other lives are days away
        join("KC2003"); // lives three days ago and tomorrow only
        // Each polling request is captured as it is sent, so the count can be compared over time.
        List<Backend.Call> polls = record(backend, "POST", "study/living/state");
        ActivityController<CourseActivity> page = courseController("KC1003");

        // The timer runs on real time, so waitReal advances both clocks; two polls about 3 s apart
        // fit within 10 s.
        waitReal("two polls", 10, () -> polls.size() >= 2);
        // Each poll asks only for 130102, the one live within an hour of now; the course's lives
        // that are days away never appear.
        for (Backend.Call poll : polls) assertEquals("[130102]", poll.body.get("dutyIds").toString());
        page.pause();
        pass(1); // a poll already sent may still land
        // Counted after a one-second grace period, so that a request already in flight is not
        // mistaken for a poll sent while paused.
        int paused = polls.size();
        // Four seconds is longer than one 3 s period, so a timer still running would have added a
        // poll.
        pass(4);
        assertEquals("no polls while paused", paused, polls.size());
        page.resume();
        waitReal("polling again", 10, () -> polls.size() > paused);
        // The first page is destroyed so that its timer cannot add to the count for the second
        // page.
        page.pause().stop().destroy();

        int before = polls.size();
        ActivityController<CourseActivity> far = courseController("KC2003");
        CatalogueFragment catalogue = resumed(far.get().getSupportFragmentManager(), CatalogueFragment.class);
        // Once the catalogue shows both lives, the page has had its chance to decide on polling.
        waitUntil("the lives", () -> videos(catalogue.requireView().findViewById(R.id.recycler_view)).size() == 2);
        pass(4);
        // The lives of KC2003 lie three days back and tomorrow, none within an hour, so no poll
        // may be sent.
        assertEquals("no lives near now, no polls", before, polls.size());
    }

    private static ActivityController<CourseActivity> courseController(String courseNo) throws InterruptedException {
        // setup() takes the activity through create, start and resume, so the fragments and the
        // timer start as in a real launch.
        ActivityController<CourseActivity> controller = Robolectric.buildActivity(CourseActivity.class, courseIntent(courseNo)).setup();
        // Registers the teardown for closeAll; it ignores the RuntimeException thrown when the
        // test has already destroyed the activity.
        undoLater(() -> {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed by the test
            }
        });
        return controller;
    }

    private static RecyclerView catalogue(CourseActivity page) throws InterruptedException {
        // Waits until the catalogue fragment is resumed, then returns its list.
        return resumed(page.getSupportFragmentManager(), CatalogueFragment.class).requireView().findViewById(R.id.recycler_view);
    }

    private static List<Integer> videos(RecyclerView list) {
        // Duty ids of the Video items in adapter order; other item kinds are dropped.
        return items(list).stream().filter(Video.class::isInstance).map(v -> ((Video) v).getDutyId()).collect(Collectors.toList());
    }

    /**
     * Index of the first Video with the duty id among all adapter items, which is the row position
     * tap needs; a missing id fails the test.
     */
    private static int indexOfVideo(RecyclerView list, int dutyId) {
        List<Object> items = items(list);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Video && ((Video) items.get(i)).getDutyId() == dutyId) return i;
        }
        throw new AssertionError("no video " + dutyId);
    }
}
