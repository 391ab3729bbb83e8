/*
 * Registers handlers with the Backend for the study and live-duty routes, and most of them answer
 * by joining the seed's course objects with the calling member's store. The seed look-ups rebuild
 * their lists on every call, so finding a dutyId or a roomId means scanning every course's
 * chapters. Progress lives in per-dutyId watch records: watchEvent, watch and watchLog create or
 * update them under a lock on the member's store, and the list, count, tree and calendar handlers
 * read them back to derive percentages, live states and completion. A live's state comes from its
 * dutyStartTime and dutyEndTime, parsed in the machine's default zone and compared with the
 * current clock, falling back to the seed's liveState when either time is absent or fails to
 * parse.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the study side of the app's backend (api/StudyApi.kt under 51kdd/app/study and
 * 51kdd/app/living-course-duty): the member's courses, their
 * catalogues with the member's progress, the live calendar, course materials and the watch records the
 * players report. Courses, chapters, videos and materials come from the seed's "courses"; enrolment from
 * the member's "studyCourses"; the watch records are kept here in the member's "watchRecords" (one object
 * per dutyId) and "studyDays" (the days the member studied on).
 */
public class Study {
    static final String ENROLLED = "studyCourses";
    static final String RECORDS = "watchRecords";
    static final String DAYS = "studyDays";
    static final String TIME = "yyyy-MM-dd HH:mm:ss";
    static final String DAY = "yyyy-MM-dd";
    /** A video counts as learned from this share watched on. */
    static final double LEARNED = 95;

    private final Backend b;

    Study(Backend b) {
        this.b = b;
        b.post("51kdd/app/study/course/list", this::courseList);
        b.get("51kdd/app/study/count", this::count);
        b.post("51kdd/app/study/course/recordingtree", c -> tree(c, false));
        b.post("51kdd/app/study/course/livingtree", c -> tree(c, true));
        b.post("51kdd/app/study/living/state", this::livingState);
        b.post("51kdd/app/study/study/materials", this::materials);
        b.post("51kdd/app/study/watchEvent", c -> started(c, "events"));
        b.post("51kdd/app/study/watch", c -> started(c, "plays"));
        b.post("51kdd/app/study/watchLog", this::watchLog);
        b.post("51kdd/app/living-course-duty/calendar", this::calendar);
        b.post("51kdd/app/living-course-duty/list/current", this::currentLives);
        b.post("51kdd/app/living-course-duty/list/future", this::futureLives);
    }

    // ---- seed look-ups ----

    List<JsonObject> courses() {
        List<JsonObject> out = new ArrayList<>();
        JsonElement all = b.seed.get("courses");
        if (all != null && all.isJsonArray()) {
            for (JsonElement e : all.getAsJsonArray()) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        }
        return out;
    }

    JsonObject course(String courseNo) {
        for (JsonObject c : courses()) if (str(c, "courseNo").equals(courseNo)) return c;
        return null;
    }

