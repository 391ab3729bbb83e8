package sx.study;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static sx.home.HomeSteps.open;
import static sx.home.HomeSteps.route;
import static sx.home.HomeSteps.waitUntil;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import sx.common.CourseType;
import sx.common.bean.study.StudyCourse;
import sx.home.vm.CourseViewModel;
import sx.net.bean.ResultState;
import sx.study.ui.CourseActivity;
import sx.study.vm.StudyViewModel;

/** Steps of the study tests, beside sx.home.HomeSteps (whose closeAll() undoes them). */
public final class StudySteps {

    private StudySteps() {
    }

    /** The logged-in member joins a free course through the app's own call (orders/addStudy). */
    public static void join(String courseNo) throws InterruptedException {
        CourseViewModel model = new CourseViewModel();
        model.freeCourseReceive(courseNo);
        waitUntil("joined " + courseNo, () -> model.getFreeCourseReceiveData().getValue() instanceof ResultState.Success);
    }

    /** The member holds a bought course, as after a paid order (the backend's enrolment record). */
    public static void bought(Backend.Member member, String courseNo) {
        synchronized (member.store) {
            if (!member.store.has("studyCourses")) member.store.add("studyCourses", new JsonArray());
            JsonObject e = new JsonObject();
            e.addProperty("courseNo", courseNo);
            e.addProperty("time", System.currentTimeMillis());
            member.store.getAsJsonArray("studyCourses").add(e);
        }
    }

    /** The member's course as the study tab lists it (study/course/list through the app). */
    static StudyCourse myCourse(String courseNo) throws InterruptedException {
        StudyViewModel model = new StudyViewModel();
        model.requestCourses(CourseType.ALL);
        StudyCourse[] found = new StudyCourse[1];
        waitUntil("my course " + courseNo, () -> {
            ResultState<List<StudyCourse>> state = model.getCoursesData().getValue();
            if (!(state instanceof ResultState.Success)) return false;
            for (StudyCourse c : ((ResultState.Success<List<StudyCourse>>) state).getData()) {
                if (c.getCourseNo().equals(courseNo)) found[0] = c;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the course page as a tap on its card does (/study/course with study_course). */
    public static CourseActivity openCourse(String courseNo) throws InterruptedException {
        return open(CourseActivity.class, courseIntent(courseNo));
    }

    /** The intent a tap on the course's card starts. */
    static Intent courseIntent(String courseNo) throws InterruptedException {
        StudyCourse course = myCourse(courseNo);
        Intent intent = route("/study/course", p -> p.withParcelable("study_course", course));
        assertEquals(CourseActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Like HomeSteps.waitUntil, for work that waits on real time (the app's 3 s live-state timer). */
    public static void waitReal(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(100);
        }
        if (what != null) throw new AssertionError("timed out waiting for: " + what);
    }

    /** Lets the seconds pass on both clocks. */
    static void pass(int seconds) throws InterruptedException {
        waitReal(null, seconds, () -> false);
    }
}
