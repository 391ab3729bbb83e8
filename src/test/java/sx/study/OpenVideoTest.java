/*
 * Calls VideoExtKtKt.openVideo directly on Videos parsed from JSON fragments, one case at a time.
 * Each case is reduced to a single outcome: the class name of the started activity, the text of
 * the latest toast, or "nothing". The outcomes are then compared in order with the expected list.
 * The cases vary type, livingType, liveState, the purchase flag, liveSellType and, for a
 * rebroadcast, a time window that window builds around the current time.
 */
package sx.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static sx.home.HomeSteps.settle;

import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sx.baiJia.ui.LiveActivity;
import sx.baiJia.ui.ReplayActivity;
import sx.baiJia.ui.liveShow.LiveShowActivity2;
import sx.common.bean.video.PlayParams;
import sx.common.bean.video.Video;
import sx.common.ext.VideoExtKtKt;
import sx.home.HomeSteps;
import sx.live.ui.FakeLiveActivity;
import sx.video.ui.FreeRecordVideoActivity;
import sx.video.ui.RecordVideoActivity;

/**
 * The rule behind opening a lesson from a catalogue or the live calendar: openVideo picks the room
 * or player by type, livingType, liveState and, for a rebroadcast live, its time window; what it
 * cannot open it says in a toast. The recorded players and the rooms of both live platforms start.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenVideoTest {
    @Before
    public void setUp() throws Exception {
        // The backend is started for the app's network layer; no member is needed because every
        // Video is built locally.
        HomeSteps.backend();
    }

    @After
    public void tearDown() {
        HomeSteps.closeAll();
    }

    @Test
    public void eachKindOfVideoOpensItsRoomOrSaysWhyNot() throws Exception {
        // Field prefixes shared by groups of cases; open wraps them with dutyId 7 into one JSON
        // object.
        String live = "type:1, livingType:1, ";
        String rebroadcast = "type:1, livingType:2, liveState:2, ";
        String bjy = "type:2, ";
        List<String> seen = new ArrayList<>();
        // Type 0 opens RecordVideoActivity when purchased; unpurchased with a tryLength it opens
        // FreeRecordVideoActivity, and without one nothing happens and no toast is shown.
        seen.add(open("type:0, fileUrl:'a.mp4'", true));
        seen.add(open("type:0, fileUrl:'a.mp4', tryLength:5", false));
        seen.add(open("type:0, fileUrl:'a.mp4'", false));
        // Type 1 with livingType 1 opens sx.live rooms: liveState 1 enters the live only when
        // purchased, 2 says not started, and 0 opens ReplayActivity only when
        // playbackTranscodingState is 1, otherwise it toasts that there is no replay.
        seen.add(open(live + "liveState:1", true));
        seen.add(open(live + "liveState:1", false));
        seen.add(open(live + "liveState:2", true));
        seen.add(open(live + "liveState:0, playbackTranscodingState:1", true));
        seen.add(open(live + "liveState:0", true));
        // With livingType 2 and liveState 2 the window decides: now inside the window opens
        // FakeLiveActivity, a window starting in an hour says not started, and one that ended an
        // hour ago says there is no replay.
        seen.add(open("type:1, livingType:2, liveState:1", true));
        seen.add(open(rebroadcast + window(-10, 50), true));
        seen.add(open(rebroadcast + window(60, 120), true));
        seen.add(open(rebroadcast + window(-120, -60), true));
        // Type 2 opens sx.baiJia rooms: liveSellType 0 gives LiveActivity and 1 or 2 give
        // LiveShowActivity2, with the same not-started, replay and unpurchased outcomes as above.
        seen.add(open(bjy + "liveState:1, liveSellType:0", true));
        seen.add(open(bjy + "liveState:1, liveSellType:1", true));
        seen.add(open(bjy + "liveState:1, liveSellType:2", true));
        seen.add(open(bjy + "liveState:2, liveSellType:0", true));
        seen.add(open(bjy + "liveState:0, playbackTranscodingState:1", true));
        seen.add(open(bjy + "liveState:0", true));
        seen.add(open(bjy + "liveState:1", false));

        assertEquals(Arrays.asList(
                RecordVideoActivity.class.getName(), FreeRecordVideoActivity.class.getName(), "nothing",
                sx.live.ui.LiveActivity.class.getName(), "nothing", "该直播暂未开始", sx.live.ui.ReplayActivity.class.getName(), "该直播暂未生成回放",
                FakeLiveActivity.class.getName(), FakeLiveActivity.class.getName(), "该直播暂未开始", "该直播暂未生成回放",
                LiveActivity.class.getName(), LiveShowActivity2.class.getName(), LiveShowActivity2.class.getName(),
                "该直播暂未开始", ReplayActivity.class.getName(),
                "该直播暂未生成回放", "nothing"), seen);
    }

    /** Opens the video as a course page or the calendar does and tells what followed. */
    private String open(String fields, boolean purchased) throws InterruptedException {
        // Resets the toasts so that the count and the latest text belong to this case only.
        ShadowToast.reset();
        Video video = Backend.GSON.fromJson("{dutyId:7, " + fields + "}", Video.class);
        VideoExtKtKt.openVideo(video, "KC9", "cover.png", purchased);
        settle();
        // Takes and removes the next started intent, so each case sees only its own start.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null) {
            // Every start must carry PlayParams built from the same course number, cover and
            // Video.
            assertEquals(new PlayParams("KC9", "cover.png", video), started.getParcelableExtra("play_params"));
            // Rooms for a liveSellType above 0 also need the sign extra.
            if (video.getLiveSellType() > 0) assertNotNull(started.getSerializableExtra("sign"));
            return started.getComponent().getClassName();
        }
        return ShadowToast.shownToastCount() == 0 ? "nothing" : ShadowToast.getTextOfLatestToast();
    }

    /** dutyStartTime and dutyEndTime these many minutes from now. */
    private static String window(int fromMinutes, int toMinutes) {
        // Formats in the default time zone. The 60000L factor makes the multiplication long, so
        // large minute counts cannot overflow int; window(-10, 50), for example, starts 10 minutes
        // ago and ends 50 minutes ahead, so now falls inside the window.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        return "dutyStartTime:'" + format.format(new Date(now + fromMinutes * 60000L))
                + "', dutyEndTime:'" + format.format(new Date(now + toMinutes * 60000L)) + "'";
    }
}