    static List<JsonObject> chapters(JsonObject course) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement all = course.get("chapters");
        if (all != null && all.isJsonArray()) {
            for (JsonElement e : all.getAsJsonArray()) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The chapter's videos of one kind (lives: type 1 or 2, recorded: type 0), whichever list holds them. */
    static List<JsonObject> chapterVideos(JsonObject chapter, boolean lives) {
        List<JsonObject> out = new ArrayList<>();
        for (String key : new String[]{"recordingCourseDutyVOS", "livingCourseDutyVOS"}) {
            JsonElement list = chapter.get(key);
            if (list == null || !list.isJsonArray()) continue;
            for (JsonElement e : list.getAsJsonArray()) {
                if (e.isJsonObject() && isLive(e.getAsJsonObject()) == lives) out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static List<JsonObject> courseVideos(JsonObject course, Boolean lives) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ch : chapters(course)) {
            if (lives == null || lives) out.addAll(chapterVideos(ch, true));
            if (lives == null || !lives) out.addAll(chapterVideos(ch, false));
        }
        return out;
    }

    static boolean isLive(JsonObject video) {
        return num(video, "type") != 0;
    }

    /** {course, video} of a dutyId, or null. */
    JsonObject[] duty(int dutyId) {
        for (JsonObject c : courses()) {
            for (JsonObject v : courseVideos(c, (Boolean) null)) if (num(v, "dutyId") == dutyId) return new JsonObject[]{c, v};
        }
        return null;
    }

    /** {course, video} of the live held in a room, or null. */
    JsonObject[] room(String roomId) {
        for (JsonObject c : courses()) {
            for (JsonObject v : courseVideos(c, true)) if (str(v, "roomId").equals(roomId)) return new JsonObject[]{c, v};
        }
        return null;
    }

    /** 0 ended, 1 on air, 2 not started, from the live's times against now. */
    static int liveState(JsonObject live, long now) {
        long start = millis(str(live, "dutyStartTime")), end = millis(str(live, "dutyEndTime"));
        if (start <= 0 || end <= 0) return num(live, "liveState");
        return now < start ? 2 : now <= end ? 1 : 0;
    }

    /** 1 when the live has ended and has a replay (a file, or the seed says so). */
    static int playback(JsonObject live, long now) {
        boolean replay = !str(live, "fileUrl").isEmpty() || num(live, "playbackTranscodingState") == 1;
        return liveState(live, now) == 0 && replay ? 1 : 0;
    }

    // ---- member state ----

    static JsonArray enrolled(Backend.Member m) {
        JsonElement e = m.store.get(ENROLLED);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject enrolment(Backend.Member m, String courseNo) {
        for (JsonElement e : enrolled(m)) {
            if (e.isJsonObject() && str(e.getAsJsonObject(), "courseNo").equals(courseNo)) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject records(Backend.Member m) {
        JsonElement e = m.store.get(RECORDS);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            m.store.add(RECORDS, e);
        }
        return e.getAsJsonObject();
    }

    static JsonObject record(Backend.Member m, int dutyId) {
        JsonElement e = records(m).get(String.valueOf(dutyId));
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static void studied(Backend.Member m, long when) {
        JsonElement e = m.store.get(DAYS);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            m.store.add(DAYS, e);
        }
        String day = format(when, DAY);
        for (JsonElement d : e.getAsJsonArray()) if (d.getAsString().equals(day)) return;
        e.getAsJsonArray().add(day);
    }

    /** The enrolled course's seed object, else 403. */
    JsonObject myCourse(Backend.Member m, String courseNo) throws Backend.ApiError {
        JsonObject course = courseNo == null ? null : course(courseNo);
        if (course == null) throw new Backend.ApiError(404, "课程不存在");
        if (enrolment(m, courseNo) == null) throw new Backend.ApiError(403, "未购买该课程");
        return course;
    }

    /** Share of a video watched, 0..100: the position against the length, for lives also the time present. */
    static double percent(JsonObject video, JsonObject rec, boolean furthest) {
        if (rec == null) return 0;
        long length = num(rec, "duration") > 0 ? lng(rec, "duration") : 60000L * num(video, "length");
        long pos = lng(rec, furthest ? "furthest" : "watchSchedule");
        double p = length > 0 ? 100.0 * pos / length : 0;
        if (isLive(video)) {
            long window = millis(str(video, "dutyEndTime")) - millis(str(video, "dutyStartTime"));
            if (window > 0) p = Math.max(p, 100.0 * lng(rec, "liveMillis") / window);
        }
        return Math.min(100, Math.max(0, p));
    }

    /** The seed video as the app's Video bean, with the live state and the member's progress. */
    JsonObject video(Backend.Member m, JsonObject course, JsonObject v, long now) {
        JsonObject o = v.deepCopy();
        o.addProperty("fileUrl", b.shop.absolute(str(v, "fileUrl").isEmpty() ? null : str(v, "fileUrl")));
        o.addProperty("courseNo", str(course, "courseNo"));
        if (!o.has("courseName")) o.addProperty("courseName", str(course, "courseName"));
        if (!o.has("courseType")) o.addProperty("courseType", num(course, "courseType"));
        if (!o.has("coverUrl")) o.addProperty("coverUrl", b.shop.absolute(str(course, "coverUrl")));
        else o.addProperty("coverUrl", b.shop.absolute(str(o, "coverUrl")));
        if (isLive(v)) {
            o.addProperty("liveState", liveState(v, now));
            o.addProperty("playbackTranscodingState", playback(v, now));
            if (num(v, "livingType") == 0) o.addProperty("livingType", 1);
        }
        o.addProperty("userName", str(m.user, "userName"));
        JsonObject rec = record(m, num(v, "dutyId"));
        long length = rec != null && num(rec, "duration") > 0 ? lng(rec, "duration") : 60000L * num(v, "length");
        o.addProperty("duration", length);
        o.addProperty("watchSchedule", rec == null ? 0 : lng(rec, "watchSchedule"));
        o.addProperty("watchSchedulePercentage", (float) percent(v, rec, false));
        o.addProperty("recentlyWatch", 0);
        o.addProperty("isLast", false);
        return o;
    }

    // ---- study/course/list and study/count ----

    private Object courseList(Backend.Call call) throws Backend.ApiError {
        Backend.Member m = call.member();
        int type = call.i("courseType", 0);
        List<JsonObject> out = new ArrayList<>();
        synchronized (m.store) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : enrolled(m)) if (e.isJsonObject()) mine.add(e.getAsJsonObject());
            Collections.sort(mine, Comparator.comparingLong((JsonObject e) -> when(e.get("time"))).reversed());
            long now = System.currentTimeMillis();
            for (JsonObject e : mine) {
                JsonObject c = course(str(e, "courseNo"));
                if (c == null || (type != 0 && num(c, "courseType") != type)) continue;
                out.add(studyCourse(m, c, e, now));
            }
        }
        return page(out, call.i("current", 1), call.i("size", Integer.MAX_VALUE));
    }

    /** The course's lessons: its lives for a live course, else its recorded videos. */
    static List<JsonObject> lessons(JsonObject c) {
        boolean live = c.has("watchType") ? num(c, "watchType") == 1 : !courseVideos(c, true).isEmpty();
        List<JsonObject> list = courseVideos(c, live);
        return list.isEmpty() ? courseVideos(c, (Boolean) null) : list;
    }

    JsonObject studyCourse(Backend.Member m, JsonObject c, JsonObject enrolment, long now) {
        List<JsonObject> lessons = lessons(c);
        boolean live = c.has("watchType") ? num(c, "watchType") == 1 : !courseVideos(c, true).isEmpty();
        long start = when(enrolment.get("time"));
        if (start <= 0) start = now;
        long end = millis(str(enrolment, "serviceEnd"));
        if (end <= 0) end = millis(str(c, "serviceEnd"));
        if (end <= 0) end = start + 86400000L * (c.has("serviceDays") ? num(c, "serviceDays") : 365);
        int held = 0, ended = 0;
        double sum = 0;
        String first = null;
        for (JsonObject v : lessons) {
            if (isLive(v)) {
                int state = liveState(v, now);
                if (state != 2) held++;
                if (state == 0) ended++;
                String s = str(v, "dutyStartTime");
                if (!s.isEmpty() && (first == null || s.compareTo(first) < 0)) first = s;
            }
            sum += percent(v, record(m, num(v, "dutyId")), false);
        }
        JsonObject o = new JsonObject();
        o.addProperty("courseNo", str(c, "courseNo"));
        o.addProperty("courseName", str(c, "courseName"));
        o.addProperty("courseCoverUrl", b.shop.absolute(str(c, "coverUrl")));
        o.addProperty("courseType", num(c, "courseType"));
        o.addProperty("courseVideoType", live ? 1 : 0);
        o.addProperty("serviceStatus", enrolment.has("serviceStatus") ? num(enrolment, "serviceStatus") : now < start ? 0 : now > end ? 3 : 1);
        o.addProperty("serviceStart", format(start, TIME));
        o.addProperty("serviceEnd", format(end, TIME));
        o.addProperty("totalLesson", lessons.size());
        String startDate = str(c, "dutyStartDate");
        o.addProperty("courseStartDate", !startDate.isEmpty() ? startDate : first == null ? null : first.substring(0, Math.min(10, first.length())));
        if (live) {
            o.addProperty("courseState", held == 0 && !lessons.isEmpty() ? 0 : ended < lessons.size() ? 1 : 2);
            o.addProperty("completeLesson", held);
        } else {
            o.addProperty("courseState", 1);
            o.addProperty("completeLesson", lessons.size());
        }
        o.addProperty("watchPercent", lessons.isEmpty() ? 0f : (float) (Math.round(sum / lessons.size() * 10) / 10.0));
        o.add("lecturerNo", c.get("lecturerNo"));
        o.add("lecturerName", c.get("lecturerName"));
        o.add("lecturerIntroduction", c.get("lecturerIntroduction"));
        return o;
    }

    private Object count(Backend.Call call) throws Backend.ApiError {
        Backend.Member m = call.member();
        int completed = 0, courses = 0;
        long watched = 0;
        synchronized (m.store) {
            for (JsonElement e : enrolled(m)) {
                JsonObject c = e.isJsonObject() ? course(str(e.getAsJsonObject(), "courseNo")) : null;
                if (c == null) continue;
                courses++;
                List<JsonObject> lessons = lessons(c);
                boolean all = !lessons.isEmpty();
                for (JsonObject v : lessons) all &= percent(v, record(m, num(v, "dutyId")), true) >= LEARNED;
                if (all) completed++;
            }
            for (Map.Entry<String, JsonElement> r : records(m).entrySet()) watched += lng(r.getValue().getAsJsonObject(), "watchMillis");
            JsonElement days = m.store.get(DAYS);
            JsonObject o = new JsonObject();
            o.addProperty("totalWatchTimes", watched / 60000);
            o.addProperty("unLearnNum", courses - completed);
            o.addProperty("completedNum", completed);
            o.addProperty("learnDays", days != null && days.isJsonArray() ? days.getAsJsonArray().size() : 0);
            return o;
        }
    }

    // ---- catalogues, states, materials ----

    private Object tree(Backend.Call call, boolean lives) throws Backend.ApiError {
        Backend.Member m = call.member();
        JsonObject c = myCourse(m, call.s("courseNo"));
        long now = System.currentTimeMillis();
        List<JsonObject> out = new ArrayList<>();
        JsonObject last = null;
        long lastTime = 0;
        synchronized (m.store) {
            for (JsonObject ch : chapters(c)) {
                JsonArray list = new JsonArray();
                for (JsonObject v : chapterVideos(ch, lives)) {
                    JsonObject o = video(m, c, v, now);
                    JsonObject rec = record(m, num(v, "dutyId"));
                    if (rec != null && lng(rec, "lastTime") > lastTime) {
                        lastTime = lng(rec, "lastTime");
                        last = o;
                    }
                    list.add(o);
                }
                if (list.size() == 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("fileGroupId", num(ch, "fileGroupId"));
                o.addProperty("fileGroupName", str(ch, "fileGroupName"));
                o.add("recordingCourseDutyVOS", lives ? null : list);
                o.add("livingCourseDutyVOS", lives ? list : null);
                o.addProperty("isOpen", false);
                out.add(o);
            }
        }
        if (last != null) {
            last.addProperty("recentlyWatch", 1);
            last.addProperty("isLast", true);
        }
        return page(out, call.i("current", 1), call.i("size", Integer.MAX_VALUE));
    }

    private Object livingState(Backend.Call call) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement ids = call.body.get("dutyIds");
        long now = System.currentTimeMillis();
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject[] d = duty(id.getAsInt());
                if (d == null || !isLive(d[1])) continue;
                JsonObject o = new JsonObject();
                o.addProperty("dutyId", id.getAsInt());
                o.addProperty("liveState", liveState(d[1], now));
                o.addProperty("playbackTranscodingState", playback(d[1], now));
                out.add(o);
            }
        }
        return out;
    }

