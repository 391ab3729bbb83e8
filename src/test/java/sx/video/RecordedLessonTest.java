/*
 * Drives the recorded-lesson player screen in Robolectric against the test backend from HomeSteps.
 * Lessons open either from a course catalogue or straight through the /video/video route, and the
 * tests then check the backend's recorded calls, the Room file table and the catalogue items. Each
 * test gets a fresh backend in setUp and relies on closeAll in tearDown to undo what the steps and
 * undoLater registered, such as deleting file rows. Time moves only through pass, which idles the
 * main looper, so positions after pass are exact up to the slack that assertAround allows above
 * the expected value.
 */
package sx.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sx.home.HomeSteps.leave;
import static sx.home.HomeSteps.member;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.record;
import static sx.home.HomeSteps.route;
import static sx.home.HomeSteps.settle;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.text;
import static sx.home.HomeSteps.textView;
import static sx.home.HomeSteps.undoLater;
import static sx.home.HomeSteps.waitUntil;
import static sx.study.StudySteps.join;
import static sx.video.VideoSteps.assertAround;
import static sx.video.VideoSteps.catalogue;
import static sx.video.VideoSteps.pass;
import static sx.video.VideoSteps.playing;
import static sx.video.VideoSteps.tapLesson;
import static sx.video.VideoSteps.watchedBefore;

import android.Manifest;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sx.common.AppGlobal;
import sx.common.bean.video.PlayParams;
import sx.common.bean.video.Video;
import sx.common.room.AppDatabase;
import sx.common.room.bean.FileInfo;
import sx.common.room.dao.FileInfoDao;
import sx.home.HomeSteps;
import sx.player.view.VideoPlayerView;
import sx.video.ui.RecordVideoActivity;

