/*
 * Registers the "live" group: two chat fragments and three activities. The live and replay screens
 * declare a "play_params" extra, so the router can give it the right type when the route arrives
 * by URI.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

import sx.baiJia.ui.ChatFragment;
import sx.baiJia.ui.LiveActivity;
import sx.baiJia.ui.LiveChatFragment;
import sx.baiJia.ui.ReplayActivity;
import sx.baiJia.ui.liveShow.LiveShowActivity2;

public class ARouter$$Group$$live implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/live/bj_chat", RouteMeta.build(RouteType.FRAGMENT, ChatFragment.class, "/live/bj_chat", "live", null, -1, Integer.MIN_VALUE));
    // The same extra name and type code appear on "/live/bj_replay", so both routes read their
    // input under one key in the same form. The show activity declares no extras.
    atlas.put("/live/bj_live", RouteMeta.build(RouteType.ACTIVITY, LiveActivity.class, "/live/bj_live", "live", new HashMap<String, Integer>() {{put("play_params", 10); }}, -1, Integer.MIN_VALUE));
    atlas.put("/live/bj_live_chat", RouteMeta.build(RouteType.FRAGMENT, LiveChatFragment.class, "/live/bj_live_chat", "live", null, -1, Integer.MIN_VALUE));
    atlas.put("/live/bj_live_shop", RouteMeta.build(RouteType.ACTIVITY, LiveShowActivity2.class, "/live/bj_live_shop", "live", null, -1, Integer.MIN_VALUE));
    atlas.put("/live/bj_replay", RouteMeta.build(RouteType.ACTIVITY, ReplayActivity.class, "/live/bj_replay", "live", new HashMap<String, Integer>() {{put("play_params", 10); }}, -1, Integer.MIN_VALUE));
  }
}
