/*
 * Registers the "sx_live" group: live, replay and fake-live activities that each declare a
 * "play_params" extra with one type code, plus two chat fragments that declare none. These
 * activity classes are separate from the same-named ones in the "live" group; they differ by
 * package and are reached only through these "/sx_live/..." paths.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

import sx.live.ui.FakeLiveActivity;
import sx.live.ui.LiveActivity;
import sx.live.ui.ReplayActivity;
import sx.live.ui.chat.LiveChatFragment;
import sx.live.ui.chat.ReplayChatFragment;

public class ARouter$$Group$$sx_live implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/sx_live/fake_live", RouteMeta.build(RouteType.ACTIVITY, FakeLiveActivity.class, "/sx_live/fake_live", "sx_live", new HashMap<String, Integer>() {{put("play_params", 10); }}, -1, Integer.MIN_VALUE));
    atlas.put("/sx_live/live", RouteMeta.build(RouteType.ACTIVITY, LiveActivity.class, "/sx_live/live", "sx_live", new HashMap<String, Integer>() {{put("play_params", 10); }}, -1, Integer.MIN_VALUE));
    // Chat fragment routes return an instance for a host to embed and take no declared extras.
    atlas.put("/sx_live/live_chat", RouteMeta.build(RouteType.FRAGMENT, LiveChatFragment.class, "/sx_live/live_chat", "sx_live", null, -1, Integer.MIN_VALUE));
    atlas.put("/sx_live/replay", RouteMeta.build(RouteType.ACTIVITY, ReplayActivity.class, "/sx_live/replay", "sx_live", new HashMap<String, Integer>() {{put("play_params", 10); }}, -1, Integer.MIN_VALUE));
    atlas.put("/sx_live/replay_chat", RouteMeta.build(RouteType.FRAGMENT, ReplayChatFragment.class, "/sx_live/replay_chat", "sx_live", null, -1, Integer.MIN_VALUE));
  }
}
