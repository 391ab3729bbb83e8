/*
 * Tests the home tab against the test backend: the featured page and its pull-to-refresh, the
 * pop-up dialog, the category tabs and their course pages, the coupon strip and the icon links.
 * Pages are reached either by hosting a route on its own with hostRoute, or by launching
 * MainActivity and walking down through its fragment managers. A load counts as done when loaded
 * sees the refresh layout idle and the view model's display request count at -1. The featured
 * page's content is compared through blocks, which reduces each adapter item to a short word.
 * Requests are captured with record, and the backend's side is read from a member's store.
 */
package sx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sx.home.HomeSteps.courses;
import static sx.home.HomeSteps.forgetStarted;
import static sx.home.HomeSteps.hostRoute;
import static sx.home.HomeSteps.items;
import static sx.home.HomeSteps.launch;
import static sx.home.HomeSteps.member;
import static sx.home.HomeSteps.nextStarted;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.assertNothingStarted;
import static sx.home.HomeSteps.record;
import static sx.home.HomeSteps.resumed;
import static sx.home.HomeSteps.row;
import static sx.home.HomeSteps.settle;
import static sx.home.HomeSteps.shownRow;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.text;
import static sx.home.HomeSteps.texts;
import static sx.home.HomeSteps.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import sx.common.adapter.TitleItemViewBinder;
import sx.common.bean.goods.BannerBean;
import sx.common.bean.goods.CouponBean;
import sx.common.bean.goods.GoodsCourse;
import sx.common.bean.goods.NavigationBean;
import sx.common.bean.requestBody.GoodsCoursesBody;
import sx.common.vm.MainViewModel;
import sx.home.adapter.display.CouponsItemViewBinder;
import sx.home.adapter.display.SnapUpDatesItemViewBinder;
import sx.home.ui.DisplayCoursesFragment;
import sx.home.ui.DisplayFragment;
import sx.home.ui.HomeFragment;
import sx.home.ui.coupon.CouponReceiveActivity;
import sx.home.ui.course.CoursesActivity;
import sx.home.ui.search.SearchActivity;
import sx.home.vm.HomeViewModel;
import sx.login.ui.LoginActivity;
import sx.main.ui.MainActivity;