/** A lesson of a course of mine, played from the course's catalogue, and the progress it reports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RecordedLessonTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // A new backend for each test, so calls recorded and member state never leak between
        // tests.
        backend = HomeSteps.backend();
    }

    @After
    public void tearDown() {
        // Runs the undo actions that undoLater and the steps registered, such as clearing the file
        // table.
        HomeSteps.closeAll();
    }

    @Test
    public void aLessonTappedInTheCatalogueResumesFullScreenWithItsNameSpeedAndDownload() throws Exception {
        Backend.Member member = member(backend);
        join("KC1001");
        // The backend now holds a watch record at 120_000 ms for this lesson, which the player is
        // expected to resume from.
        watchedBefore(member, "KC1001", 110102, 120_000);
        // The list fills as calls arrive, so it is taken before the tap to catch the first-play
        // event.
        List<Backend.Call> starts = record(backend, "POST", "study/watchEvent");

        RecordVideoActivity screen = tapLesson(catalogue("KC1001"), 110102, RecordVideoActivity.class);

        VideoPlayerView player = playing(screen);
        // assertAround accepts only 120_000 to 120_500: the player may run slightly past the
        // stored position, never before it.
        assertAround("resumed where it was left", 120_000, 500, player.getCurrentPositionWhenPlaying());
        assertEquals(25 * 60000, player.getDuration());
        assertEquals("1.2 会计要素与会计等式", text(screen.findViewById(R.id.tv_title)));
        // The event is sent off the main path, so the test polls until exactly one has arrived.
        waitUntil("the first play recorded", () -> starts.size() == 1);
        assertEquals(110102, starts.get(0).i("dutyId", 0));

        tap(player.findViewById(R.id.speed));
        // The speed choices appear in the latest popup window; its item labelled 2.0x is tapped.
        tap(textView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "2.0x"));
        int before = player.getCurrentPositionWhenPlaying();
        pass(Duration.ofSeconds(10));
        // At 2.0x, 10 seconds of looper time should add 20_000 ms to the position, for example
        // 120_000 becomes 140_000 (up to 140_500).
        assertAround("twice as fast", before + 20_000, 500, player.getCurrentPositionWhenPlaying());

        // Storage permissions are granted on the application shadow before download is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(player.findViewById(R.id.download));
        // Lets posted work run so that the toast and the database row exist before they are read.
        settle();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // The download row is keyed by the lesson's dutyId.
        FileInfo download = AppDatabase.getInstance().fileDao().get(110102);
        assertEquals(2, download.getFileType());
        assertEquals("KC1001", download.getCourseNo());
    }

    @Test
    public void leavingALessonSendsItsPositionAndTheCatalogueShowsIt() throws Exception {
        member(backend);
        join("KC1001");
        List<Backend.Call> logs = record(backend, "POST", "study/watchLog");
        RecyclerView list = catalogue("KC1001");
        RecordVideoActivity screen = tapLesson(list, 110101, RecordVideoActivity.class);
        VideoPlayerView player = playing(screen);
        // Three minutes of looper time; the exact position is read back rather than assumed.
        pass(Duration.ofMinutes(3));
        int position = player.getCurrentPositionWhenPlaying();

        tap(player.findViewById(R.id.back));

        assertTrue(screen.isFinishing());
        // The log is expected only after leaving, and it arrives asynchronously.
        waitUntil("the watch log sent", () -> logs.size() == 1);
        Backend.Call log = logs.get(0);
        assertEquals(110101, log.i("dutyId", 0));
        assertEquals(3, log.i("dutyType", 0));
        assertEquals(0, log.i("tryWatch", -1));
        // The log reports the position read just before tapping back, with the lesson's 18-minute
        // length as duration.
        assertEquals(position, log.i("watchSchedule", 0));
        assertEquals(18 * 60000, log.i("duration", 0));
        // get() throws if no Video in the list has this dutyId, which fails the test.
        Video shown = (Video) HomeSteps.items(list).stream()
                .filter(v -> v instanceof Video && ((Video) v).getDutyId() == 110101).findFirst().get();
        // The catalogue item updates asynchronously, so the test waits for both its schedule and
        // its recently-watched flag.
        waitUntil("the catalogue updated", () -> shown.getWatchSchedule() == position && shown.getRecentlyWatch() == 1);
    }

    /** The player's rule: a finished download plays from the device, with no download button; else the address plays. */
    @Test
    public void aFinishedDownloadPlaysFromTheDeviceAndAnyOtherFromItsAddress() throws Exception {
        member(backend);
        FileInfoDao rows = AppDatabase.getInstance().fileDao();
        undoLater(rows::deleteAll);
        // Gson's fromJson accepts the unquoted names here because it reads leniently by default.
        Video video = Backend.GSON.fromJson("{dutyId:110102, fileName:'1.2'}", Video.class);
        video.setFileUrl(backend.shop.absolute("files/kc1001-2.mp4")); // 25 minutes
        // The local file gets the 18-minute video while the address serves the 25-minute one, so
        // the duration shows which source played.
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download/110102.mp4");
        local.getParentFile().mkdirs();
        try (InputStream other = new URL(backend.shop.absolute("files/kc1001-1.mp4")).openStream()) {
            Files.copy(other, local.toPath(), StandardCopyOption.REPLACE_EXISTING); // 18 minutes
        }

        // A row with 5 in that field should make the player use local.getPath().
        rows.put(new FileInfo(110102, video.getFileUrl(), "KC1001", "1.2", local.getPath(), "mp4", 5, 2, 0, 0, null, 0, null));
        // Opening the first screen must play from the device: its duration is 18 minutes and the
        // download button is gone.
        RecordVideoActivity first = lesson(video);
        VideoPlayerView fromDevice = playing(first);
        assertEquals(18 * 60000, fromDevice.getDuration());
        assertEquals(View.GONE, fromDevice.findViewById(R.id.download).getVisibility());
        // The first screen is closed before the same lesson opens again.
        leave(first);

        // The same dutyId again, now with 3 in that field; the player must fall back to the
        // address and show the download button.
        rows.put(new FileInfo(110102, video.getFileUrl(), "KC1001", "1.2", local.getPath(), "mp4", 3, 2, 0, 0, null, 0, null));
        VideoPlayerView fromAddress = playing(lesson(video));
        assertEquals(25 * 60000, fromAddress.getDuration());
        assertEquals(View.VISIBLE, fromAddress.findViewById(R.id.download).getVisibility());
    }

    /** The progress rule: progress is kept on the device for types 2 and 3 but not for a trial; every record is sent. */
    @Test
    public void progressIsKeptOnTheDeviceExceptForATrialAndEveryRecordIsSent() throws Exception {
        member(backend);
        List<Backend.Call> logs = record(backend, "POST", "study/watchLog");
        FileInfoDao rows = AppDatabase.getInstance().fileDao();
        undoLater(rows::deleteAll);
        // Rows exist beforehand for all three lessons, so each schedule read below comes from a
        // row that insertPlayRecord may update.
        for (int dutyId : new int[]{110101, 110102, 110201}) rows.put(new FileInfo(dutyId, null, "KC1001", null, null, null, 5, 2, 0, 0, null, 0, null));
        long now = System.currentTimeMillis();

        // The arguments are course, dutyId, type, trial flag, start and end times, position and
        // duration; only 110102 is a trial.
        AppGlobal.INSTANCE.getViewModel().insertPlayRecord("KC1001", 110101, 3, false, now - 60000, now, 50_000, 1_080_000);
        AppGlobal.INSTANCE.getViewModel().insertPlayRecord("KC1001", 110102, 3, true, now - 60000, now, 60_000, 1_500_000);
        AppGlobal.INSTANCE.getViewModel().insertPlayRecord("KC1001", 110201, 2, false, now - 60000, now, 70_000, 1_320_000);

        assertEquals(50_000, rows.get(110101).getWatchSchedule());
        // The trial keeps 0 on the device although it reported 60_000.
        assertEquals(0, rows.get(110102).getWatchSchedule());
        assertEquals(70_000, rows.get(110201).getWatchSchedule());
        waitUntil("three watch logs", () -> logs.size() == 3);
        // Logs arrive in any order, so they are sorted by dutyId (110101, 110102, 110201) before
        // tryWatch is read, with -1 if absent.
        assertEquals("[0, 1, 0]", logs.stream().sorted((a, b) -> a.i("dutyId", 0) - b.i("dutyId", 0))
                .map(c -> c.i("tryWatch", -1)).collect(java.util.stream.Collectors.toList()).toString());
    }

    /** The player screen for the video, as the catalogue opens it. */
    private static RecordVideoActivity lesson(Video video) {
        // Opens the screen through the same route and play_params extra the catalogue uses, always
        // under course KC1001 with a null second argument.
        return open(RecordVideoActivity.class, route("/video/video", p -> p.withParcelable("play_params", new PlayParams("KC1001", null, video))));
    }
}
