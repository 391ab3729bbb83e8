/*
 * Serves the shop routes by registering handlers on the Backend under the "51kdd/app/" prefix,
 * each wrapped so it runs while holding this object's lock. The constructor runs in a fixed order:
 * it first rewrites the relative times in the seed, then stamps a liveState on every live lesson,
 * and only then builds ShopTrade and registers its routes. Course and lesson answers are built
 * from deep copies of seed entries, never the entries themselves. These copies are enriched with
 * learner counts summed over all members, flash-sale prices, coupons and the member's marks, and
 * their file addresses are then made absolute on the file host. Favorites, browsing history and
 * enrolments are kept as arrays in each member's store, and lists are cut into pages by size and
 * current page.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the shop side of the app's backend server: the catalogue (categories, courses and their
 * chapters, home page entries, search ranking, flash sales), favorites and browsing history, and through
 * {@link ShopTrade} coupons, orders and payment. Works on the seed data (stubs/backend/seed.json) and on
 * each member's store.
 *
 * Seed conventions, settled here when the server starts: a time written relative to the start, "now",
 * "now-30m", "now+1d2h" or "today 19:00:00", "today+1d 19:00:00", is replaced in b.seed by its
 * "yyyy-MM-dd HH:mm:ss" value (under a "timeStamp" key by epoch milliseconds). File and picture addresses
 * (fileUrl, coverUrl, thumbnailAddress, icon, qrCodeUrl, ...) are stored relative ("files/x.mp4") and
 * answered as addresses on the file host (FileHost).
 */