    private Object materials(Backend.Call call) throws Backend.ApiError {
        JsonObject c = myCourse(call.member(), call.s("courseNo"));
        List<JsonObject> out = new ArrayList<>();
        JsonElement all = c.get("materials");
        if (all != null && all.isJsonArray()) {
            int n = 0;
            for (JsonElement e : all.getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                JsonObject o = e.getAsJsonObject().deepCopy();
                n++;
                if (!o.has("id")) o.addProperty("id", n);
                o.addProperty("courseNo", str(c, "courseNo"));
                o.addProperty("fileUrl", b.shop.absolute(str(o, "fileUrl")));
                out.add(o);
            }
        }
        return page(out, call.i("current", 1), call.i("size", Integer.MAX_VALUE));
    }

    // ---- watch records ----

    /** The seed's {course, video} the body names, else 404. */
    private JsonObject[] watched(Backend.Call call) throws Backend.ApiError {
        String courseNo = call.s("courseNo");
        JsonObject[] d = duty(call.i("dutyId", -1));
        if (d == null || !str(d[0], "courseNo").equals(courseNo)) throw new Backend.ApiError(404, "课程或场次不存在");
        return d;
    }

    private static JsonObject newRecord(Backend.Member m, JsonObject[] d) {
        int dutyId = num(d[1], "dutyId");
        JsonObject rec = record(m, dutyId);
        if (rec == null) {
            rec = new JsonObject();
            rec.addProperty("courseNo", str(d[0], "courseNo"));
            rec.addProperty("dutyId", dutyId);
            records(m).add(String.valueOf(dutyId), rec);
        }
        return rec;
    }

