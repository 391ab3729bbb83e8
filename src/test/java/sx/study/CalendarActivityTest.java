/*
 * Drives the study tab's calendar icon into the calendar page, using a member who holds one bought
 * course and one joined free course. The test picks the day of the live that is on air now and
 * checks that the month view marks exactly the seeded live days of that month. It then checks that
 * the list splits into that day's lives and the upcoming lives, that the 公开课 filter narrows only
 * the upcoming part, and that the live's button starts the live room. start reads the backend
 * seed, marked reads the calendar library's month view by reflection, and lives reads the list
 * adapter's items.
 */
package sx.study;

import static org.junit.Assert.assertEquals;
import static sx.home.HomeSteps.forgetStarted;
import static sx.home.HomeSteps.hostRoute;
import static sx.home.HomeSteps.items;
import static sx.home.HomeSteps.member;
import static sx.home.HomeSteps.nextStarted;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.row;
import static sx.home.HomeSteps.tap;
import static sx.home.HomeSteps.text;
import static sx.home.HomeSteps.waitUntil;
import static sx.study.StudySteps.bought;
import static sx.study.StudySteps.join;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.BaseView;
import com.haibin.calendarview.MonthView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;
import sx.common.CourseType;
import sx.common.bean.video.PlayParams;
import sx.common.bean.video.Video;
import sx.home.HomeSteps;
import sx.live.ui.LiveActivity;
import sx.study.adapter.TabItemViewBinder.TabItem;
import sx.study.ui.StudyFragment;
import sx.study.ui.calendar.CalendarActivity;

