/*
 * Tests the coupon centre, the member's coupon tabs, coupon detail and the coupon state rules
 * against the test backend. Coupons are given to the member by writing straight into the member's
 * backend store through hold, and the screens are opened by route, by router navigation or by a
 * tap. What a screen shows is read through its lists' CouponBean items, reduced by coupons to
 * coupon numbers, and through the receive button text on rows that are on screen. The last test
 * calls the coupon extension functions directly on beans parsed from JSON, checking how
 * receiveState maps to a CouponState, a label and the click handling.
 */
package sx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sx.home.HomeSteps.assertNothingStarted;
import static sx.home.HomeSteps.comeBack;
import static sx.home.HomeSteps.courses;
import static sx.home.HomeSteps.current;
import static sx.home.HomeSteps.forgetStarted;
import static sx.home.HomeSteps.items;
import static sx.home.HomeSteps.member;
import static sx.home.HomeSteps.nextStarted;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.resumed;
import static sx.home.HomeSteps.route;
import static sx.home.HomeSteps.row;
import static sx.home.HomeSteps.settle;
import static sx.home.HomeSteps.shownRow;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.text;
import static sx.home.HomeSteps.textView;
import static sx.home.HomeSteps.texts;
import static sx.home.HomeSteps.waitUntil;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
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
import kotlin.Unit;
import sx.common.CouponState;
import sx.common.bean.goods.CouponBean;
import sx.common.bean.requestBody.GoodsCoursesBody;
import sx.common.ext.GoodsCourseExtKtKt;
import sx.common.ext.RouterExtKtKt;
import sx.home.ui.coupon.CouponActivity;
import sx.home.ui.coupon.CouponDetailActivity;
import sx.home.ui.coupon.CouponFragment;
import sx.home.ui.coupon.CouponReceiveActivity;
import sx.home.ui.course.CoursesActivity;