    /** watchEvent and watch: the member opened (counted in "events") or began playing ("plays") a video. */
    private Object started(Backend.Call call, String counter) throws Backend.ApiError {
        Backend.Member m = call.member();
        JsonObject[] d = watched(call);
        long now = System.currentTimeMillis();
        synchronized (m.store) {
            JsonObject rec = newRecord(m, d);
            rec.addProperty("dutyType", call.i("dutyType", 0));
            rec.addProperty("type", call.i("type", 1));
            rec.addProperty(counter, num(rec, counter) + 1);
            if (!rec.has("firstTime")) rec.addProperty("firstTime", now);
            rec.addProperty("lastTime", now);
            studied(m, now);
        }
        return null;
    }

    /** watchLog: one stretch of watching, from joinTime to leaveTime, with the player's position. */
    private Object watchLog(Backend.Call call) throws Backend.ApiError {
        Backend.Member m = call.member();
        JsonObject[] d = watched(call);
        long now = System.currentTimeMillis();
        long join = millis(call.s("joinTime")), leave = millis(call.s("leaveTime"));
        if (leave <= 0) leave = now;
        if (join <= 0 || join > leave) join = leave;
        long stretch = Math.min(leave - join, 86400000L);
        int dutyType = call.i("dutyType", 0);
        synchronized (m.store) {
            JsonObject rec = newRecord(m, d);
            rec.addProperty("dutyType", dutyType);
            rec.addProperty("tryWatch", call.i("tryWatch", 0));
            rec.addProperty("logs", num(rec, "logs") + 1);
            String schedule = call.s("watchSchedule"), duration = call.s("duration");
            if (schedule != null && !schedule.isEmpty()) {
                long pos = (long) Double.parseDouble(schedule);
                rec.addProperty("watchSchedule", pos);
                rec.addProperty("furthest", Math.max(pos, lng(rec, "furthest")));
            }
            if (duration != null && !duration.isEmpty() && Double.parseDouble(duration) > 0) {
                rec.addProperty("duration", (long) Double.parseDouble(duration));
            }
            rec.addProperty("watchMillis", lng(rec, "watchMillis") + stretch);
            if (isLive(d[1]) && dutyType == 1) rec.addProperty("liveMillis", lng(rec, "liveMillis") + stretch);
            if (!rec.has("firstTime")) rec.addProperty("firstTime", join);
            rec.addProperty("lastTime", Math.max(leave, lng(rec, "lastTime")));
            studied(m, join);
            studied(m, leave);
        }
        return null;
    }