public class Shop {
    static final String P = "51kdd/app/";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] COURSE_FIELDS = {"activityId", "courseNo", "courseName", "coverUrl", "watchType", "courseType",
            "sellingType", "showSellingPriceType", "sellingPrice", "scribePrice", "studyNum", "showStudyNum", "dutyStartDate",
            "couponList", "isActivityCourse", "activityName", "activityStartTime", "activityEndTime", "remainLimitNum",
            "totalLimitNum", "showRemainNum", "lecturerNo", "lecturerName", "lecturerIntroduction", "content", "isCollected",
            "isBuy", "courseGuide", "isSelected"};
    static final String[] VIDEO_FIELDS = {"dutyId", "dutyName", "dutyStartTime", "dutyEndTime", "fileName", "fileUrl", "type",
            "livingType", "liveState", "liveSellType", "playbackTranscodingState", "roomId", "sessionId", "token", "sign",
            "domain", "tryLength", "length", "duration", "watchSchedule", "watchSchedulePercentage", "recentlyWatch", "isLast",
            "isCurLive", "courseNo", "courseName", "courseType", "coverUrl", "userName"};
    static final String[] CLASSIFY_FIELDS = {"id", "groupId", "parentId", "groupName", "level", "sort"};
    static final String[] URL_KEYS = {"fileUrl", "coverUrl", "thumbnailAddress", "icon", "qrCodeUrl", "upgradeFilePath", "dialogPicture", "externalLink"};

    final Backend b;
    final ShopTrade trade;

    public Shop(Backend b) {
        this.b = b;
        resolveTimes(b.seed, null);
        for (JsonObject c : courses()) {
            for (JsonElement ch : arr(c, "chapters")) {
                for (JsonElement v : arr(ch.getAsJsonObject(), "livingCourseDutyVOS")) {
                    JsonObject video = v.getAsJsonObject();
                    video.addProperty("liveState", liveState(video));
                }
            }
        }
        trade = new ShopTrade(this);

        get("course/groupList", c -> groupList());
        get("index/recommend", c -> homeTabs());
        post("course/courseList", this::courseList);
        post("course/detail", c -> courseView(course(c.s("courseNo")), optMember(c)));
        post("course/recordingtree", c -> tree(c, false));
        post("course/livingtree", c -> tree(c, true));
        post("course/recommend", this::recommend);
        get("course/searchRank", c -> searchRank());
        get("index/navigation", c -> urls(seedArr("navigation")));
        get("index/thumbnail", c -> urls(seedArr("banners")));
        get("index/preview", this::preview);
        get("index/getAppVersion", c -> urls(b.seed.get("appVersion")));
        get("activity/list", c -> activityList(optMember(c)));
        post("member/getConsultantUid", c -> str(b.seed, "consultantUid"));
        post("member/collect", this::collect);
        post("member/collectList", c -> memberCourses(c, "favorites"));
        post("member/browseHistory", c -> memberCourses(c, "history"));
        post("member/clearCourse", this::clearCourse);
        post("study/browseCourse", this::browse);
        trade.routes();
    }

    /** Test hook: the payment provider stand-in answers "paid" for this order (order number or pay number). */
    public void providerPaid(String orderNo) {
        trade.providerPaid(orderNo);
    }

    // ---- routes: every handler runs under this object's lock ----

    void get(String path, Backend.Handler h) {
        b.get(P + path, locked(h));
    }

    void post(String path, Backend.Handler h) {
        b.post(P + path, locked(h));
    }

    private Backend.Handler locked(Backend.Handler h) {
        return call -> {
            synchronized (this) {
                return h.handle(call);
            }
        };
    }

    // ---- catalogue ----

    private JsonArray groupList() {
        JsonArray out = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("id", 0);
        all.addProperty("groupId", 0);
        all.addProperty("parentId", 0);
        all.addProperty("groupName", "全部");
        all.addProperty("level", 0);
        all.addProperty("sort", 0);
        all.add("childList", JsonNull.INSTANCE);
        out.add(all);
        for (JsonElement e : seedArr("categories")) out.add(classify(e.getAsJsonObject()));
        return out;
    }

    private JsonArray homeTabs() {
        JsonArray out = new JsonArray();
        for (JsonElement e : seedArr("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.has("recommend") || c.get("recommend").getAsBoolean()) out.add(classify(c));
        }
        return out;
    }

    private JsonObject classify(JsonObject c) {
        JsonObject o = pick(c, CLASSIFY_FIELDS);
        JsonArray kids = arr(c, "childList");
        if (kids.size() == 0) {
            o.add("childList", JsonNull.INSTANCE);
        } else {
            JsonArray list = new JsonArray();
            for (JsonElement k : kids) list.add(classify(k.getAsJsonObject()));
            o.add("childList", list);
        }
        return o;
    }

    /** The category ids a course belongs to: its own and every ancestor's. */
    List<Integer> groupsOf(JsonObject course) {
        List<Integer> out = new ArrayList<>();
        int g = num(course, "groupId", -1);
        findPath(seedArr("categories"), g, new ArrayList<Integer>(), out);
        if (out.isEmpty()) out.add(g);
        return out;
    }

    private boolean findPath(JsonArray nodes, int id, List<Integer> path, List<Integer> out) {
        for (JsonElement e : nodes) {
            JsonObject n = e.getAsJsonObject();
            List<Integer> p = new ArrayList<>(path);
            p.add(num(n, "id", -1));
            if (num(n, "id", -1) == id || num(n, "groupId", -1) == id) {
                out.addAll(p);
                return true;
            }
            if (findPath(arr(n, "childList"), id, p, out)) return true;
        }
        return false;
    }

    private Object courseList(Backend.Call c) throws Backend.ApiError {
        Backend.Member m = optMember(c);
        JsonObject q = c.body;
        int group = c.i("groupId", 0);
        int type = c.i("courseType", 0);
        String key = c.s("searchKey") != null ? c.s("searchKey") : c.s("title");
        List<String> nos = strings(q.get("courseNoList"));
        List<String> labels = strings(q.has("labelIdList") ? q.get("labelIdList") : q.get("labelId"));
        String couponNo = c.s("couponNo");
        JsonObject coupon = couponNo == null || couponNo.isEmpty() ? null : trade.coupon(couponNo);
        if (couponNo != null && !couponNo.isEmpty() && coupon == null) throw new Backend.ApiError(404, "优惠券不存在");
        if (key != null) key = key.trim();
        if (key != null && !key.isEmpty()) countSearch(key);

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject course : courses()) {
            if (group != 0 && !groupsOf(course).contains(group)) continue;
            if (type != 0 && num(course, "courseType", 0) != type) continue;
            if (key != null && !key.isEmpty() && !matches(course, key)) continue;
            if (!nos.isEmpty() && !nos.contains(str(course, "courseNo"))) continue;
            if (!labels.isEmpty() && Collections.disjoint(labels, strings(course.get("labelIds")))) continue;
            if (coupon != null && !trade.applies(coupon, course)) continue;
            found.add(course);
        }
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject course : found) views.add(courseView(course, m));
        Integer order = q.has("order") && !q.get("order").isJsonNull() ? c.i("order", 0) : null;
        sort(views, found, order);
        return page(views, c.i("size", 10), c.i("current", c.i("currPage", 1)));
    }

    /**
     * The sort orders of the list screen: none or 1 the catalogue's own order, 2 by sales (learners), 3 price
     * low to high, 4 high to low, 5 oldest first, 6 newest first.
     */
    private void sort(List<JsonObject> views, List<JsonObject> seeds, Integer order) {
        final java.util.Map<String, JsonObject> seedOf = new java.util.HashMap<>();
        for (JsonObject s : seeds) seedOf.put(str(s, "courseNo"), s);
        Comparator<JsonObject> bySort = Comparator.comparingInt(v -> num(seedOf.get(str(v, "courseNo")), "sort", 0));
        Comparator<JsonObject> cmp;
        int o = order == null ? 0 : order;
        switch (o) {
            case 2: cmp = Comparator.<JsonObject>comparingInt(v -> num(v, "studyNum", 0)).reversed(); break;
            case 3: cmp = Comparator.comparingDouble(v -> dbl(v, "sellingPrice")); break;
            case 4: cmp = Comparator.<JsonObject>comparingDouble(v -> dbl(v, "sellingPrice")).reversed(); break;
            case 5: cmp = Comparator.comparing(v -> str(seedOf.get(str(v, "courseNo")), "createTime")); break;
            case 6: cmp = Comparator.<JsonObject, String>comparing(v -> str(seedOf.get(str(v, "courseNo")), "createTime")).reversed(); break;
            default: cmp = bySort;
        }
        Collections.sort(views, cmp.thenComparing(bySort));
    }

    private boolean matches(JsonObject course, String key) {
        String k = key.toLowerCase();
        for (String f : new String[]{"courseName", "lecturerName", "courseNo"}) {
            String v = str(course, f);
            if (v != null && v.toLowerCase().contains(k)) return true;
        }
        return false;
    }

    private void countSearch(String key) {
        JsonArray ranks = seedArr("searchRank");
        int max = 0;
        for (JsonElement e : ranks) {
            JsonObject r = e.getAsJsonObject();
            max = Math.max(max, num(r, "id", 0));
            if (key.equalsIgnoreCase(str(r, "keyword"))) {
                r.addProperty("searchNum", num(r, "searchNum", 0) + 1);
                return;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", max + 1);
        r.addProperty("keyword", key);
        r.addProperty("searchNum", 1);
        ranks.add(r);
    }

    private JsonArray searchRank() {
        List<JsonObject> list = objects(seedArr("searchRank"));
        Collections.sort(list, Comparator.<JsonObject>comparingInt(r -> num(r, "searchNum", 0)).reversed());
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < 10; i++) out.add(list.get(i).deepCopy());
        return out;
    }

    private Object recommend(Backend.Call c) throws Backend.ApiError {
        JsonObject self = course(c.s("courseNo"));
        final List<Integer> groups = groupsOf(self);
        final List<String> labels = strings(self.get("labelIds"));
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject course : courses()) if (course != self) others.add(course);
        // closest first: same sub-category, same parent category, shared labels, then the rest
        Collections.sort(others, Comparator.<JsonObject>comparingInt(o -> {
            List<Integer> g = groupsOf(o);
            int score = 0;
            if (!g.isEmpty() && !groups.isEmpty() && g.get(g.size() - 1).equals(groups.get(groups.size() - 1))) score += 100;
            if (!g.isEmpty() && !groups.isEmpty() && g.get(0).equals(groups.get(0))) score += 10;
            List<String> l = strings(o.get("labelIds"));
            l.retainAll(labels);
            return -(score + l.size());
        }).thenComparingInt(o -> num(o, "sort", 0)));
        Backend.Member m = optMember(c);
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject o : others) views.add(courseView(o, m));
        return page(views, c.i("size", 10), c.i("current", 1));
    }

    /** The chapters of a course for one who has not bought it: lessons play only where a trial is allowed. */
    private Object tree(Backend.Call c, boolean living) throws Backend.ApiError {
        JsonObject course = course(c.s("courseNo"));
        String key = living ? "livingCourseDutyVOS" : "recordingCourseDutyVOS";
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(course, "chapters")) {
            JsonObject ch = e.getAsJsonObject();
            JsonArray videos = new JsonArray();
            for (JsonElement v : arr(ch, key)) videos.add(videoView(v.getAsJsonObject(), course, false));
            if (videos.size() == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("fileGroupId", num(ch, "fileGroupId", 0));
            o.addProperty("fileGroupName", str(ch, "fileGroupName"));
            o.add("recordingCourseDutyVOS", living ? JsonNull.INSTANCE : videos);
            o.add("livingCourseDutyVOS", living ? videos : JsonNull.INSTANCE);
            o.addProperty("isOpen", false);
            out.add(o);
        }
        return page(out, c.i("size", Integer.MAX_VALUE), c.i("current", 1));
    }

    /** One lesson as the Video bean; without rights only a trial lesson keeps its address, a live keeps no credentials. */
    JsonObject videoView(JsonObject v, JsonObject course, boolean rights) {
        JsonObject o = pick(v, VIDEO_FIELDS);
        boolean live = num(v, "type", 0) != 0;
        if (live) o.addProperty("liveState", liveState(v));
        if (!rights) {
            if (!live && num(v, "tryLength", 0) <= 0) o.add("fileUrl", JsonNull.INSTANCE);
            if (live) {
                o.add("token", JsonNull.INSTANCE);
                o.add("sign", JsonNull.INSTANCE);
                o.add("fileUrl", JsonNull.INSTANCE);
            }
        }
        o.addProperty("courseNo", str(course, "courseNo"));
        o.addProperty("courseName", str(course, "courseName"));
        o.addProperty("courseType", num(course, "courseType", 0));
        o.addProperty("coverUrl", str(course, "coverUrl"));
        return urls(o).getAsJsonObject();
    }

    /** 2 not started, 1 on air, 0 over, from the lesson's duty window. */
    static int liveState(JsonObject v) {
        LocalDateTime start = time(str(v, "dutyStartTime"));
        LocalDateTime end = time(str(v, "dutyEndTime"));
        LocalDateTime now = LocalDateTime.now();
        if (start != null && now.isBefore(start)) return 2;
        if (end == null || !now.isAfter(end)) return 1;
        return 0;
    }

    /** A course as the GoodsCourse bean, with the member's marks, its flash sale and its coupons. */
    JsonObject courseView(JsonObject course, Backend.Member m) {
        JsonObject o = pick(course, COURSE_FIELDS);
        String no = str(course, "courseNo");
        o.addProperty("studyNum", num(course, "studyNum", 0) + enrolledCount(no));
        o.addProperty("dutyStartDate", num(course, "watchType", 0) == 1 ? nextLiveDate(course) : null);
        o.addProperty("sellingPrice", round(dbl(course, "sellingPrice")));
        o.addProperty("scribePrice", round(dbl(course, "scribePrice")));
        JsonObject[] sale = sale(no);
        if (sale == null) {
            o.add("activityId", JsonNull.INSTANCE);
            o.addProperty("isActivityCourse", 0);
            o.add("activityName", JsonNull.INSTANCE);
            o.add("activityStartTime", JsonNull.INSTANCE);
            o.add("activityEndTime", JsonNull.INSTANCE);
            o.addProperty("remainLimitNum", 0);
            o.addProperty("totalLimitNum", 0);
            o.addProperty("showRemainNum", 0);
        } else {
            applySale(o, course, sale[0], sale[1], ongoing(sale[0]));
        }
        o.add("couponList", trade.couponsFor(course, m));
        o.addProperty("isCollected", m != null && indexOf(list(m, "favorites"), no) >= 0 ? 1 : 0);
        o.addProperty("isBuy", enrolled(m, no) ? 1 : 0);
        o.addProperty("isSelected", false);
        for (String f : new String[]{"watchType", "courseType", "sellingType", "showSellingPriceType", "showStudyNum"}) {
            if (!o.has(f)) o.addProperty(f, 0);
        }
        return urls(o).getAsJsonObject();
    }

    private void applySale(JsonObject o, JsonObject course, JsonObject event, JsonObject entry, boolean priced) {
        o.addProperty("activityId", num(event, "activityId", 0));
        o.addProperty("isActivityCourse", 1);
        o.addProperty("activityName", str(event, "activityName"));
        o.addProperty("activityStartTime", str(event, "activityStartTime"));
        o.addProperty("activityEndTime", str(event, "activityEndTime"));
        o.addProperty("remainLimitNum", num(entry, "remainLimitNum", 0));
        o.addProperty("totalLimitNum", num(entry, "totalLimitNum", 0));
        o.addProperty("showRemainNum", num(entry, "showRemainNum", 0));
        if (priced) {
            o.addProperty("sellingPrice", round(dbl(entry, "activityPrice")));
            o.addProperty("scribePrice", round(Math.max(dbl(course, "sellingPrice"), dbl(course, "scribePrice"))));
            o.addProperty("showSellingPriceType", 1);
        }
    }

    /** The flash sale a course takes part in that has not ended: the running one, else the next; [event, entry]. */
    JsonObject[] sale(String courseNo) {
        JsonObject[] best = null;
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement e : seedArr("activities")) {
            JsonObject ev = e.getAsJsonObject();
            LocalDateTime end = time(str(ev, "activityEndTime"));
            if (end != null && end.isBefore(now)) continue;
            for (JsonElement ce : arr(ev, "courseList")) {
                JsonObject entry = ce.getAsJsonObject();
                if (!courseNo.equals(str(entry, "courseNo"))) continue;
                if (best == null || (ongoing(ev) && !ongoing(best[0]))
                        || (ongoing(ev) == ongoing(best[0]) && str(ev, "activityStartTime").compareTo(str(best[0], "activityStartTime")) < 0)) {
                    best = new JsonObject[]{ev, entry};
                }
            }
        }
        return best;
    }

    static boolean ongoing(JsonObject event) {
        return within(event, "activityStartTime", "activityEndTime");
    }

    /** Whether now lies between the two times the object holds; a missing time leaves that side open. */
    static boolean within(JsonObject o, String startKey, String endKey) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime start = time(str(o, startKey));
        LocalDateTime end = time(str(o, endKey));
        return (start == null || !now.isBefore(start)) && (end == null || !now.isAfter(end));
    }

    /** What the course costs now: the flash-sale price while its sale runs and places remain, else its price. */
    double price(JsonObject course) {
        JsonObject[] s = sale(str(course, "courseNo"));
        if (s != null && ongoing(s[0]) && num(s[1], "remainLimitNum", 0) > 0) return round(dbl(s[1], "activityPrice"));
        return round(dbl(course, "sellingPrice"));
    }

    private String nextLiveDate(JsonObject course) {
        String first = null;
        String next = null;
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement ch : arr(course, "chapters")) {
            for (JsonElement v : arr(ch.getAsJsonObject(), "livingCourseDutyVOS")) {
                String s = str(v.getAsJsonObject(), "dutyStartTime");
                LocalDateTime end = time(str(v.getAsJsonObject(), "dutyEndTime"));
                if (s == null) continue;
                if (first == null || s.compareTo(first) < 0) first = s;
                if ((end == null || !end.isBefore(now)) && (next == null || s.compareTo(next) < 0)) next = s;
            }
        }
        String s = next != null ? next : first;
        return s == null ? null : s.substring(0, Math.min(10, s.length()));
    }

    private JsonArray activityList(Backend.Member m) {
        Map<Long, JsonArray> days = new java.util.TreeMap<>();
        LocalDate today = LocalDate.now();
        List<JsonObject> events = objects(seedArr("activities"));
        Collections.sort(events, Comparator.comparing(e -> str(e, "activityStartTime")));
        for (JsonObject ev : events) {
            LocalDateTime start = time(str(ev, "activityStartTime"));
            LocalDateTime end = time(str(ev, "activityEndTime"));
            if (start == null || (end != null && end.isBefore(LocalDateTime.now()))) continue;
            long day = Math.max(0, ChronoUnit.DAYS.between(today, start.toLocalDate())) + 1;
            JsonArray list = days.computeIfAbsent(day, k -> new JsonArray());
            for (JsonElement ce : arr(ev, "courseList")) {
                JsonObject entry = ce.getAsJsonObject();
                JsonObject course = find(str(entry, "courseNo"));
                if (course == null) continue;
                JsonObject view = courseView(course, m);
                applySale(view, course, ev, entry, true);
                list.add(view);
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Long, JsonArray> e : days.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("dayNum", e.getKey());
            d.add("courseList", e.getValue());
            d.addProperty("isSelected", false);
            d.addProperty("isEmpty", false);
            out.add(d);
        }
        return out;
    }

    private JsonArray preview(Backend.Call c) {
        Backend.Member m = optMember(c);
        JsonArray out = new JsonArray();
        for (JsonElement e : seedArr("previews")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("name", str(p, "name"));
            o.addProperty("linkType", num(p, "linkType", 0));
            o.addProperty("linkApppage", num(p, "linkApppage", 0));
            o.add("labelIdList", p.has("labelIdList") ? p.get("labelIdList").deepCopy() : JsonNull.INSTANCE);
            o.add("courseList", JsonNull.INSTANCE);
            o.add("couponList", JsonNull.INSTANCE);
            o.add("activityList", JsonNull.INSTANCE);
            if (num(p, "linkType", 0) == 1 && num(p, "linkApppage", 0) == 4) {
                o.add("couponList", trade.couponsFor(null, m));
            } else if (num(p, "linkType", 0) == 1 && num(p, "linkApppage", 0) == 5) {
                o.add("activityList", activityList(m));
            } else {
                List<String> labels = strings(p.get("labelIdList"));
                JsonArray list = new JsonArray();
                for (JsonObject course : courses()) {
                    if (list.size() >= 4) break;
                    if (labels.isEmpty() || !Collections.disjoint(labels, strings(course.get("labelIds")))) list.add(courseView(course, m));
                }
                o.add("courseList", list);
            }
            out.add(o);
        }
        return out;
    }

    // ---- favorites and browsing history (member.store "favorites", "history": [{courseNo, time, ...}]) ----

    private Object collect(Backend.Call c) throws Backend.ApiError {
        Backend.Member m = c.member();
        JsonObject course = course(c.s("courseNo"));
        int type = c.i("type", 1);
        JsonArray favs = list(m, "favorites");
        int at = indexOf(favs, str(course, "courseNo"));
        if (type == 1 && at < 0) {
            JsonObject f = new JsonObject();
            f.addProperty("courseNo", str(course, "courseNo"));
            f.addProperty("time", now());
            favs.add(f);
        } else if (type != 1 && at >= 0) {
            favs.remove(at);
        }
        return type == 1 ? 1 : 0;
    }

    private Object browse(Backend.Call c) throws Backend.ApiError {
        Backend.Member m = c.member();
        JsonObject course = course(c.s("courseNo"));
        JsonArray history = list(m, "history");
        int at = indexOf(history, str(course, "courseNo"));
        int times = Math.max(0, c.i("times", 0));
        if (at >= 0) times += num(history.remove(at).getAsJsonObject(), "times", 0);
        JsonObject h = new JsonObject();
        h.addProperty("courseNo", str(course, "courseNo"));
        h.addProperty("time", now());
        h.addProperty("times", times);
        history.add(h);
        while (history.size() > 100) history.remove(0);
        return null;
    }

    /** A member's favorites or history, newest first, as courses. */
    private Object memberCourses(Backend.Call c, String kind) throws Backend.ApiError {
        Backend.Member m = c.member();
        JsonArray entries = list(m, kind);
        List<JsonObject> views = new ArrayList<>();
        for (int i = entries.size() - 1; i >= 0; i--) {
            JsonObject course = find(str(entries.get(i).getAsJsonObject(), "courseNo"));
            if (course != null) views.add(courseView(course, m));
        }
        return page(views, c.i("size", 10), c.i("current", c.i("currPage", 1)));
    }

    /** Removes the named courses from the favorites (type 1) or the browsing history (type 2); none named clears all. */
    private Object clearCourse(Backend.Call c) throws Backend.ApiError {
        Backend.Member m = c.member();
        int type = c.i("type", 0);
        String kind = type == 1 ? "favorites" : type == 2 ? "history" : null;
        if (kind == null) throw new Backend.ApiError(400, "不支持的删除类型");
        List<String> nos = strings(c.body.get("courseNos"));
        JsonArray entries = list(m, kind);
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (nos.isEmpty() || nos.contains(str(entries.get(i).getAsJsonObject(), "courseNo"))) entries.remove(i);
        }
        return null;
    }

    // ---- enrolment (member.store "studyCourses": [{courseNo, time}], shared with the study part) ----

    boolean enrolled(Backend.Member m, String courseNo) {
        return m != null && indexOf(list(m, "studyCourses"), courseNo) >= 0;
    }

    void enrol(Backend.Member m, String courseNo) {
        synchronized (m.store) {
            JsonArray list = list(m, "studyCourses");
            if (indexOf(list, courseNo) >= 0) return;
            JsonObject e = new JsonObject();
            e.addProperty("courseNo", courseNo);
            e.addProperty("time", now());
            list.add(e);
        }
    }

    private int enrolledCount(String courseNo) {
        int n = 0;
        for (Backend.Member m : b.membersByPhone.values()) {
            if (m.store.has("studyCourses") && indexOf(m.store.getAsJsonArray("studyCourses"), courseNo) >= 0) n++;
        }
        return n;
    }

    // ---- seed and store access ----

    List<JsonObject> courses() {
        return objects(seedArr("courses"));
    }

    JsonObject find(String courseNo) {
        if (courseNo == null) return null;
        for (JsonObject c : courses()) if (courseNo.equals(str(c, "courseNo"))) return c;
        return null;
    }

    JsonObject course(String courseNo) throws Backend.ApiError {
        if (courseNo == null || courseNo.isEmpty()) throw new Backend.ApiError(400, "缺少课程编号");
        JsonObject c = find(courseNo);
        if (c == null) throw new Backend.ApiError(404, "课程不存在");
        return c;
    }

    Backend.Member optMember(Backend.Call c) {
        return c.token == null ? null : b.membersByToken.get(c.token);
    }

    JsonArray seedArr(String key) {
        JsonElement e = b.seed.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            b.seed.add(key, e);
        }
        return e.getAsJsonArray();
    }

    static JsonArray list(Backend.Member m, String kind) {
        JsonElement e = m.store.get(kind);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            m.store.add(kind, e);
        }
        return e.getAsJsonArray();
    }

    static int indexOf(JsonArray entries, String courseNo) {
        for (int i = 0; i < entries.size(); i++) {
            JsonElement e = entries.get(i);
            if (e.isJsonObject() && courseNo != null && courseNo.equals(str(e.getAsJsonObject(), "courseNo"))) return i;
        }
        return -1;
    }

    // ---- small helpers ----

    static JsonArray page(List<? extends JsonElement> all, int size, int current) {
        JsonArray out = new JsonArray();
        if (size <= 0) size = 10;
        if (current <= 0) current = 1;
        long from = (long) (current - 1) * size;
        for (long i = from; i < all.size() && i < from + size; i++) out.add(all.get((int) i));
        return out;
    }

    static JsonObject pick(JsonObject src, String[] fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) if (src.has(f)) o.add(f, src.get(f).deepCopy());
        return o;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonNull()) continue;
                String s = x.getAsString();
                if (s.matches("-?\\d+\\.0+")) s = s.substring(0, s.indexOf('.'));
                out.add(s);
            }
        }
        return out;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key, int otherwise) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return otherwise;
        try {
            return (int) e.getAsDouble();
        } catch (RuntimeException x) {
            return otherwise;
        }
    }

    static double dbl(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsDouble();
        } catch (RuntimeException x) {
            return 0;
        }
    }

    static double round(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static LocalDateTime time(String s) {
        if (s == null || s.isEmpty()) return null;
        try {
            return LocalDateTime.parse(s, TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A copy with relative file addresses made absolute on the file host. */
    JsonElement urls(JsonElement e) {
        JsonElement copy = e == null ? JsonNull.INSTANCE : e.deepCopy();
        fill(copy);
        return copy;
    }

    private void fill(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) fill(x);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> f : o.entrySet()) {
                JsonElement v = f.getValue();
                if (v.isJsonPrimitive() && java.util.Arrays.asList(URL_KEYS).contains(f.getKey())) {
                    f.setValue(new JsonPrimitive(absolute(v.getAsString())));
                } else {
                    fill(v);
                }
            }
        }
    }

    public String absolute(String name) {
        if (name == null || name.isEmpty() || name.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) return name;
        return b.files.url(name.replaceFirst("^/+", ""));
    }

    private static final Pattern NOW = Pattern.compile("now((?:[+-]\\d+[dhm])*)");
    private static final Pattern OFFSET = Pattern.compile("([+-]\\d+)([dhm])");
    private static final Pattern TODAY = Pattern.compile("today(?:([+-]\\d+)d)? (\\d{2}:\\d{2}:\\d{2})");

    /** Replaces the seed's relative times by absolute ones (see the class comment). */
    static void resolveTimes(JsonElement e, String key) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement v = a.get(i);
                LocalDateTime t = v.isJsonPrimitive() ? relative(v.getAsString()) : null;
                if (t != null) a.set(i, new JsonPrimitive(t.format(TIME)));
                else resolveTimes(v, key);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                JsonElement v = f.getValue();
                LocalDateTime t = v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() ? relative(v.getAsString()) : null;
                if (t == null) {
                    resolveTimes(v, f.getKey());
                } else if ("timeStamp".equals(f.getKey())) {
                    f.setValue(new JsonPrimitive(t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
                } else {
                    f.setValue(new JsonPrimitive(t.format(TIME)));
                }
            }
        }
    }

    static LocalDateTime relative(String s) {
        Matcher m = NOW.matcher(s);
        if (m.matches()) {
            LocalDateTime t = LocalDateTime.now().withNano(0);
            Matcher o = OFFSET.matcher(m.group(1));
            while (o.find()) {
                long n = Long.parseLong(o.group(1));
                t = o.group(2).equals("d") ? t.plusDays(n) : o.group(2).equals("h") ? t.plusHours(n) : t.plusMinutes(n);
            }
            return t;
        }
        m = TODAY.matcher(s);
        if (m.matches()) {
            LocalDate d = LocalDate.now().plusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1)));
            return LocalDateTime.of(d, LocalTime.parse(m.group(2)));
        }
        return null;
    }
}
