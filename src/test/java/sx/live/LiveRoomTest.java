package sx.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static sx.home.HomeSteps.items;
import static sx.home.HomeSteps.leave;
import static sx.home.HomeSteps.member;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.record;
import static sx.home.HomeSteps.resumed;
import static sx.home.HomeSteps.route;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.text;
import static sx.home.HomeSteps.waitUntil;
import static sx.study.StudySteps.bought;
import static sx.video.VideoSteps.assertAround;
import static sx.video.VideoSteps.catalogue;
import static sx.video.VideoSteps.started;
import static sx.video.VideoSteps.watchedBefore;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sx.chat.ChatClient;
import sx.chat.ChatClientKt;
import sx.chat.ChatModel;
import sx.chat.ConnectTarget;
import sx.common.bean.video.PlayParams;
import sx.common.bean.video.Video;
import sx.home.HomeSteps;
import sx.live.ui.FakeLiveActivity;
import sx.live.ui.LiveActivity;
import sx.live.ui.ReplayActivity;
import sx.live.ui.chat.LiveChatFragment;
import sx.player.view.VideoPlayerView;

/** The own platform's live room, rebroadcast and replay, opened from a course's catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class LiveRoomTest {
    /**
     * The classmate is cleared in tearDown, so its socket does not outlive the test.
     */
    private final ChatClient classmate = new ChatClient();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = HomeSteps.backend();
    }

    @After
    public void tearDown() {
        classmate.clear();
        HomeSteps.closeAll();
    }

    /** The teacher's side of the room's chat sends a message. */
    private void teacher(String roomId, String type, String... fields) {
        JsonObject m = new JsonObject();
        m.addProperty("messageType", type);
        for (int i = 0; i < fields.length; i += 2) m.addProperty(fields[i], fields[i + 1]);
        backend.relay.send(roomId, m);
    }

    @Test
    public void aLiveJoinsShowsAClassmatesMessageAndLogsTheWatchOnLeaving() throws Exception {
        bought(member(backend), "KC1003");
        // The lists fill as the app makes POSTs to these paths, and the waits below poll their
        // sizes.
        List<Backend.Call> starts = record(backend, "POST", "study/watchEvent"), logs = record(backend, "POST", "study/watchLog");
        LiveActivity room = open(LiveActivity.class, started(catalogue("KC1003"), 130102, LiveActivity.class));
        // Joining the room sends one watch event, carrying the duty id of the catalogue entry.
        waitUntil("the room joined", () -> starts.size() == 1);
        assertEquals(130102, starts.get(0).i("dutyId", 0));

        RecyclerView chat = resumed(room.getSupportFragmentManager(), LiveChatFragment.class).requireView().findViewById(R.id.recycler_view);
        // The classmate joins room 880102, the room this test expects the opened live room to be
        // in, so that its message shows in the room's chat list.
        classmate.create(backend.live.imSocketUrl(), new ConnectTarget("880102", "u9", "Bob", "Bob", ""));
        classmate.connect();
        waitUntil("sent", () -> classmate.sendMessage("老师好") > 0);
        waitUntil("shown", () -> items(chat).size() == 1);
        assertEquals("老师好", ((ChatModel) items(chat).get(0)).getContent());
        // The room has had no announcement, so the announcement view must not be visible.
        assertNotEquals("a room without an announcement", View.VISIBLE, room.findViewById(R.id.tv_announcement).getVisibility());

        leave(room);
        waitUntil("the watch log sent", () -> logs.size() == 1);
        assertEquals(130102, logs.get(0).i("dutyId", 0));
        // A live watch is logged with dutyType 1; the replay test below expects 2.
        assertEquals(1, logs.get(0).i("dutyType", 0));
    }

    /** The live room's rules: guests shown = the room's join number + guests online; a top image's sender without remark name is named by nickname. */
    @Test
    public void theGuestCountAddsTheGuestsOnlineAndTheTopImageFallsBackToTheNickname() throws Exception {
        // The room reads as 51 because the ANNOUNCEMENT sets userJoinNum to 50 and the app's own
        // connection is the one guest online.
        bought(member(backend), "KC1003");
        // Gson's lenient parsing accepts the unquoted keys and the single quotes in this JSON.
        Video video = Backend.GSON.fromJson("{dutyId:130102, type:1, roomId:'880102'}", Video.class);
        LiveActivity room = open(LiveActivity.class, route("/sx_live/live", p -> p.withParcelable("play_params", new PlayParams("KC1003", null, video))));
        // A non-empty guest count shows the room's chat has connected, so the teacher's messages
        // below are not sent too early.
        waitUntil("in the chat", () -> !text(room.findViewById(R.id.tv_guest_count)).isEmpty());

        teacher("880102", "ANNOUNCEMENT", "message", "今晚八点", "userJoinNum", "50");
        // remarkNameFrom is the string "null", so the top info's nickname must fall back to
        // nameFrom, "Tom".
        teacher("880102", "TOP_INFO", "imageUrl", "http://127.0.0.1:1/top.png", "nameFrom", "Tom", "remarkNameFrom", "null");
        waitUntil("51 shown", () -> text(room.findViewById(R.id.tv_guest_count)).equals("51"));
        waitUntil("the top image", () -> room.getViewModel().getTopInfo().getValue() != null);
        assertEquals("Tom", room.getViewModel().getTopInfo().getValue().getNickName());
    }

    @Test
    public void aRebroadcastPlaysFromTheTimeSinceItsStartAndClosesWhenTheLiveEnds() throws Exception {
        bought(member(backend), "KC2002");
        Intent intent = started(catalogue("KC2002"), 220102, FakeLiveActivity.class);
        Video video = ((PlayParams) intent.getParcelableExtra("play_params")).getVideo();
        FakeLiveActivity room = open(FakeLiveActivity.class, intent);
        GSYVideoView player = room.getVideoPlayer();
        waitUntil("playing", () -> player.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING);
        // Milliseconds since the duty's start time, parsed in the default time zone: with a start
        // 10 minutes ago, since is about 600000. The check then gets since − 5000 and a margin of
        // 10_000.
        long since = System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(video.getDutyStartTime()).getTime();
        assertAround("at the time since the start", since - 5000, 10_000, player.getCurrentPositionWhenPlaying());

        // Waits until the app's chat client lists users, that is, until it is connected, before
        // the LIVE_STATE message is sent to room 880202.
        waitUntil("in the chat", () -> !ChatClientKt.getChatClient().getUsersFlow().getValue().isEmpty());
        teacher("880202", "LIVE_STATE", "live", "false");
        waitUntil("closed", room::isFinishing);
        assertEquals("直播结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplayResumesWhereItWasLeftAndLogsTheWatchOnLeaving() throws Exception {
        Backend.Member member = member(backend);
        bought(member, "KC1003");
        // A previous watch of duty 130101 up to 300000 ms gives the replay a position to resume
        // from.
        watchedBefore(member, "KC1003", 130101, 300_000);
        List<Backend.Call> logs = record(backend, "POST", "study/watchLog");
        Intent intent = started(catalogue("KC1003"), 130101, ReplayActivity.class);
        ReplayActivity replay = open(ReplayActivity.class, intent);
        VideoPlayerView player = replay.getVideoPlayer();
        waitUntil("playing", () -> player.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING);
        assertAround("resumed where it was left", 300_000, 500, player.getCurrentPositionWhenPlaying());
        // The view model's progress must also reach 300000, since the replay's chat follows that
        // position.
        waitUntil("the chat told the position", () -> replay.getViewModel().getOnProgress().getValue() >= 300_000);

        tap(player.findViewById(R.id.back));
        // Finishing is checked at once, with no wait, so tapping back must close the replay
        // synchronously.
        assertTrue(replay.isFinishing());
        waitUntil("the watch log sent", () -> logs.size() == 1);
        assertEquals(2, logs.get(0).i("dutyType", 0));
        assertEquals(130101, logs.get(0).i("dutyId", 0));
    }
}
