/*
 * Checks the trial player screen, FreeRecordVideoActivity, which pauses under an end cover once
 * the position passes the lesson's tryLength, whether it gets there by playing on or by seeking.
 * The first test reaches the screen from a course page and checks the watch log sent on leaving.
 * The second builds a Video by hand and opens the screen through the /video/free_video route.
 * Playback time advances only through pass, and closeAll in tearDown undoes what the steps set up.
 */
package sx.video;

import static org.junit.Assert.assertEquals;
import static sx.home.HomeSteps.member;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.record;
import static sx.home.HomeSteps.route;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.waitUntil;
import static sx.home.course.CourseSteps.openCourse;
import static sx.video.VideoSteps.assertAround;
import static sx.video.VideoSteps.pass;
import static sx.video.VideoSteps.playing;
import static sx.video.VideoSteps.tapLesson;

import android.view.View;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;
import sx.common.bean.video.PlayParams;
import sx.common.bean.video.Video;
import sx.home.HomeSteps;
import sx.player.view.FreeVideoPlayerView;
import sx.video.ui.FreeRecordVideoActivity;

/** A trial of a lesson, from a course's sales page, capped at its tryLength minutes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TrialLessonTest {
    /**
     * Short names for the player states compared below.
     */
    private static final int PLAYING = FreeVideoPlayerView.CURRENT_STATE_PLAYING;
    private static final int PAUSE = FreeVideoPlayerView.CURRENT_STATE_PAUSE;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = HomeSteps.backend();
    }

    @After
    public void tearDown() {
        HomeSteps.closeAll();
    }

    /** 120101: a 30-minute lesson with a 10-minute trial. */
    @Test
    public void aTrialStopsAtItsCapUnderTheEndCoverAndIsLoggedAsATrial() throws Exception {
        member(backend);
        List<Backend.Call> logs = record(backend, "POST", "study/watchLog");
        // Opens course KC1002's page, waits for lesson 120101 in its list and checks that the tap
        // starts the trial screen.
        FreeRecordVideoActivity screen = tapLesson(openCourse("KC1002").findViewById(R.id.recycler_view), 120101, FreeRecordVideoActivity.class);
        FreeVideoPlayerView player = playing(screen);
        // The end cover that appears when the trial stops.
        View cover = player.findViewById(R.id.end_container);

        // At 9 minutes the position is 30% of 30 minutes, below the 10-minute cap, so playback
        // goes on and the cover stays hidden.
        pass(Duration.ofMinutes(9));
        assertEquals(PLAYING, player.getCurrentState());
        assertEquals(View.GONE, cover.getVisibility());
        // Two more minutes would reach 11 minutes, 36.7%; the player pauses on the way, once the
        // 10-minute point (33.3%) is passed.
        pass(Duration.ofMinutes(2));
        assertEquals(PAUSE, player.getCurrentState());
        // the cap is checked on whole percents of the length: 34% of 30 minutes
        assertAround("stopped at the cap", 612_000, 500, player.getCurrentPositionWhenPlaying());
        assertEquals(View.VISIBLE, cover.getVisibility());

        // Leaving through the cover's back button is what sends the log.
        tap(player.findViewById(R.id.end_back));

        waitUntil("the watch log sent", () -> logs.size() == 1);
        assertEquals(120101, logs.get(0).i("dutyId", 0));
        assertEquals(1, logs.get(0).i("tryWatch", 0));
        // The logged position is the one the player stopped at.
        assertEquals(player.getCurrentPositionWhenPlaying(), logs.get(0).i("watchSchedule", 0));
    }

    /** The trial's rule: seeking within the trial plays on; seeking past its cap stops under the end cover. */
    @Test
    public void seekingPastTheCapStopsAndWithinItPlaysOn() throws Exception {
        // A 5-minute trial of a 20-minute file puts the cap at 25% of the length.
        Video video = Backend.GSON.fromJson("{dutyId:210101, tryLength:5}", Video.class);
        video.setFileUrl(backend.shop.absolute("files/kc2001-1.mp4")); // 20 minutes
        FreeRecordVideoActivity screen = open(FreeRecordVideoActivity.class,
                route("/video/free_video", p -> p.withParcelable("play_params", new PlayParams("KC2001", null, video))));
        FreeVideoPlayerView player = playing(screen);
        SeekBar bar = player.findViewById(R.id.progress);

        // Progress runs 0 to 100, so 20 means 20% of 20 minutes, 240_000 ms, which is inside the
        // cap. onStopTrackingTouch is then called directly, as a finished drag would call it.
        bar.setProgress(20);
        player.onStopTrackingTouch(bar);
        assertEquals(PLAYING, player.getCurrentState());
        assertAround("sought to 4 minutes", 240_000, 300, player.getCurrentPositionWhenPlaying());

        // 50 means 10 minutes, past the 25% cap, so the player must pause and show the end cover.
        bar.setProgress(50);
        player.onStopTrackingTouch(bar);
        assertEquals(PAUSE, player.getCurrentState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.end_container).getVisibility());
    }
}
