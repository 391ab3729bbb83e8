/*
 * Registers the home group's screens with the router. loadInto fills the shared route atlas, keyed
 * by path, with one RouteMeta per destination, telling the router whether to start an activity or
 * create a fragment and which named extras each takes. The router calls it when a "/home/..." path
 * is first requested, so these entries exist only from that point on. Each put repeats its path
 * inside the metadata with the group "home", and every entry passes -1 and Integer.MIN_VALUE as
 * its last two arguments.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

import sx.home.ui.DisplayCoursesFragment;
import sx.home.ui.DisplayFragment;
import sx.home.ui.HomeFragment;
import sx.home.ui.classify.ClassifyFragment;
import sx.home.ui.classify.SubclassActivity;
import sx.home.ui.classify.SubclassFragment;
import sx.home.ui.coupon.CouponActivity;
import sx.home.ui.coupon.CouponDetailActivity;
import sx.home.ui.coupon.CouponFragment;
import sx.home.ui.coupon.CouponReceiveActivity;
import sx.home.ui.course.CourseDetailActivity;
import sx.home.ui.course.CoursesActivity;
import sx.home.ui.course.FavoriteFragment;
import sx.home.ui.course.HistoryFragment;
import sx.home.ui.search.SearchActivity;
import sx.home.ui.search.SearchCourseFragment;
import sx.home.ui.search.SearchRankFragment;
import sx.home.ui.snapUp.SnapUpActivity;
import sx.home.ui.snapUp.SnapUpCalendarActivity;

public class ARouter$$Group$$home implements IRouteGroup {
  /**
   * Map.put replaces any entry already stored under the same path, so each path here must stay
   * unique across the whole atlas. If another group registered the same key, whichever loadInto
   * ran last would decide where that path leads.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Navigating to a fragment route returns a new instance of the class rather than launching a
    // screen. A null parameter map means the route declares no extras, so nothing is
    // type-converted for it.
    atlas.put("/home/classify", RouteMeta.build(RouteType.FRAGMENT, ClassifyFragment.class, "/home/classify", "home", null, -1, Integer.MIN_VALUE));
    atlas.put("/home/coupon", RouteMeta.build(RouteType.ACTIVITY, CouponActivity.class, "/home/coupon", "home", null, -1, Integer.MIN_VALUE));
    // The parameter map lists each extra by name with an integer type code. When a route is opened
    // from a URI, the router uses these codes to convert the query strings, so a name here must
    // match the key the destination reads.
    atlas.put("/home/coupon_detail", RouteMeta.build(RouteType.ACTIVITY, CouponDetailActivity.class, "/home/coupon_detail", "home", new HashMap<String, Integer>() {{put("coupon", 10); }}, -1, Integer.MIN_VALUE));
    atlas.put("/home/coupon_receive", RouteMeta.build(RouteType.ACTIVITY, CouponReceiveActivity.class, "/home/coupon_receive", "home", new HashMap<String, Integer>() {{put("course_no", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/home/course_detail", RouteMeta.build(RouteType.ACTIVITY, CourseDetailActivity.class, "/home/course_detail", "home", new HashMap<String, Integer>() {{put("course_no", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/home/courses", RouteMeta.build(RouteType.ACTIVITY, CoursesActivity.class, "/home/courses", "home", new HashMap<String, Integer>() {{put("params", 10); }}, -1, Integer.MIN_VALUE));
    atlas.put("/home/display", RouteMeta.build(RouteType.FRAGMENT, DisplayFragment.class, "/home/display", "home", null, -1, Integer.MIN_VALUE));
    atlas.put("/home/display_courses", RouteMeta.build(RouteType.FRAGMENT, DisplayCoursesFragment.class, "/home/display_courses", "home", new HashMap<String, Integer>() {{put("classify", 10); }}, -1, Integer.MIN_VALUE));
    atlas.put("/home/favorite_courses", RouteMeta.build(RouteType.FRAGMENT, FavoriteFragment.class, "/home/favorite_courses", "home", null, -1, Integer.MIN_VALUE));
    atlas.put("/home/fragment_coupon", RouteMeta.build(RouteType.FRAGMENT, CouponFragment.class, "/home/fragment_coupon", "home", new HashMap<String, Integer>() {{put("coupon_state", 9); }}, -1, Integer.MIN_VALUE));
    // Two extras are declared here, each with its own type code. Adding a name only adds a map
    // entry, and the order of the puts does not matter.
    atlas.put("/home/fragment_subclass", RouteMeta.build(RouteType.FRAGMENT, SubclassFragment.class, "/home/fragment_subclass", "home", new HashMap<String, Integer>() {{put("classify", 10); put("course_type", 9); }}, -1, Integer.MIN_VALUE));
    atlas.put("/home/history_courses", RouteMeta.build(RouteType.FRAGMENT, HistoryFragment.class, "/home/history_courses", "home", null, -1, Integer.MIN_VALUE));
    atlas.put("/home/home", RouteMeta.build(RouteType.FRAGMENT, HomeFragment.class, "/home/home", "home", null, -1, Integer.MIN_VALUE));
    atlas.put("/home/search", RouteMeta.build(RouteType.ACTIVITY, SearchActivity.class, "/home/search", "home", null, -1, Integer.MIN_VALUE));
    atlas.put("/home/search_course", RouteMeta.build(RouteType.FRAGMENT, SearchCourseFragment.class, "/home/search_course", "home", null, -1, Integer.MIN_VALUE));
    atlas.put("/home/search_rank", RouteMeta.build(RouteType.FRAGMENT, SearchRankFragment.class, "/home/search_rank", "home", null, -1, Integer.MIN_VALUE));
    atlas.put("/home/snap_up", RouteMeta.build(RouteType.ACTIVITY, SnapUpActivity.class, "/home/snap_up", "home", null, -1, Integer.MIN_VALUE));
    atlas.put("/home/snap_up_calendar", RouteMeta.build(RouteType.ACTIVITY, SnapUpCalendarActivity.class, "/home/snap_up_calendar", "home", null, -1, Integer.MIN_VALUE));
    atlas.put("/home/subclass", RouteMeta.build(RouteType.ACTIVITY, SubclassActivity.class, "/home/subclass", "home", new HashMap<String, Integer>() {{put("classify", 10); }}, -1, Integer.MIN_VALUE));
  }
}
