/*
 * Registers the "study" group: course, calendar and cache activities, plus the fragments that make
 * up the study and course views. Extras are declared per route by name and type code. "course_no"
 * recurs on five routes with the same code and "study_course" on two, so those destinations read
 * the same key in the same form.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

import sx.study.ui.CourseActivity;
import sx.study.ui.CoursesFragment;
import sx.study.ui.StudyFragment;
import sx.study.ui.cache.CacheActivity;
import sx.study.ui.cache.CacheCoursesFragment;
import sx.study.ui.cache.FileCacheActivity;
import sx.study.ui.cache.VideoCacheActivity;
import sx.study.ui.calendar.CalendarActivity;
import sx.study.ui.course.CatalogueFragment;
import sx.study.ui.course.InfoFragment;
import sx.study.ui.course.MaterialsFragment;
import sx.study.ui.course.RecommendFragment;

public class ARouter$$Group$$study implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/study/cache", RouteMeta.build(RouteType.ACTIVITY, CacheActivity.class, "/study/cache", "study", null, -1, Integer.MIN_VALUE));
    // "cache_type" here and "course_type" below share one type code, which differs from the code
    // used for "course_no", so their URI values are converted by different rules.
    atlas.put("/study/cache_courses", RouteMeta.build(RouteType.FRAGMENT, CacheCoursesFragment.class, "/study/cache_courses", "study", new HashMap<String, Integer>() {{put("cache_type", 9); }}, -1, Integer.MIN_VALUE));
    atlas.put("/study/calendar", RouteMeta.build(RouteType.ACTIVITY, CalendarActivity.class, "/study/calendar", "study", null, -1, Integer.MIN_VALUE));
    // This activity route and the catalogue fragment both take "study_course" with the same code,
    // so a caller can hand the same value to either.
    atlas.put("/study/course", RouteMeta.build(RouteType.ACTIVITY, CourseActivity.class, "/study/course", "study", new HashMap<String, Integer>() {{put("study_course", 10); }}, -1, Integer.MIN_VALUE));
    atlas.put("/study/courses", RouteMeta.build(RouteType.FRAGMENT, CoursesFragment.class, "/study/courses", "study", new HashMap<String, Integer>() {{put("course_type", 9); }}, -1, Integer.MIN_VALUE));
    atlas.put("/study/courses_catalogue", RouteMeta.build(RouteType.FRAGMENT, CatalogueFragment.class, "/study/courses_catalogue", "study", new HashMap<String, Integer>() {{put("study_course", 10); }}, -1, Integer.MIN_VALUE));
    atlas.put("/study/courses_info", RouteMeta.build(RouteType.FRAGMENT, InfoFragment.class, "/study/courses_info", "study", new HashMap<String, Integer>() {{put("course_no", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/study/courses_materials", RouteMeta.build(RouteType.FRAGMENT, MaterialsFragment.class, "/study/courses_materials", "study", new HashMap<String, Integer>() {{put("course_no", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/study/courses_recommend", RouteMeta.build(RouteType.FRAGMENT, RecommendFragment.class, "/study/courses_recommend", "study", new HashMap<String, Integer>() {{put("course_no", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/study/file_cache", RouteMeta.build(RouteType.ACTIVITY, FileCacheActivity.class, "/study/file_cache", "study", new HashMap<String, Integer>() {{put("course_no", 8); }}, -1, Integer.MIN_VALUE));
    // The study fragment route declares no extras, so the router converts nothing from a URI for
    // it.
    atlas.put("/study/study", RouteMeta.build(RouteType.FRAGMENT, StudyFragment.class, "/study/study", "study", null, -1, Integer.MIN_VALUE));
    atlas.put("/study/video_cache", RouteMeta.build(RouteType.ACTIVITY, VideoCacheActivity.class, "/study/video_cache", "study", new HashMap<String, Integer>() {{put("course_no", 8); }}, -1, Integer.MIN_VALUE));
  }
}
