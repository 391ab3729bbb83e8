/*
 * Opens the course sales page through CourseSteps.openCourse against the test backend and checks
 * both what the page shows and what each action causes: the info row and sections, a browse
 * recorded on leaving, trial and locked lessons, favorites with and without a member, joining a
 * free course, a coupon quote, WeChat Pay and its answer, the advisor mini program and the phone
 * call. Requests to WeChat go to the recording proxy from CourseSteps.fakeWeChat, and payment
 * answers are injected by opening WXPayEntryActivity and calling onResp on it. Backend effects are
 * read from the member's store under the shop lock through list and lastOrder.
 */
package sx.home.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sx.home.HomeSteps.assertNothingStarted;
import static sx.home.course.CourseSteps.dialogList;
import static sx.home.course.CourseSteps.fakeWeChat;
import static sx.home.HomeSteps.forgetStarted;
import static sx.home.course.CourseSteps.indexOf;
import static sx.home.HomeSteps.items;
import static sx.home.HomeSteps.leave;
import static sx.home.course.CourseSteps.lostRoutes;
import static sx.home.HomeSteps.member;
import static sx.home.HomeSteps.nextStarted;
import static sx.home.HomeSteps.open;
import static sx.home.course.CourseSteps.openCourse;
import static sx.home.HomeSteps.record;
import static sx.home.HomeSteps.row;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.text;
import static sx.home.HomeSteps.texts;
import static sx.home.HomeSteps.undoLater;
import static sx.home.HomeSteps.waitUntil;

import sx.home.HomeSteps;
import android.Manifest;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import sx.common.AppGlobal;
import sx.common.adapter.RichTextItemViewBinder;
import sx.common.adapter.TitleItemViewBinder;
import sx.common.bean.CourseChapter;
import sx.common.bean.goods.CouponBean;
import sx.common.bean.goods.GoodsCourse;
import sx.common.bean.video.PlayParams;
import sx.common.bean.video.Video;
import sx.home.R;
import sx.home.adapter.courseDetail.CourseDetailInfoItemViewBinder;
import sx.home.ui.course.CourseDetailActivity;
import sx.video.ui.FreeRecordVideoActivity;
import sx.kdd.com.wxapi.WXPayEntryActivity;
import sx.login.ui.LoginActivity;
import sx.pay.adapter.CouponItemViewBinder;
import sx.pay.adapter.PayItemViewBinder;

