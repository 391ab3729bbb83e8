/*
 * Exercises the mine tab, the orders list, and the history and favorites pages against the backend
 * from HomeSteps.backend(). Data is set up in two ways: through the app's own HTTP paths, where
 * paidOrder goes through call() with the member's token, or by writing the member's store directly
 * under the backend.shop lock with keep(). Results are read back with stored() under the same
 * lock. The header helpers read the first row of the mine list, which holds the name, id and
 * message icon. While that row is not bound they return null or 0, so waitUntil keeps polling.
 */
package sx.mine;

import static org.junit.Assert.*;
import static sx.home.HomeSteps.*;
import static sx.mine.MineSteps.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import sx.common.AppGlobal;
import sx.common.push.XiaoMiPushReceiver;
import sx.home.HomeSteps;
import sx.home.ui.course.FavoriteFragment;
import sx.home.ui.course.HistoryFragment;
import sx.login.ui.LoginActivity;
import sx.mine.ui.HistoryActivity;
import sx.mine.ui.MessagesActivity;
import sx.mine.ui.MineFragment;
import sx.mine.ui.OrdersActivity;

/** The mine tab (and its unread mark), orders, history and favorites, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MineTabTest {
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
    public void theTabShowsTheMemberAndItsRowsOpenTheirScreens() throws Exception {
        // mineTab hosts the fragment for the route and waits until its header row is bound.
        RecyclerView list = mineTab();
        assertEquals("未登录", header(list, R.id.tv_name));
        // Before login, the header shows "未登录" and tapping it leads to the login screen.
        tap(row(list, 0));
        nextStarted(LoginActivity.class);

        // The tab is already open when loggedIn runs the login success path, so it has to refresh
        // on its own; hence the wait for the name.
        Backend.Member member = loggedIn(backend);
        String name = member.user.get("userName").getAsString();
        waitUntil("the member's name", () -> name.equals(header(list, R.id.tv_name)));
        // The id line shows the member's uid exactly as the backend holds it.
        assertEquals(member.uid, header(list, R.id.tv_id));
        tap(row(list, position(list, "我的订单")));
        nextStarted(OrdersActivity.class);
    }

    /** A push that arrives marks the message icon; the mark outlives the tab and goes at logout. */
    @Test
    public void aPushMarksTheMessageIconUntilLogout() throws Exception {
        member(backend);
        RecyclerView list = mineTab();
        assertEquals(R.mipmap.icon_message, messageIcon(list));

        // A push arriving, not a click, sets the mark. The wait covers the tab picking it up.
        new XiaoMiPushReceiver().onNotificationMessageArrived(RuntimeEnvironment.getApplication(), new MiPushMessage());

        waitUntil("the unread mark", () -> messageIcon(list) == R.mipmap.icon_message_notice);
        // A newly hosted tab shows the mark too, so the mark is kept beyond this fragment
        // instance.
        assertEquals("a new tab", R.mipmap.icon_message_notice, messageIcon(mineTab()));
        tap(row(list, 0).findViewById(R.id.iv_msg));
        nextStarted(MessagesActivity.class);
        // Logging out clears the mark, and the tab that is still open reflects it.
        AppGlobal.loginOut();
        waitUntil("no mark after logout", () -> messageIcon(list) == R.mipmap.icon_message);
    }

    @Test
    public void ordersShowAPaidOrderWithItsDetails() throws Exception {
        Backend.Member member = member(backend);
        // paidOrder goes through create, pay and sync, so the list shows an order in its paid
        // state.
        JsonObject order = paidOrder(member, "KC1002");
        String orderSn = order.get("orderSn").getAsString();
        OrdersActivity page = open(OrdersActivity.class, route("/mine/orders", p -> { }));
        RecyclerView list = page.findViewById(R.id.recycler_view);
        waitUntil("the order", () -> items(list).size() == 1);

        View row = row(list, 0);
        assertEquals("初级会计经济法基础精品班", text(row.findViewById(R.id.tv_title)));
        // The amount is appended as a float, so an actAmount of 99 would read "￥99.0" after the
        // prefix.
        assertEquals("支付金额：￥" + order.get("actAmount").getAsFloat(), text(row.findViewById(R.id.tv_pay_price)));
        // Details start collapsed. Tapping tv_detail expands them and rebinds the row, which is
        // why the row is fetched again below.
        assertFalse(row.findViewById(R.id.detail_container).isShown());
        tap(row.findViewById(R.id.tv_detail));
        waitUntil("the details", () -> list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.detail_container).isShown());
        View open = row(list, 0);
        assertEquals("订单编号：" + orderSn, text(open.findViewById(R.id.tv_order_number)));
        // payType 2, sent in createPay, is what this label reflects.
        assertEquals("支付方式：支付宝支付", text(open.findViewById(R.id.tv_pay_type)));
        tap(open.findViewById(R.id.tv_order_number_copy));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts exactly the order number on the clipboard.
        assertEquals(orderSn, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void historyAndFavoritesListCoursesAndClearTheChosenOnes() throws Exception {
        Backend.Member member = member(backend);
        // keep writes entries oldest first, so the history page is expected to show KC1002 before
        // KC1001.
        keep(member, "history", "KC1001", "KC1002");
        keep(member, "favorites", "KC1003");
        HistoryActivity page = open(HistoryActivity.class, route("/mine/history", p -> { }));

        // resumed returns the fragment of that class from the activity's manager once it is
        // resumed.
        HistoryFragment history = resumed(page.getSupportFragmentManager(), HistoryFragment.class);
        RecyclerView viewed = history.requireView().findViewById(R.id.recycler_view);
        waitUntil("the history, newest first", () -> courses(viewed).equals(Arrays.asList("KC1002", "KC1001")));
        // Position 1 in the newest-first list is KC1001.
        clear(page, history.requireView(), viewed, 1);
        waitUntil("KC1001 gone", () -> courses(viewed).equals(Collections.singletonList("KC1002")));
        // The removal reaches the backend store, not only the list on screen.
        assertEquals(Collections.singletonList("KC1002"), stored(member, "history"));

        TabLayout tabs = page.findViewById(R.id.tab_layout);
        // The second tab holds the favorites fragment.
        tabs.getTabAt(1).select();
        FavoriteFragment favorites = resumed(page.getSupportFragmentManager(), FavoriteFragment.class);
        RecyclerView kept = favorites.requireView().findViewById(R.id.recycler_view);
        waitUntil("the favorites", () -> courses(kept).equals(Collections.singletonList("KC1003")));
        clear(page, favorites.requireView(), kept, 0);
        waitUntil("KC1003 gone", () -> courses(kept).isEmpty());
        assertEquals(Collections.emptyList(), stored(member, "favorites"));
        // Clearing favorites leaves the history as it was.
        assertEquals(Collections.singletonList("KC1002"), stored(member, "history"));
    }

    // ---- steps ----

    private static RecyclerView mineTab() throws InterruptedException {
        // row(list, 0) is called only so the header row is bound before any helper reads it.
        MineFragment mine = hostRoute("/mine/mine");
        RecyclerView list = mine.requireView().findViewById(R.id.recycler_view);
        row(list, 0);
        return list;
    }

    private static String header(RecyclerView list, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        return holder == null ? null : text(holder.itemView.findViewById(id));
    }

    private static int messageIcon(RecyclerView list) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        // getCreatedFromResId gives the resource the drawable came from, so the icon can be
        // compared with R.mipmap ids. It gives 0 while the row is not bound.
        return holder == null ? 0 : shadowOf(((ImageView) holder.itemView.findViewById(R.id.iv_msg)).getDrawable()).getCreatedFromResId();
    }

    /** "清空" in the toolbar, the course at the position ticked, then the page's delete button. */
    private static void clear(HistoryActivity page, View tab, RecyclerView list, int position) throws InterruptedException {
        // The toolbar's right text switches the list into selection mode. Each row's checkbox
        // shows only once that mode is bound, hence the wait.
        tap(page.findViewById(R.id.tv_toolbar_right_txt));
        waitUntil("selection mode", () -> list.findViewHolderForAdapterPosition(position) != null
                && list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_selector).isShown());
        // The holder is looked up again because the row was rebound for selection mode.
        tap(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_selector));
        // tv_delete lives in the fragment's own view, which is why the tab's view is passed in
        // next to the page.
        tap(tab.findViewById(R.id.tv_delete));
    }

    /** An order for the course, paid: made and paid through the backend's order paths as the app would. */
    private JsonObject paidOrder(Backend.Member member, String courseNo) throws Exception {
        // Each step must answer with code 200, or call() fails the test.
        JsonObject order = call(member, "orders/create", "{\"courseNo\":\"" + courseNo + "\"}");
        String orderSn = order.get("orderSn").getAsString();
        call(member, "orders/createPay", "{\"orderSn\":\"" + orderSn + "\",\"payType\":2}");
        // providerPaid plays the payment side confirming the order. syncPay then has to report
        // payStatus 1.
        backend.shop.providerPaid(orderSn);
        assertEquals(1, call(member, "orders/syncPay", "{\"orderSn\":\"" + orderSn + "\"}").get("payStatus").getAsInt());
        return order;
    }

    private JsonObject call(Backend.Member member, String path, String json) throws Exception {
        // The URL is the backend base plus HomeSteps.API plus the path. http() fails on any status
        // but 200, and the envelope's own code is checked after it.
        byte[] answer = http("POST", backend.baseUrl() + HomeSteps.API + path, member.token, json.getBytes(StandardCharsets.UTF_8));
        JsonObject envelope = JsonParser.parseString(new String(answer, StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(envelope.toString(), 200, envelope.get("code").getAsInt());
        return envelope.getAsJsonObject("data");
    }

    /** The member's browsing history or favorites on the backend, oldest first. */
    private void keep(Backend.Member member, String kind, String... courseNos) {
        // Each entry carries only courseNo. JsonObject.add replaces any list already held under
        // kind.
        JsonArray entries = new JsonArray();
        for (String no : courseNos) {
            JsonObject e = new JsonObject();
            e.addProperty("courseNo", no);
            entries.add(e);
        }
        // Locked on backend.shop, as stored() is, so this write never interleaves with other
        // access holding the same lock.
        synchronized (backend.shop) {
            member.store.add(kind, entries);
        }
    }

    private List<String> stored(Backend.Member member, String kind) {
        List<String> out = new ArrayList<>();
        synchronized (backend.shop) {
            // Collects courseNo from each stored entry, in stored order.
            for (JsonElement e : member.store.getAsJsonArray(kind)) out.add(e.getAsJsonObject().get("courseNo").getAsString());
        }
        return out;
    }
}
