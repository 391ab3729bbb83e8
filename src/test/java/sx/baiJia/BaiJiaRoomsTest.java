/*
 * Robolectric tests that enter the three kinds of BaiJiaYun room of course KC3003 by tapping
 * catalogue lessons, each picked by its dutyId through lesson(). They check the study requests and
 * the chat of a live class, buying a product in a selling room, and a replay that reopens offline
 * once downloaded; the launch-error path is checked in the live and replay rooms.
 */
package sx.baiJia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sx.home.HomeSteps.forgetStarted;
import static sx.home.HomeSteps.items;
import static sx.home.HomeSteps.leave;
import static sx.home.HomeSteps.nextStarted;
import static sx.home.HomeSteps.record;
import static sx.home.HomeSteps.resumed;
import static sx.home.HomeSteps.row;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.waitUntil;
import static sx.video.VideoSteps.tapLesson;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPLiveProductModel;
import com.baijiayun.liveshow.ui.base.LiveRoomBaseActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sx.baiJia.adapter.LiveChatForSelfItemViewBinder;
import sx.baiJia.ui.LiveActivity;
import sx.baiJia.ui.LiveChatFragment;
import sx.baiJia.ui.ReplayActivity;
import sx.baiJia.ui.liveShow.LiveShowActivity2;
import sx.common.util.AppCache;
import sx.files.FileSteps;
import sx.home.HomeSteps;
import sx.study.R;
import sx.study.StudySteps;
import sx.study.ui.course.CatalogueFragment;

/** The BaiJiaYun rooms of the free course KC3003, opened from its catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BaiJiaRoomsTest {
    /**
     * Made in setUp; the first test records the study requests that reach it.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Clears download rows and tasks left by other tests, since the replay test needs lesson
        // 330103 not yet downloaded when it starts.
        FileSteps.noDownloads();
        backend = HomeSteps.backend();
        HomeSteps.member(backend);
        StudySteps.join("KC3003");
    }

    @After
    public void tearDown() {
        HomeSteps.closeAll();
    }

    @Test
    public void theLiveClassRecordsTheVisitAndShowsTheUsersMessageAsOwn() throws Exception {
        // Each list gathers the calls received on one path and is polled below, so it has to exist
        // before the room opens and sends them.
        List<Backend.Call> events = record(backend, "POST", "study/watchEvent");
        List<Backend.Call> pings = record(backend, "POST", "study/watch");
        List<Backend.Call> logs = record(backend, "POST", "study/watchLog");
        LiveActivity room = lesson(330101, LiveActivity.class);
        // Entering sends one watchEvent (the visit) and one watch (a heartbeat); asking for
        // exactly one of each also catches duplicates.
        waitUntil("the visit and the first heartbeat", () -> events.size() == 1 && pings.size() == 1);

        View chat = resumed(room.getSupportFragmentManager(), LiveChatFragment.class).requireView();
        ((EditText) chat.findViewById(sx.baiJia.R.id.et_content)).setText("老师好");
        tap(chat.findViewById(sx.baiJia.R.id.tv_send));
        RecyclerView list = chat.findViewById(sx.baiJia.R.id.recycler_view);
        // The sent message must land in the chat list with the holder used for the user's own
        // messages.
        waitUntil("the message", () -> items(list).size() == 1);
        assertTrue(list.getChildViewHolder(row(list, 0)) instanceof LiveChatForSelfItemViewBinder.Holder);
        // Drives the launch callbacks by hand: an error after partial progress must hide the
        // loading view and toast the error's message.
        room.onLaunchSteps(1, 2);
        room.onLaunchError(new LPError(-1, "进入房间失败"));
        assertFalse(room.findViewById(sx.control.R.id.loading).isShown());
        assertEquals("进入房间失败", ShadowToast.getTextOfLatestToast());

        // Leaving sends one watchLog for the stay, which must name the lesson entered, 330101.
        leave(room);
        waitUntil("the stay", () -> logs.size() == 1);
        assertEquals(330101, logs.get(0).i("dutyId", 0));
    }

    @Test
    public void aProductOfTheSellingRoomIsBoughtInTheBrowser() throws Exception {
        LiveShowActivity2 room = lesson(330102, LiveShowActivity2.class);
        View shop = room.findViewById(com.baijiayun.liveshow.ui.R.id.shopButton);
        waitUntil("in the room", shop::isShown);
        // The product goes straight into the room's list; its buyUrl already has a query, so the
        // flow parameter must join with an ampersand.
        room.getLiveRoom().getLiveShowVM().getSellProductsAll().add(Backend.GSON.fromJson(
                "{id:'p1', name:'运营手册', buyUrl:'https://shop.test/p1?from=live', price:99, discountPrice:59}", LPLiveProductModel.class));
        tap(shop);
        waitUntil("the products", () -> LiveRoomBaseActivity.shopFragment.getView() != null);
        RecyclerView products = LiveRoomBaseActivity.shopFragment.requireView().findViewById(com.baijiayun.liveshow.ui.R.id.recyclerView);
        // Drops the intents started so far, so nextStarted returns the one caused by the buy tap.
        forgetStarted();

        tap(row(products, 0).findViewById(com.baijiayun.liveshow.ui.R.id.live_show_product_buy));

        Intent view = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://shop.test/p1?from=live&flowUid=" + AppCache.INSTANCE.getFlowNo(), view.getDataString());
    }

    @Test
    public void aDownloadedReplayOpensOffline() throws Exception {
        // The download stores a file row under the dutyId 330103; state 5 is the finished state,
        // the one whose button reads 查看 in MaterialsTest.
        ReplayActivity online = lesson(330103, ReplayActivity.class);
        View download = online.findViewById(sx.control.R.id.iv_download);
        tap(download);
        waitUntil("downloaded", () -> FileSteps.rows().get(330103) != null && FileSteps.rows().get(330103).getDownloadState() == 5);
        leave(online);

        // Reopened after the download, the replay hides its download icon; its launch error is the
        // playback library's LPError, not the live one.
        ReplayActivity offline = lesson(330103, ReplayActivity.class);
        assertEquals(View.GONE, offline.findViewById(sx.control.R.id.iv_download).getVisibility());
        offline.onLaunchSteps(1, 2);
        offline.onLaunchError(new com.baijiayun.playback.context.LPError(-1, "回放加载失败"));
        assertFalse(offline.findViewById(sx.control.R.id.loading).isShown());
        assertEquals("回放加载失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens course KC3003, waits for its resumed CatalogueFragment and taps the lesson with this
     * dutyId, expecting an activity of the given class.
     */
    private static <A extends android.app.Activity> A lesson(int dutyId, Class<A> room) throws InterruptedException {
        RecyclerView catalogue = resumed(StudySteps.openCourse("KC3003").getSupportFragmentManager(), CatalogueFragment.class)
                .requireView().findViewById(R.id.recycler_view);
        return tapLesson(catalogue, dutyId, room);
    }
}