/** The course sales page from /home/course_detail against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CourseDetailTest {
    /**
     * Shared backend from HomeSteps, used for members, call recording and marking payments.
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
    public void salesPageShowsTheCourseAndLeavingAfterThreeSecondsRecordsABrowse() throws Exception {
        // The member is set up before the page opens, so the browse is stored under them.
        Backend.Member member = member(backend);
        CourseDetailActivity page = openCourse("KC2001");
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // The three section titles must appear in exactly this order before anything else is
        // checked.
        waitUntil("catalogue and recommendations", () -> titles(list).equals(Arrays.asList("课程介绍", "课程目录", "课程推荐")));

        // The info row is located by its item type, not by a fixed position.
        View info = row(list, indexOf(list, CourseDetailInfoItemViewBinder.CourseDetailInfoItem.class));
        assertEquals("小学教资综合素质体验课", text(info.findViewById(R.id.tv_name)));
        assertEquals("¥9.9", text(info.findViewById(R.id.tv_price)));
        TextView strike = info.findViewById(R.id.tv_original_price);
        assertEquals("¥99.0", text(strike));
        // The original price must be both shown and drawn struck through via the paint flag.
        assertTrue(strike.isShown() && (strike.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        List<String> labels = texts(info.findViewById(R.id.labels_view));
        // Coupon labels come from the course's coupons, and the whole list is shown on failure.
        assertTrue("coupon labels " + labels, labels.contains("立减20.0"));
        assertEquals("赵敏", text(info.findViewById(R.id.tv_describe_title)));
        assertEquals("教师资格考试辅导讲师，一线小学教师", text(info.findViewById(R.id.tv_describe_subtitle)));

        List<Object> items = items(list);
        // The item right after the introduction title is the rich-text body.
        assertTrue(items.get(items.indexOf(title(items, "课程介绍")) + 1) instanceof RichTextItemViewBinder.RichTextData);
        List<String> chapters = items.stream().filter(CourseChapter.class::isInstance)
                .map(c -> ((CourseChapter) c).getFileGroupName()).collect(Collectors.toList());
        assertEquals(Arrays.asList("综合素质体验"), chapters);
        // Only the first chapter's lessons are listed, in order.
        assertEquals("the first chapter opened", Arrays.asList(210101, 210102, 210103), videos(items));
        List<String> recommended = items.stream().filter(GoodsCourse.class::isInstance)
                .map(c -> ((GoodsCourse) c).getCourseNo()).collect(Collectors.toList());
        // Recommendations must exist and must not include the course being viewed.
        assertFalse(recommended.isEmpty());
        assertFalse(recommended.contains("KC2001"));

        // the page times the visit with System.currentTimeMillis: over 3 s on both clocks
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        Thread.sleep(3200);
        // Leaving is what sends the browse, so the record is only awaited after this.
        leave(page);

        // The browse reaches the backend asynchronously, so the history is polled.
        waitUntil("the browse recorded", () -> history(member).contains("KC2001"));
    }

    @Test
    public void aTrialLessonInTheCatalogueOpensTheFreePlayer() throws Exception {
        // Registered before the page opens, so any route ARouter cannot resolve during the taps is
        // caught.
        List<Postcard> lost = lostRoutes();
        CourseDetailActivity page = openCourse("KC1002");
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Lesson 120101 appearing means the catalogue has loaded.
        waitUntil("the catalogue", () -> videos(items(list)).contains(120101));
        // Clears activities started while opening, so only those from the taps below count.
        forgetStarted();

        // Lesson 120102 must start nothing and must not even try a missing route.
        tap(row(list, indexOfVideo(list, 120102)));
        assertNothingStarted();
        assertTrue("a locked lesson opens nothing: " + lost, lost.isEmpty());
        tap(row(list, indexOfVideo(list, 120101)));

        // The trial lesson opens the free player with the course, the lesson and its trial length
        // of 10.
        PlayParams params = nextStarted(FreeRecordVideoActivity.class).getParcelableExtra("play_params");
        assertEquals("KC1002", params.getCourseNo());
        assertEquals(120101, params.getVideo().getDutyId());
        assertEquals(Integer.valueOf(10), params.getVideo().getTryLength());
    }

    @Test
    public void favoriteNeedsLoginThenTogglesTheHeartAndTheBackendFavorites() throws Exception {
        CourseDetailActivity page = openCourse("KC1002");
        TextView heart = page.findViewById(R.id.tv_collection);
        forgetStarted();
        // With no member yet, the heart leads to the login screen instead of favoriting.
        tap(heart);
        nextStarted(LoginActivity.class);

        // From here on there is a member, so the same tap toggles the favorite.
        Backend.Member member = member(backend);
        tap(heart);
        // The heart's state is read from the resource its top drawable was made from.
        waitUntil("favorited", () -> icon(heart) == R.mipmap.icon_collection_red);
        assertTrue(favorites(member).contains("KC1002"));

        // A second tap reverses it, both on screen and in the backend.
        tap(heart);
        waitUntil("unfavorited", () -> icon(heart) == R.mipmap.icon_collection);
        assertFalse(favorites(member).contains("KC1002"));
    }

    @Test
    public void joiningAFreeCourseMarksItBoughtAndPostsPaySuccess() throws Exception {
        Backend.Member member = member(backend);
        // Observed before the page opens so the event posted by joining is not missed.
        List<Integer> paySuccess = observePaySuccess();
        CourseDetailActivity page = openCourse("KC1001");
        TextView buy = page.findViewById(R.id.tv_buy);
        assertEquals("加入学习", text(buy));

        tap(buy);

        // Joining a free course disables the button and relabels it.
        waitUntil("marked bought", () -> "已购买".equals(text(buy)) && !buy.isEnabled());
        // Exactly one pay-success event, carrying 0.
        assertEquals(Arrays.asList(0), paySuccess);
        // The course is now among the member's study courses in the backend.
        assertTrue(list(member, "studyCourses").contains("KC1001"));
    }

    /** A coupon chosen in the pay dialog lowers the amount, and the order is made for that amount. */
    @Test
    public void aChosenCouponLowersTheAmountToPay() throws Exception {
        Backend.Member member = member(backend);
        List<BaseReq> weChat = fakeWeChat();
        // Each price quote is recorded so the coupon sent with it can be checked.
        List<Backend.Call> quotes = record(backend, "POST", "orders/calculationActAmount");
        CourseDetailActivity page = openCourse("KC1002");
        tap(page.findViewById(R.id.tv_buy));
        RecyclerView pay = dialogList(PayItemViewBinder.Data.class);
        PayItemViewBinder.Data amount = (PayItemViewBinder.Data) items(pay).get(indexOf(pay, PayItemViewBinder.Data.class));
        // Before any coupon the dialog shows the flash-sale price of 149.
        assertEquals("the flash-sale price", 149f, amount.getPrice(), 0.001f);

        // Tapping the coupon row in the pay dialog opens a second dialog listing coupons.
        tap(row(pay, indexOf(pay, CouponItemViewBinder.Data.class)));
        RecyclerView coupons = dialogList(CouponBean.class);
        // Uses CP1001 through its own use button in that list.
        tap(row(coupons, indexOfCoupon(coupons, "CP1001")).findViewById(R.id.tv_use));

        // A 20 coupon off 149 leaves 129, recomputed by the backend quote.
        waitUntil("the price with the coupon", () -> amount.getPrice() == 129f);
        assertEquals("CP1001", quotes.get(0).s("couponNo"));
        assertEquals("减20.0元", text(row(pay, indexOf(pay, CouponItemViewBinder.Data.class)).findViewById(R.id.tv_description)));

        // Pays through WeChat so the order is created at the discounted amount.
        payWithWeChat(pay);
        waitUntil("WeChat asked to pay", () -> weChat.size() == 1);
        // The created order keeps both the discounted amount and the coupon.
        assertEquals(129.0, lastOrder(member).get("actAmount").getAsDouble(), 0.001);
        assertEquals("CP1001", lastOrder(member).get("couponNo").getAsString());
    }

    /** WeChat Pay; only an order the provider reports paid makes the course bought. */
    @Test
    public void weChatPayMakesTheCourseBoughtOnlyWhenThePaymentWentThrough() throws Exception {
        Backend.Member member = member(backend);
        List<BaseReq> weChat = fakeWeChat();
        List<Backend.Call> syncs = record(backend, "POST", "orders/syncPay");
        CourseDetailActivity page = openCourse("KC1002");
        TextView buy = page.findViewById(R.id.tv_buy);
        tap(buy);
        // The pay dialog's list is found by its pay item, then WeChat is chosen and pay is tapped.
        payWithWeChat(dialogList(PayItemViewBinder.Data.class));
        waitUntil("WeChat asked to pay", () -> weChat.size() == 1);
        JsonObject order = lastOrder(member);
        PayReq req = (PayReq) weChat.get(0);
        // The request sent to WeChat carries the prepay id of the order the backend just created.
        assertEquals(order.getAsJsonObject("payInfo").getAsJsonObject("wxPayVO").get("prepayId").getAsString(), req.prepayId);

        // -2 is the WeChat SDK's user-cancel code; the app still syncs the order and reloads the
        // page.
        answerWeChatPay(-2);
        waitUntil("the unpaid order synced and the page reloaded", () -> syncs.size() == 1 && buy.isShown());
        // After the unpaid sync the page still offers to buy.
        assertEquals("立即购买", text(buy));
        assertEquals(order.get("paySn").getAsString(), syncs.get(0).s("paySn"));

        // The provider side now reports this order as paid, so the next sync finds it paid.
        backend.shop.providerPaid(order.get("paySn").getAsString());
        // 0 is the SDK's success code, which leads to a second sync.
        answerWeChatPay(0);
        // Only after the sync that finds the payment does the button show bought.
        waitUntil("bought", () -> syncs.size() == 2 && "已购买".equals(text(buy)));
        assertTrue(list(member, "studyCourses").contains("KC1002"));
    }

    @Test
    public void askingAnAdvisorFetchesTheConsultantAndOpensTheWeChatMiniProgram() throws Exception {
        member(backend);
        List<BaseReq> weChat = fakeWeChat();
        // The consultant id is fetched from the backend before the mini program is launched.
        List<Backend.Call> asked = record(backend, "POST", "member/getConsultantUid");
        CourseDetailActivity page = openCourse("KC1003");

        tap(page.findViewById(R.id.tv_consult));

        waitUntil("the mini program launched", () -> weChat.size() == 1);
        assertEquals(1, asked.size());
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) weChat.get(0);
        // The consultant id from the backend appears twice in the mini program path.
        assertEquals("/pages/flow/index?userId=kf_consultant_001&zgzMemberId=kf_consultant_001", req.path);
    }

    @Test
    public void callingCustomerServiceDialsTheConfiguredNumber() throws Exception {
        // ACTION_CALL needs CALL_PHONE, so it is granted before the tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        CourseDetailActivity page = openCourse("KC1002");
        forgetStarted();

        tap(page.findViewById(R.id.tv_call));

        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is the app's default service number string resource, checked against
        // a fixed value on the next line.
        assertEquals("tel:" + page.getString(R.string.default_service_phone_number), call.getData().toString());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    // ---- steps ----

    private static void payWithWeChat(RecyclerView pay) throws InterruptedException {
        // The pay row is found by item type; WeChat is chosen by checking its box before paying.
        View row = row(pay, indexOf(pay, PayItemViewBinder.Data.class));
        ((CheckBox) row.findViewById(R.id.cb_wx)).setChecked(true);
        tap(row.findViewById(R.id.tv_pay));
    }

    /** WeChat's answer to the pay request, as it reaches the app's WXPayEntryActivity. */
    private static void answerWeChatPay(int errCode) {
        // Opened with an empty intent; onResp is then called directly with the chosen error code,
        // as the SDK would deliver it.
        WXPayEntryActivity entry = open(WXPayEntryActivity.class, new Intent());
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
    }

    private static List<Integer> observePaySuccess() {
        // A copy-on-write list, so it can be read while the observer appends.
        List<Integer> posted = new CopyOnWriteArrayList<>();
        Observer<Integer> observer = posted::add;
        // observeForever needs no lifecycle owner, which is why the observer is removed through
        // undoLater.
        AppGlobal.getViewModel().getPaySuccessEvent().observeForever(observer);
        undoLater(() -> AppGlobal.getViewModel().getPaySuccessEvent().removeObserver(observer));
        return posted;
    }

    private static int icon(TextView view) {
        // getCompoundDrawables returns left, top, right, bottom, so index 1 is the icon above the
        // text.
        return shadowOf(view.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    private static List<String> titles(RecyclerView list) {
        // Section titles in list order, skipping every non-title item.
        return items(list).stream().filter(TitleItemViewBinder.ItemData.class::isInstance)
                .map(t -> ((TitleItemViewBinder.ItemData) t).getTitle()).collect(Collectors.toList());
    }

    private static Object title(List<Object> items, String title) {
        // The first title item with that text; fails the test if none exists.
        return items.stream().filter(t -> t instanceof TitleItemViewBinder.ItemData
                && title.equals(((TitleItemViewBinder.ItemData) t).getTitle())).findFirst().orElseThrow(AssertionError::new);
    }

    private static List<Integer> videos(List<Object> items) {
        // Lesson duty ids in list order; other item types are skipped.
        return items.stream().filter(Video.class::isInstance).map(v -> ((Video) v).getDutyId()).collect(Collectors.toList());
    }

    /**
     * Adapter position of the lesson with that duty id; fails the test if it is absent.
     */
    private static int indexOfVideo(RecyclerView list, int dutyId) {
        List<Object> items = items(list);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Video && ((Video) items.get(i)).getDutyId() == dutyId) return i;
        }
        throw new AssertionError("no video " + dutyId);
    }

    /**
     * Adapter position of the coupon with that number; the failure lists every item.
     */
    private static int indexOfCoupon(RecyclerView list, String couponNo) {
        List<Object> items = items(list);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof CouponBean && couponNo.equals(((CouponBean) items.get(i)).getCouponNo())) return i;
        }
        throw new AssertionError("no coupon " + couponNo + " in " + items);
    }

    private static List<String> list(Backend.Member member, String kind) {
        List<String> out = new ArrayList<>();
        // Reads under the backend shop's monitor; a kind the store does not have yet yields an
        // empty list.
        synchronized (backend()) {
            JsonArray entries = member.store.has(kind) ? member.store.getAsJsonArray(kind) : new JsonArray();
            for (JsonElement e : entries) out.add(e.getAsJsonObject().get("courseNo").getAsString());
        }
        return out;
    }

    /**
     * The backend's shop object, used only as the lock for reading member stores; an IOException
     * fails the test.
     */
    private static Object backend() {
        try {
            return sx.kdd.com.TestServers.backend().shop;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> history(Backend.Member member) {
        return list(member, "history");
    }

    private static List<String> favorites(Backend.Member member) {
        return list(member, "favorites");
    }

    /**
     * The newest order is the last entry; it is deep-copied so it can be read after the lock is
     * released.
     */
    private static JsonObject lastOrder(Backend.Member member) {
        synchronized (backend()) {
            JsonArray orders = member.store.getAsJsonArray("orders");
            return orders.get(orders.size() - 1).getAsJsonObject().deepCopy();
        }
    }
}