    // ---- the live calendar ----

    /** The member's lives, each with its course, sorted by start. */
    List<JsonObject> myLives(Backend.Member m, long now) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (m.store) {
            for (JsonElement e : enrolled(m)) {
                JsonObject c = e.isJsonObject() ? course(str(e.getAsJsonObject(), "courseNo")) : null;
                if (c == null) continue;
                for (JsonObject v : courseVideos(c, true)) out.add(video(m, c, v, now));
            }
        }
        Collections.sort(out, Comparator.comparing((JsonObject v) -> str(v, "dutyStartTime")));
        return out;
    }

    private Object calendar(Backend.Call call) throws Backend.ApiError {
        Backend.Member m = call.member();
        String date = call.s("date");
        String month = date != null && date.length() >= 7 ? date.substring(0, 7) : format(System.currentTimeMillis(), "yyyy-MM");
        Map<String, Integer> days = new LinkedHashMap<>();
        for (JsonObject v : myLives(m, System.currentTimeMillis())) {
            String day = str(v, "dutyStartTime");
            if (day.length() >= 10 && day.startsWith(month)) days.merge(day.substring(0, 10), 1, Integer::sum);
        }
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : days.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("date", e.getKey());
            o.addProperty("hasLiving", 1);
            out.add(o);
        }
        return out;
    }

    /** The member's lives on the body's date (today without one). */
    private Object currentLives(Backend.Call call) throws Backend.ApiError {
        Backend.Member m = call.member();
        String date = call.s("date");
        if (date == null || date.length() < 10) date = format(System.currentTimeMillis(), DAY);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : myLives(m, System.currentTimeMillis())) {
            if (str(v, "dutyStartTime").startsWith(date.substring(0, 10))) out.add(v);
        }
        return out;
    }

    /** The member's lives from tomorrow on, of the body's course type (all for none or 0), paged. */
    private Object futureLives(Backend.Call call) throws Backend.ApiError {
        Backend.Member m = call.member();
        int type = call.i("courseType", 0);
        long now = System.currentTimeMillis();
        String tomorrow = format(now + 86400000L, DAY);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : myLives(m, now)) {
            if (str(v, "dutyStartTime").compareTo(tomorrow) >= 0 && (type == 0 || num(v, "courseType") == type)) out.add(v);
        }
        return page(out, call.i("current", 1), call.i("size", Integer.MAX_VALUE));
    }

    // ---- clearing study state (member/clearCourse itself is answered by Shop: favorites and history) ----

    /**
     * Removes study state as RecordDeleteBody names it: types 1 to 3 (recorded, on demand, live) name
     * courses, which leave the member's courses with their watch records; type 4 names live rooms, whose
     * lives' watch records go.
     */
    public void clear(Backend.Member m, int type, List<String> ids) {
        synchronized (m.store) {
            JsonObject records = records(m);
            for (String key : new ArrayList<>(records.keySet())) {
                JsonObject rec = records.get(key).getAsJsonObject();
                boolean hit;
                if (type == 4) {
                    JsonObject[] d = duty(num(rec, "dutyId"));
                    hit = d != null && ids.contains(str(d[1], "roomId"));
                } else {
                    hit = ids.contains(str(rec, "courseNo"));
                }
                if (hit) records.remove(key);
            }
            if (type != 4) {
                JsonArray kept = new JsonArray();
                for (JsonElement e : enrolled(m)) {
                    if (!(e.isJsonObject() && ids.contains(str(e.getAsJsonObject(), "courseNo")))) kept.add(e);
                }
                if (m.store.has(ENROLLED)) m.store.add(ENROLLED, kept);
            }
        }
    }

    // ---- small helpers ----

    static <T> List<T> page(List<T> all, int current, int size) {
        if (size <= 0) size = Integer.MAX_VALUE;
        long from = (long) Math.max(1, current) * size - size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String name) {
        return (int) lng(o, name);
    }

    static long lng(JsonObject o, String name) {
        try {
            String s = str(o, name);
            return s.isEmpty() ? 0 : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" (or a date alone) in this machine's zone as epoch millis, 0 when absent. */
    static long millis(String s) {
        if (s == null || s.isEmpty()) return 0;
        try {
            return new SimpleDateFormat(s.length() > 10 ? TIME : DAY).parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** A time stored either as epoch millis or as a date string. */
    static long when(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return 0;
        if (e.getAsJsonPrimitive().isNumber()) return e.getAsLong();
        String s = e.getAsString();
        return s.matches("\\d+") ? Long.parseLong(s) : millis(s);
    }

    static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