/** Coupon centre, my coupons by state, coupon detail and its courses; the coupon states. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CouponsTest {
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
    public void couponCentreListsTheCouponsOnOfferAndReceivesOneInPlace() throws Exception {
        Backend.Member member = member(backend);
        CouponReceiveActivity centre = open(CouponReceiveActivity.class, route("/home/coupon_receive", p -> { }));
        assertEquals("福利直通车", text(centre.findViewById(R.id.tv_toolbar_title)));
        RecyclerView list = centre.findViewById(R.id.recycler_view);
        // containsAll rather than equals, since the centre may list more coupons than these three.
        waitUntil("the coupons", () -> coupons(list).containsAll(Arrays.asList("CP1001", "CP1002", "CP1003")));
        // The row is found by coupon number instead of a fixed index, so the test holds whatever
        // order the backend gives.
        int at = coupons(list).indexOf("CP1002");
        View row = row(list, at);
        assertEquals("满199减50券", text(row.findViewById(R.id.tv_title)));
        assertEquals("点击领取", text(row.findViewById(R.id.tv_receive)));

        // Receiving works in place: the same row's button turns to 去使用 without leaving the screen.
        tap(row.findViewById(R.id.tv_receive));

        // shownRow can be null while the list rebinds, so it is checked before its text is read.
        waitUntil("marked received in place", () -> shownRow(list, at) != null
                && "去使用".equals(text(shownRow(list, at).findViewById(R.id.tv_receive))));
        // The backend's store for the member now records CP1002, not only the screen.
        assertTrue(member.store.getAsJsonArray("coupons").toString().contains("CP1002"));
    }

    @Test
    public void myCouponsListEachStateOnItsTab() throws Exception {
        Backend.Member member = member(backend);
        // CP1002 is held unused and CP1003 used, both received today; CP1004 is unused but
        // received ten days ago and is shown as expired; CP1001 is not held and so appears as
        // pending.
        hold(member, "CP1002", 0, 1);
        hold(member, "CP1003", 0, 2);
        hold(member, "CP1004", 10, 1);
        // Opened through the router rather than by route and open, so /home/coupon must start
        // CouponActivity.
        RouterExtKtKt.navigate("/home/coupon", null);
        CouponActivity screen = open(CouponActivity.class, nextStarted(CouponActivity.class));
        assertEquals("我的优惠劵", text(screen.findViewById(R.id.tv_toolbar_title)));
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(text(tabs.getTabAt(i).getCustomView()));
        assertEquals(Arrays.asList("待使用", "已使用", "已过期", "待领取"), titles);

        // Each tab shows exactly one coupon with the button text for its state.
        showsOnTab(screen, 0, CouponState.RECEIVED, "CP1002", "去使用");
        showsOnTab(screen, 1, CouponState.USED, "CP1003", "已使用");
        showsOnTab(screen, 2, CouponState.EXPIRED, "CP1004", "已过期");
        showsOnTab(screen, 3, CouponState.PENDING, "CP1001", "点击领取");
    }

    @Test
    public void anEmptyTabShowsTheCouponsReceivedMeanwhileWhenTheUserComesBack() throws Exception {
        Backend.Member member = member(backend);
        CouponActivity screen = open(CouponActivity.class, route("/home/coupon", p -> { }));
        RecyclerView list = resumed(screen.getSupportFragmentManager(), CouponFragment.class)
                .requireView().findViewById(R.id.recycler_view);
        // With no coupons held, the first tab loads empty and hides its list.
        waitUntil("the empty tab", () -> !list.isShown());
        // Lets the empty load finish before the coupon is added, so the coupon can only appear
        // through a later load.
        settle();
        hold(member, "CP1002", 0, 1);

        // Coming back to the screen must reload the tab, which shows the new coupon and its list
        // again.
        comeBack(screen);

        waitUntil("the received coupon shown", () -> coupons(list).equals(Arrays.asList("CP1002")) && list.isShown());
    }

    @Test
    public void couponDetailFromTheCentreShowsItsCoursesAndMoreListsThemAll() throws Exception {
        CouponReceiveActivity centre = open(CouponReceiveActivity.class, route("/home/coupon_receive", p -> { }));
        RecyclerView offers = centre.findViewById(R.id.recycler_view);
        waitUntil("the coupons", () -> coupons(offers).contains("CP1002"));
        // Clears earlier intents so nextStarted matches the one the row tap starts.
        forgetStarted();
        tap(row(offers, coupons(offers).indexOf("CP1002")));

        CouponDetailActivity detail = open(CouponDetailActivity.class, nextStarted(CouponDetailActivity.class));
        assertEquals("优惠券详情", text(detail.findViewById(R.id.tv_toolbar_title)));
        assertTrue(texts(detail.findViewById(R.id.top_recycler_view)).contains("满199减50券"));
        RecyclerView grid = detail.findViewById(R.id.recycler_view);
        // The coupon's courses as the grid shows them, in this order.
        waitUntil("the courses it applies to", () -> courses(grid).equals(Arrays.asList("KC1002", "KC1003", "KC2002", "KC3002")));
        // The first grid row is a header with 推荐使用 and 更多, not a course.
        assertEquals(Arrays.asList("推荐使用", "更多"), texts(row(grid, 0)));

        tap(textView(row(grid, 0), "更多"));

        // 更多 opens the course list with a GoodsCoursesBody carrying the coupon number, so that
        // list is limited to CP1002.
        Intent more = nextStarted(CoursesActivity.class);
        assertEquals("CP1002", ((GoodsCoursesBody) more.getParcelableExtra("params")).getCouponNo());
    }

    @Test
    public void aCouponsStateDecidesItsLabelWhatUsingItDoesAndWhetherItCanBeMarkedReceived() throws Exception {
        // fromIndex maps 1, 2 and 3 to RECEIVED, USED and EXPIRED, and anything else, here 4, 0
        // and null, to PENDING.
        assertEquals(Arrays.asList(CouponState.RECEIVED, CouponState.USED, CouponState.EXPIRED, CouponState.PENDING,
                CouponState.PENDING, CouponState.PENDING), Arrays.asList(CouponState.Companion.fromIndex(1),
                CouponState.Companion.fromIndex(2), CouponState.Companion.fromIndex(3), CouponState.Companion.fromIndex(4),
                CouponState.Companion.fromIndex(0), CouponState.Companion.fromIndex(null)));
        // Collects the coupons the click handler passes back to be received.
        List<CouponBean> received = new ArrayList<>();

        // A coupon with null receiveState is pending: it is labelled 领取, and a click hands it to
        // the callback without starting a screen.
        CouponBean coupon = coupon(null);
        assertEquals("领取", GoodsCourseExtKtKt.couponStateLabel(coupon));
        use(coupon, received);
        assertEquals(Arrays.asList(coupon), received);
        assertNothingStarted();

        // After markReceived it is labelled 已领取, and a click opens the course list for CP1002
        // instead of calling back.
        GoodsCourseExtKtKt.markReceived(coupon);
        assertEquals("已领取", GoodsCourseExtKtKt.couponStateLabel(coupon));
        use(coupon, received);
        assertEquals("CP1002", ((GoodsCoursesBody) nextStarted(CoursesActivity.class).getParcelableExtra("params")).getCouponNo());

        // For used (2) and expired (3), markReceived leaves the state unchanged, and a click
        // neither calls back nor starts a screen, as the checks after the loop show.
        for (int state : new int[]{2, 3}) {
            CouponBean spent = coupon(state);
            GoodsCourseExtKtKt.markReceived(spent);
            assertEquals(CouponState.Companion.fromIndex(state), spent.getCouponState());
            use(spent, received);
        }
        assertEquals(Arrays.asList("已使用", "已过期"), Arrays.asList(GoodsCourseExtKtKt.couponStateLabel(coupon(2)),
                GoodsCourseExtKtKt.couponStateLabel(coupon(3))));
        assertEquals("only the pending coupon was to be received", 1, received.size());
        assertNothingStarted();
    }

    /**
     * The Kotlin callback has to return Unit, hence Unit.INSTANCE.
     */
    private static void use(CouponBean coupon, List<CouponBean> received) {
        GoodsCourseExtKtKt.handleCouponClick(coupon, c -> {
            received.add(c);
            return Unit.INSTANCE;
        });
    }

    /**
     * receiveState is joined into the JSON text, so null becomes JSON null and 2 becomes 2.
     */
    private static CouponBean coupon(Integer receiveState) {
        return Backend.GSON.fromJson("{\"couponNo\":\"CP1002\",\"couponName\":\"满199减50券\",\"receiveState\":"
                + receiveState + "}", CouponBean.class);
    }

    private static void showsOnTab(CouponActivity screen, int tab, CouponState state, String couponNo, String action)
            throws InterruptedException {
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // A one-slot array carries the list found inside the lambda out of it.
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(state + " coupons", () -> {
            // page.couponState is compared because, right after select, the earlier tab's fragment
            // can still be the current one.
            CouponFragment page = current(screen.getSupportFragmentManager(), CouponFragment.class);
            if (page == null || page.couponState != state) return false;
            list[0] = page.requireView().findViewById(R.id.recycler_view);
            return coupons(list[0]).equals(Arrays.asList(couponNo)) && shownRow(list[0], 0) != null;
        });
        assertEquals(action, text(shownRow(list[0], 0).findViewById(R.id.tv_receive)));
    }

    /** Gives the member a copy of the coupon received days ago, in the backend's state (1 unused, 2 used). */
    private static void hold(Backend.Member member, String couponNo, int daysAgo, int state) {
        // Builds the coupon entry in the shape the backend stores, with receiveTime relative to
        // now: daysAgo 10 puts it ten days back in yyyy-MM-dd HH:mm:ss form.
        JsonObject copy = new JsonObject();
        copy.addProperty("couponNo", couponNo);
        copy.addProperty("receiveTime", LocalDateTime.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        copy.addProperty("state", state);
        // Creates the coupons array the first time, for a member who holds none yet.
        if (!member.store.has("coupons")) member.store.add("coupons", new JsonArray());
        member.store.getAsJsonArray("coupons").add(copy);
    }

    private static List<String> coupons(RecyclerView list) {
        // Keeps only CouponBean items, so header or other rows in the same adapter are skipped.
        return items(list).stream().filter(CouponBean.class::isInstance)
                .map(c -> ((CouponBean) c).getCouponNo()).collect(Collectors.toList());
    }
}
