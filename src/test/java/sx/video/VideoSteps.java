package sx.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sx.home.HomeSteps.forgetStarted;
import static sx.home.HomeSteps.items;
import static sx.home.HomeSteps.nextStarted;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.resumed;
import static sx.home.HomeSteps.row;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.undoLater;
import static sx.home.HomeSteps.waitUntil;
import static sx.study.StudySteps.openCourse;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.time.Duration;
import java.util.List;


import backend.Backend;
import sx.common.bean.video.Video;
import sx.common.room.AppDatabase;
import sx.study.ui.course.CatalogueFragment;

/** Steps of the recorded-lesson tests (beside sx.home.HomeSteps, whose closeAll() undoes them). */
public final class VideoSteps {

    private VideoSteps() {
    }

    /** The catalogue of a course of mine (its page's 目录 tab), once it lists lessons. */
    public static RecyclerView catalogue(String courseNo) throws InterruptedException {
        RecyclerView list = resumed(openCourse(courseNo).getSupportFragmentManager(), CatalogueFragment.class)
                .requireView().findViewById(R.id.recycler_view);
        waitUntil("the catalogue", () -> items(list).stream().anyMatch(Video.class::isInstance));
        return list;
    }

    /** Taps the lesson in a catalogue list; the intent of the screen it starts, checked to be of the type. */
    public static Intent started(RecyclerView list, int dutyId, Class<? extends Activity> screen) throws InterruptedException {
        waitUntil("lesson " + dutyId, () -> items(list).stream().anyMatch(v -> v instanceof Video && ((Video) v).getDutyId() == dutyId));
        List<Object> items = items(list);
        int index = -1;
        for (int i = 0; i < items.size(); i++) if (items.get(i) instanceof Video && ((Video) items.get(i)).getDutyId() == dutyId) index = i;
        forgetStarted();
        tap(row(list, index));
        return nextStarted(screen);
    }

    /** Taps the lesson in a catalogue list and opens the player it starts. */
    public static <A extends Activity> A tapLesson(RecyclerView list, int dutyId, Class<A> player) throws InterruptedException {
        Intent intent = started(list, dutyId, player);
        undoLater(() -> AppDatabase.getInstance().fileDao().deleteAll());
        return open(player, intent);
    }

    /** The screen's full-screen player, once it plays. */
    static <P extends GSYVideoView> P playing(Activity screen) throws InterruptedException {
        waitUntil("the full-screen player playing", () -> {
            GSYVideoView player = screen.findViewById(GSYVideoManager.FULLSCREEN_ID);
            return player != null && player.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING;
        });
        return screen.findViewById(GSYVideoManager.FULLSCREEN_ID);
    }

    /** Lets this much playback time pass on the app's clock. */
    static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The member had watched the lesson up to this position before (the backend's watch record). */
    public static void watchedBefore(Backend.Member member, String courseNo, int dutyId, long position) {
        synchronized (member.store) {
            if (!member.store.has("watchRecords")) member.store.add("watchRecords", new JsonObject());
            JsonObject record = new JsonObject();
            record.addProperty("courseNo", courseNo);
            record.addProperty("dutyId", dutyId);
            record.addProperty("watchSchedule", position);
            member.store.getAsJsonObject("watchRecords").add(String.valueOf(dutyId), record);
        }
    }

    public static void assertAround(String what, long expected, long slack, long actual) {
        assertTrue(what + ": " + actual + " not within " + slack + " after " + expected, actual >= expected && actual <= expected + slack);
    }
}
