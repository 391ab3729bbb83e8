/*
 * Registers the "video" group: two recorded-video activities that take "play_params" and one info
 * fragment that takes "video", all under the same type code.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

import sx.video.sx.video.ui.VideoInfoFragment;
import sx.video.ui.FreeRecordVideoActivity;
import sx.video.ui.RecordVideoActivity;

public class ARouter$$Group$$video implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/video/free_video", RouteMeta.build(RouteType.ACTIVITY, FreeRecordVideoActivity.class, "/video/free_video", "video", new HashMap<String, Integer>() {{put("play_params", 10); }}, -1, Integer.MIN_VALUE));
    atlas.put("/video/video", RouteMeta.build(RouteType.ACTIVITY, RecordVideoActivity.class, "/video/video", "video", new HashMap<String, Integer>() {{put("play_params", 10); }}, -1, Integer.MIN_VALUE));
    // Navigating to this fragment route returns a new instance with the caller's extras set as its
    // arguments, which is where "video" is read from.
    atlas.put("/video/video_info", RouteMeta.build(RouteType.FRAGMENT, VideoInfoFragment.class, "/video/video_info", "video", new HashMap<String, Integer>() {{put("video", 10); }}, -1, Integer.MIN_VALUE));
  }
}