/** The live calendar (/study/calendar) from the study tab's calendar icon. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CalendarActivityTest {
    /**
     * Set afresh in setUp for each test; start() reads its seed to learn the live times the
     * backend resolved.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The backend must exist before member() can create the logged-in member the pages load
        // for.
        backend = HomeSteps.backend();
    }

    @After
    public void tearDown() {
        HomeSteps.closeAll();
    }

    @Test
    public void calendarMarksLiveDaysListsTheDaysAndUpcomingLivesByTypeAndEntersALive() throws Exception {
        Backend.Member member = member(backend);
        bought(member, "KC1003"); // VIP课: 130102 on air now, others days away
        join("KC2003"); // 公开课: three days ago and tomorrow
        // The study fragment is hosted by its route, as the app shows it, so the calendar icon and
        // its tap handler are the real ones.
        StudyFragment study = hostRoute("/study/study");
        View icon = study.requireView().findViewById(R.id.iv_calendar);
        waitUntil("the calendar icon", icon::isShown);
        // Clears earlier started intents so that nextStarted returns the one this tap starts.
        forgetStarted();
        tap(icon);
        CalendarActivity calendar = open(CalendarActivity.class, nextStarted(CalendarActivity.class));

        String day = start(130102).substring(0, 10); // today, unless run within 30 min after midnight
        String[] ymd = day.split("-");
        // The day is chosen through the activity's date callback instead of a touch on the
        // calendar view; a start of the form "yyyy-MM-dd HH:mm:ss" is split on '-' into year,
        // month and day, and the third part is the first two characters of the day field.
        calendar.onDatePicked(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        Set<String> expected = new TreeSet<>();
        // The six seeded lives of the two courses; only those whose start shares the picked day's
        // "yyyy-MM" prefix are expected as marks, kept as yyyyMMdd strings by dropping the dashes.
        for (int id : new int[]{130101, 130102, 130201, 130202, 230101, 230102}) {
            if (start(id).startsWith(day.substring(0, 7))) expected.add(start(id).substring(0, 10).replace("-", ""));
        }
        // Both sides are TreeSets, so the order is ignored and two lives on one day count as one
        // marked day.
        waitUntil("the month's live days marked", () -> marked(calendar).equals(expected));

        RecyclerView list = calendar.findViewById(R.id.recycler_view);
        // The day's lists are compared as lists, so order matters: only 130102 is current, and the
        // upcoming lives of both courses follow in the order 130201, 230102, 130202.
        waitUntil("the day's lives and upcoming lives", () -> lives(list, true).equals(Arrays.asList(130102))
                && lives(list, false).equals(Arrays.asList(130201, 230102, 130202)));
        // The 公开课 filter row is found by its index among the adapter items, so its position never
        // needs to be known in advance.
        tap(row(list, items(list).indexOf(new TabItem(CourseType.PUBLIC, false))));
        // After the filter only the upcoming live of the free course remains, while the current
        // list still shows the VIP live 130102.
        waitUntil("upcoming 公开课 lives", () -> lives(list, false).equals(Arrays.asList(230102)));
        assertEquals(Arrays.asList(130102), lives(list, true));

        // Row 1 is taken as the on-air live's row; its button must read 进入直播 before the tap.
        View live = row(list, 1);
        assertEquals("进入直播", text(live.findViewById(R.id.tv_open)));
        forgetStarted();
        tap(live.findViewById(R.id.tv_open));
        // The live room gets the play_params extra, which must carry the bought course's number
        // and the on-air live's duty id.
        PlayParams params = nextStarted(LiveActivity.class).getParcelableExtra("play_params");
        assertEquals("KC1003", params.getCourseNo());
        assertEquals(130102, params.getVideo().getDutyId());
    }

    /** The seed's start time of the live, as the backend resolved it. */
    private String start(int dutyId) {
        // Walks courses, then chapters, then livingCourseDutyVOS. It skips courses without
        // chapters and chapters whose duty list is missing or is not an array, and it returns the
        // dutyStartTime of the first duty whose id matches.
        for (JsonElement c : backend.seed.getAsJsonArray("courses")) {
            if (!c.getAsJsonObject().has("chapters")) continue;
            for (JsonElement ch : c.getAsJsonObject().getAsJsonArray("chapters")) {
                JsonElement vs = ch.getAsJsonObject().get("livingCourseDutyVOS");
                if (vs == null || !vs.isJsonArray()) continue;
                for (JsonElement v : vs.getAsJsonArray()) {
                    JsonObject o = v.getAsJsonObject();
                    if (o.get("dutyId").getAsInt() == dutyId) return o.get("dutyStartTime").getAsString();
                }
            }
        }
        // An id missing from the seed fails the test instead of returning null.
        throw new AssertionError("no live " + dutyId);
    }

    /** The days (yyyyMMdd) the month view marks. */
    @SuppressWarnings("unchecked")
    private static Set<String> marked(CalendarActivity activity) {
        // The library nests its month view inside calendar_view, so it is found by a depth-first
        // search.
        MonthView month = find(activity.findViewById(R.id.calendar_view));
        try {
            // mItems is declared on BaseView, not MonthView, so the field has to be looked up on
            // BaseView; only days that carry a scheme count as marked.
            Field items = BaseView.class.getDeclaredField("mItems");
            items.setAccessible(true);
            return ((List<Calendar>) items.get(month)).stream().filter(Calendar::hasScheme)
                    .map(Calendar::toString).collect(Collectors.toCollection(TreeSet::new));
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field becomes a test failure.
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search in child order that returns the first MonthView found, or null when the
     * subtree has none.
     */
    private static MonthView find(View view) {
        if (view instanceof MonthView) return (MonthView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MonthView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The lives listed: the chosen day's (current) or the upcoming ones. */
    private static List<Integer> lives(RecyclerView list, boolean current) {
        List<Integer> out = new ArrayList<>();
        // Only Video items count, and only those whose isCurLive matches the flag, in adapter
        // order; the filter rows and the other items are skipped.
        for (Object o : items(list)) if (o instanceof Video && ((Video) o).isCurLive() == current) out.add(((Video) o).getDutyId());
        return out;
    }
}
