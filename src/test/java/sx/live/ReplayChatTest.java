/*
 * Checks that the replay chat shows only the messages sent up to the playback position. Two
 * messages are stored 10 s and 100 s after the room's start time. A ReplayChatFragment is hosted
 * in a bare FragmentActivity, and the test drives the position by writing to the activity-scoped
 * ReplayViewModel's progress flow. At 50 s one message shows; at 120 s both show.
 */
package sx.live;

import static org.junit.Assert.assertEquals;
import static sx.home.HomeSteps.waitUntil;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import kotlinx.coroutines.flow.MutableStateFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import sx.common.bean.video.SxChatModel;
import sx.home.HomeSteps;
import sx.live.ui.chat.ReplayChatFragment;
import sx.live.vm.ReplayViewModel;

/** The replay's chat (msgListByApp) shows the messages up to the playback position. */
@RunWith(RobolectricTestRunner.class)
public class ReplayChatTest {

    @After
    public void tearDown() {
        HomeSteps.closeAll();
    }

    /**
     * createTime is the epoch time in milliseconds as a string. sendFrom is built from the text,
     * so each message has its own sender id.
     */
    private static void say(Backend backend, long at, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("createTime", String.valueOf(at));
        m.addProperty("message", text);
        m.addProperty("nameFrom", "Ann");
        m.addProperty("sendFrom", "u-" + text);
        backend.live.chat("880101", m);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theChatFollowsThePlaybackPosition() throws Exception {
        Backend backend = HomeSteps.backend();
        Backend.Member member = HomeSteps.member(backend);
        // The member's store is written under its lock, and the studyCourses array is created when
        // the store has none. This adds course KC1003 to the member's study list.
        synchronized (member.store) {
            JsonObject e = new JsonObject();
            e.addProperty("courseNo", "KC1003");
            e.addProperty("time", System.currentTimeMillis());
            if (!member.store.has("studyCourses")) member.store.add("studyCourses", new JsonArray());
            member.store.getAsJsonArray("studyCourses").add(e);
        }
        FragmentActivity activity = HomeSteps.open(FragmentActivity.class, new Intent());
        // Scoped to the activity; the test counts on the fragment added below seeing this same
        // instance, which is why setting progress here moves its list.
        ReplayViewModel replay = new ViewModelProvider(activity).get(ReplayViewModel.class);
        replay.queryRoomInfo("880101");
        waitUntil("room info", () -> replay.getRoomInfo().getValue() != null);
        // The messages are placed relative to this start: one at +10000 ms and one at +100000 ms.
        long start = replay.getRoomInfo().getValue().getStartTime();
        say(backend, start + 10_000, "早");
        say(backend, start + 100_000, "晚");

        // The container needs an id, because the fragment transaction adds the fragment by
        // container id.
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        ReplayChatFragment fragment = new ReplayChatFragment();
        // commitNow adds the fragment synchronously, so requireView() below already has a view.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        waitUntil("chat loaded", () -> fragment.getViewModel().getChatInfo().getValue() != null);
        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
        // The getter's type is cast to MutableStateFlow so the test can set the playback position
        // itself.
        MutableStateFlow<Integer> progress = (MutableStateFlow<Integer>) replay.getOnProgress();
        // At 50000 ms only the message at +10000 ms is due, so the list holds one item.
        progress.setValue(50_000);
        waitUntil("first message", () -> HomeSteps.items(list).size() == 1);
        assertEquals("早", ((SxChatModel) HomeSteps.items(list).get(0)).getContent());
        // At 120000 ms the message at +100000 ms is due too, which makes two items.
        progress.setValue(120_000);
        waitUntil("both messages", () -> HomeSteps.items(list).size() == 2);
    }
}