/** Featured page, home pop-up, category tabs, coupon strip, the featured page's links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomePageTest {
    /**
     * A fresh backend from setUp for each test; members and recorded requests hang off it.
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
    public void featuredPageShowsTheBackendsBlocksAndPullToRefreshReloadsThem() throws Exception {
        // Each index/preview call is one load of the featured page, so a reload shows up as a new
        // recorded call.
        List<Backend.Call> previews = record(backend, "GET", "index/preview");
        HomeFragment home = hostRoute("/home/home");
        DisplayFragment featured = resumed(home.getChildFragmentManager(), DisplayFragment.class);
        RecyclerView list = featured.requireView().findViewById(R.id.recycler_view);
        SmartRefreshLayout refresh = featured.requireView().findViewById(R.id.smart_refresh_layout);
        HomeViewModel model = (HomeViewModel) featured.getViewModel();
        // Needs both an idle page and rows, since the page can be idle before its first load has
        // started.
        waitUntil("the featured page loaded", () -> loaded(refresh, model) && !items(list).isEmpty());
        settle(); // the opening pull-down may start a second load once the first has finished
        // Waiting again after settle covers that second load; reading the list just once could
        // catch it mid-reload.
        waitUntil("the featured page loaded", () -> loaded(refresh, model));

        // One entry per row: the banner list, eight icons, the coupon title and strip, a title
        // with null text before the sale dates, then two course sections of three.
        List<String> expected = Arrays.asList("banners 3",
                "全部分类", "会计考证", "教师资格", "职场提升", "限时抢购", "领券中心", "我的优惠券", "浏览历史",
                "title 限时领券 更多", "coupons", "title null 更多", "dates [1, 2, 3]",
                "title 会计精选 更多", "KC1001", "KC1002", "KC1003",
                "title 教资备考 更多", "KC2001", "KC2002", "KC2003");
        assertEquals(expected, blocks(list));
        // only also asserts there is exactly one coupon strip.
        CouponsItemViewBinder.CouponsData strip = only(list, CouponsItemViewBinder.CouponsData.class);
        assertTrue(strip.getData().stream().map(CouponBean::getCouponNo).collect(Collectors.toList())
                .containsAll(Arrays.asList("CP1001", "CP1002", "CP1003")));
        // texts reads what the views show, so the rows must be bound on screen and not just held
        // in the adapter.
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("全部分类", "限时领券", "会计精选", "初级会计实务入门精讲", "教资备考")));

        int before = previews.size();
        // autoRefresh returns true when it starts a refresh; the page must then make a new preview
        // call.
        assertTrue(refresh.autoRefresh());
        waitUntil("the page reloaded", () -> previews.size() > before && loaded(refresh, model));
        // Had the reload appended its rows, the list would differ from expected.
        assertEquals("rebuilt, not added to", expected, blocks(list));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void fromTheLauncherAFingerDragScrollsTheFeaturedPageAndAPullDownReloadsIt() throws Exception {
        // The 800 dp height of this test makes the page taller than the screen, so it can scroll.
        List<Backend.Call> previews = record(backend, "GET", "index/preview");
        MainActivity main = launch();
        HomeFragment home = resumed(main.getSupportFragmentManager(), HomeFragment.class);
        DisplayFragment featured = resumed(home.getChildFragmentManager(), DisplayFragment.class);
        RecyclerView list = featured.requireView().findViewById(R.id.recycler_view);
        SmartRefreshLayout refresh = featured.requireView().findViewById(R.id.smart_refresh_layout);
        HomeViewModel model = (HomeViewModel) featured.getViewModel();
        waitUntil("the featured page loaded", () -> loaded(refresh, model) && !items(list).isEmpty());
        settle();
        waitUntil("the featured page loaded", () -> loaded(refresh, model));

        int top = list.computeVerticalScrollOffset();
        // A finger moving up from 90% to 30% of the list's height must scroll the content further
        // down.
        drag(main, list, 0.9f, 0.3f);
        assertTrue("scrolled", list.computeVerticalScrollOffset() > top);

        list.scrollToPosition(0); // rows that arrive late may have left the page below its top
        settle();
        int before = previews.size();
        // A downward drag from 30% to 99% at the top pulls the refresh header and must start a new
        // preview call.
        drag(main, list, 0.3f, 0.99f);
        waitUntil("the page reloaded", () -> previews.size() > before && loaded(refresh, model));
    }

    @Test
    public void popUpOpensItsLinkWhenTappedAndIsReportedDoneWhenTappedOrDismissed() throws Exception {
        // Each report carries operate, 1 for a tap on the pop-up and 2 for a dismissal, as the
        // assertions below check.
        List<Backend.Call> reports = record(backend, "POST", "message/update/pushDialogOperate");
        // Created before popUp, since the pop-up is shown for the member the app holds the session
        // of.
        Backend.Member tapper = member(backend);
        Dialog popUp = popUp(null);
        // The image must be loaded before it is tapped.
        assertNotNull(((ImageView) popUp.findViewById(R.id.iv_icon)).getDrawable());
        forgetStarted();

        // Tapping the image opens the coupon centre, reports operate 1 for this member's token,
        // marks DLG0001 done in the store and closes the dialog.
        tap(popUp.findViewById(R.id.iv_icon));

        nextStarted(CouponReceiveActivity.class);
        waitUntil("the tap reported", () -> operations(reports, tapper).contains(1) && done(tapper));
        assertFalse(popUp.isShowing());

        // A second member is shown the pop-up anew; passing the first dialog makes popUp wait for
        // a different one.
        Backend.Member dismisser = member(backend);
        Dialog second = popUp(popUp);
        // The cancel icon reports operate 2 for this member, with no tap report, and opens
        // nothing.
        tap(second.findViewById(R.id.iv_cancel));

        waitUntil("the dismissal reported", () -> done(dismisser));
        assertEquals(Arrays.asList(2), operations(reports, dismisser));
        assertNothingStarted();
    }

    @Test
    public void eachRecommendedCategoryTabListsItsCoursesAndTheMenuSwitchesToClassify() throws Exception {
        List<Backend.Call> lists = record(backend, "POST", "course/courseList");
        HomeFragment home = hostRoute("/home/home");
        TabLayout tabs = home.requireView().findViewById(R.id.tab_layout);
        // Four tabs: 精选 plus one per top-level category.
        waitUntil("the category tabs", () -> tabs.getTabCount() == 4);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(text(tabs.getTabAt(i).getCustomView()));
        assertEquals(Arrays.asList("精选", "会计考试", "教师资格", "职场技能"), titles);
        // The menu icon sets the main view model's current item to 1, the same value the 全部分类 icon
        // sets below.
        tap(home.requireView().findViewById(R.id.iv_menu));
        MainViewModel main = new ViewModelProvider(home.requireActivity()).get(MainViewModel.class);
        assertEquals(Integer.valueOf(1), main.getCurrentItem().getValue());
        forgetStarted();
        tap(home.requireView().findViewById(R.id.search_bar));
        nextStarted(SearchActivity.class);

        // Selecting the third tab shows a course page that was given its category.
        tabs.getTabAt(2).select();

        DisplayCoursesFragment page = resumed(home.getChildFragmentManager(), DisplayCoursesFragment.class);
        assertNotNull("the page was given its category", page.classify);
        RecyclerView list = page.requireView().findViewById(R.id.recycler_view);
        waitUntil("the category's courses", () -> courses(list).equals(Arrays.asList("KC2001", "KC2002", "KC2003")));
        // Several list requests may be recorded, so any one asking for page 1 of group 2 will do.
        assertTrue("first page of group 2", lists.stream().anyMatch(c -> c.i("groupId", 0) == 2 && c.i("current", 0) == 1));
        assertTrue(texts(list).contains("教师面试技巧公开课"));
    }

    @Test
    public void claimingFromTheCouponStripAsksToLogInThenReceivesItInPlace() throws Exception {
        // No member exists yet in this test, so the first claim must go to login.
        DisplayFragment featured = hostRoute("/home/display");
        RecyclerView list = featured.requireView().findViewById(R.id.recycler_view);
        waitUntil("the coupon strip", () -> items(list).stream().anyMatch(CouponsItemViewBinder.CouponsData.class::isInstance));
        // The strip's adapter position, used to reach the nested coupon list inside it.
        int strip = items(list).indexOf(only(list, CouponsItemViewBinder.CouponsData.class));
        String first = only(list, CouponsItemViewBinder.CouponsData.class).getData().get(0).getCouponNo();
        assertEquals("领取", text(claim(list, strip, 0)));
        forgetStarted();

        tap(claim(list, strip, 0));
        // Only the login screen starts; nothing is received yet.
        nextStarted(LoginActivity.class);

        // Once a member exists, the same claim button receives the coupon.
        Backend.Member member = member(backend);
        tap(claim(list, strip, 0));

        waitUntil("the coupon marked received", () -> {
            // The strip row is a nested RecyclerView; either holder may be missing while the list
            // rebinds, so both are checked before 已领取 is read.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(strip);
            RecyclerView.ViewHolder cell = row == null ? null : ((RecyclerView) row.itemView).findViewHolderForAdapterPosition(0);
            return cell != null && "已领取".equals(text(cell.itemView.findViewById(R.id.tv_receive)));
        });
        assertTrue(member.store.getAsJsonArray("coupons").toString().contains(first));
    }

    @Test
    public void fromTheLauncherASignedInMemberClaimsAStripCouponThatTheStartDidNotHandOut() throws Exception {
        // Created before launch so the app starts with this member signed in.
        Backend.Member member = member(backend);
        MainActivity main = launch();
        HomeFragment home = resumed(main.getSupportFragmentManager(), HomeFragment.class);
        DisplayFragment featured = resumed(home.getChildFragmentManager(), DisplayFragment.class);
        RecyclerView list = featured.requireView().findViewById(R.id.recycler_view);
        // The start gives this member CP1001 on its own; waiting for it first means the later
        // store check concerns CP1002 alone.
        waitUntil("the start's automatic coupon", () -> member.store.getAsJsonArray("coupons").toString().contains("CP1001"));
        waitUntil("the coupon strip", () -> items(list).stream().anyMatch(CouponsItemViewBinder.CouponsData.class::isInstance));
        int strip = items(list).indexOf(only(list, CouponsItemViewBinder.CouponsData.class));
        // CP1002's place in the strip's data, so the claim goes to that cell.
        int at = only(list, CouponsItemViewBinder.CouponsData.class).getData().stream().map(CouponBean::getCouponNo)
                .collect(Collectors.toList()).indexOf("CP1002");
        assertEquals("领取", text(claim(list, strip, at)));

        tap(claim(list, strip, at));

        waitUntil("the coupon marked received", () -> {
            View row = shownRow(list, strip);
            View cell = row == null ? null : shownRow((RecyclerView) row, at);
            return cell != null && "已领取".equals(text(cell.findViewById(R.id.tv_receive)));
        });
        assertTrue(member.store.getAsJsonArray("coupons").toString().contains("CP1002"));
    }

    @Test
    public void featuredIconsOpenTheirLinks() throws Exception {
        DisplayFragment featured = hostRoute("/home/display");
        RecyclerView list = featured.requireView().findViewById(R.id.recycler_view);
        // The eight icon items the featured page lists, all present before any is tapped.
        waitUntil("the icons", () -> items(list).stream().filter(NavigationBean.class::isInstance).count() == 8);
        MainViewModel main = new ViewModelProvider(featured.requireActivity()).get(MainViewModel.class);
        forgetStarted();

        // 全部分类 switches the main tab to 1, the category screen, without starting an activity.
        tap(icon(list, "全部分类"));
        assertEquals(Integer.valueOf(1), main.getCurrentItem().getValue());
        // 会计考证 opens the course list filtered by label 11.
        tap(icon(list, "会计考证"));
        Intent courses = nextStarted(CoursesActivity.class);
        assertEquals(Arrays.asList(11), ((GoodsCoursesBody) courses.getParcelableExtra("params")).getLabelIdList());
        tap(icon(list, "领券中心"));
        nextStarted(CouponReceiveActivity.class);
        // 我的优惠券 leads to login, since no member exists in this test.
        tap(icon(list, "我的优惠券"));
        nextStarted(LoginActivity.class);
    }

    /** A finger drag through the window, from one height of the view to another (fractions of its height). */
    private static void drag(Activity activity, View view, float from, float to) throws InterruptedException {
        // Events go to the activity, not the view, so the refresh layout and the list receive them
        // as a real touch through the window would.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y0 = at[1] + view.getHeight() * from;
        float y1 = at[1] + view.getHeight() * to;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Ten moves, each after idling 16 ms, spread the drag over about 160 ms; move i sits at y0
        // + (y1 - y0) * i / 10, so a 1000 px high view dragged from 0.9 to 0.3 steps up 60 px each
        // time.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y1, 0));
        settle();
    }

    private static boolean loaded(SmartRefreshLayout refresh, HomeViewModel model) {
        // The page counts as loaded when the refresh layout is idle and the request count reads
        // -1.
        return refresh.getState() == RefreshState.None && Integer.valueOf(-1).equals(model.getDisplayRequestCount().getValue());
    }

    /** The featured page's rows in order, one word each (decorations left out). */
    private static List<String> blocks(RecyclerView list) {
        // Items that match none of the types below add nothing, which leaves the decorations out.
        List<String> out = new ArrayList<>();
        for (Object item : items(list)) {
            // A List item is the banner row; its BannerBean entries are counted.
            if (item instanceof List) out.add("banners " + ((List<?>) item).stream().filter(BannerBean.class::isInstance).count());
            else if (item instanceof NavigationBean) out.add(((NavigationBean) item).getName());
            else if (item instanceof TitleItemViewBinder.ItemData) {
                TitleItemViewBinder.ItemData title = (TitleItemViewBinder.ItemData) item;
                out.add("title " + title.getTitle() + " " + title.getRightText());
            } else if (item instanceof CouponsItemViewBinder.CouponsData) out.add("coupons");
            else if (item instanceof SnapUpDatesItemViewBinder.DateGroup) {
                out.add("dates " + ((SnapUpDatesItemViewBinder.DateGroup) item).getData().stream().map(d -> d.getDayNum()).collect(Collectors.toList()));
            } else if (item instanceof GoodsCourse) out.add(((GoodsCourse) item).getCourseNo());
        }
        return out;
    }

    /** The claim button of the strip's coupon at the position. */
    private static View claim(RecyclerView list, int strip, int at) throws InterruptedException {
        // The strip row is a nested RecyclerView; the cell at position at holds the claim button.
        return row((RecyclerView) row(list, strip), at).findViewById(R.id.tv_receive);
    }

    private static <T> T only(RecyclerView list, Class<T> type) {
        List<Object> found = items(list).stream().filter(type::isInstance).collect(Collectors.toList());
        // Fails, naming the type, when it appears no times or more than once.
        assertEquals(type.getSimpleName(), 1, found.size());
        return type.cast(found.get(0));
    }

    private static View icon(RecyclerView list, String name) throws InterruptedException {
        List<Object> items = items(list);
        for (int i = 0; i < items.size(); i++) {
            // Returns the bound row view of the first icon with that name.
            if (items.get(i) instanceof NavigationBean && name.equals(((NavigationBean) items.get(i)).getName())) return row(list, i);
        }
        throw new AssertionError("no icon " + name);
    }

    /** Hosts the home tab for the member whose session the app holds and waits for a new pop-up. */
    private static Dialog popUp(Dialog previous) throws InterruptedException {
        // Hosts a new home tab on each call, so the pop-up is shown for whichever member is signed
        // in now.
        hostRoute("/home/home");
        Dialog[] shown = new Dialog[1];
        waitUntil("the pop-up", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // d != previous skips the earlier dialog, which may still be the latest one tracked;
            // the assignment stores d from inside the lambda, and its non-null test is true once d
            // has passed the checks before it.
            return d instanceof MaterialDialog && d != previous && d.isShowing() && (shown[0] = d) != null;
        });
        return shown[0];
    }

    private static List<Integer> operations(List<Backend.Call> reports, Backend.Member member) {
        // Filters by token so one member's reports are not mixed with another's.
        return reports.stream().filter(c -> member.token.equals(c.token)).map(c -> c.i("operate", 0)).collect(Collectors.toList());
    }

    private static boolean done(Backend.Member member) {
        // The backend lists DLG0001 under the member's dialogsDone once the pop-up has been
        // handled.
        return member.store.has("dialogsDone") && member.store.getAsJsonArray("dialogsDone").toString().contains("DLG0001");
    }
}
