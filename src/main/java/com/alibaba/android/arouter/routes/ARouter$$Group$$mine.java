/*
 * Registers the "mine" group: one fragment route and ten activity routes for the account,
 * settings, orders, messages and history screens. Only the message detail route declares an extra.
 * All the others pass null, so no URI query value is type-converted for them before launch.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

import sx.mine.ui.AboutActivity;
import sx.mine.ui.AccountSafeActivity;
import sx.mine.ui.FeedbackActivity;
import sx.mine.ui.HistoryActivity;
import sx.mine.ui.MessageDetailActivity;
import sx.mine.ui.MessagesActivity;
import sx.mine.ui.MineFragment;
import sx.mine.ui.OrdersActivity;
import sx.mine.ui.PushSettingActivity;
import sx.mine.ui.SettingActivity;
import sx.mine.ui.UserInfoActivity;

public class ARouter$$Group$$mine implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // For activity routes, the router starts the class with whatever extras the caller attached.
    // These simple screens need no declared parameters.
    atlas.put("/mine/about", RouteMeta.build(RouteType.ACTIVITY, AboutActivity.class, "/mine/about", "mine", null, -1, Integer.MIN_VALUE));
    atlas.put("/mine/account_safe", RouteMeta.build(RouteType.ACTIVITY, AccountSafeActivity.class, "/mine/account_safe", "mine", null, -1, Integer.MIN_VALUE));
    atlas.put("/mine/feedback", RouteMeta.build(RouteType.ACTIVITY, FeedbackActivity.class, "/mine/feedback", "mine", null, -1, Integer.MIN_VALUE));
    atlas.put("/mine/history", RouteMeta.build(RouteType.ACTIVITY, HistoryActivity.class, "/mine/history", "mine", null, -1, Integer.MIN_VALUE));
    atlas.put("/mine/messages", RouteMeta.build(RouteType.ACTIVITY, MessagesActivity.class, "/mine/messages", "mine", null, -1, Integer.MIN_VALUE));
    // "message_info" is the only declared extra in this group. When this route is opened from a
    // URI, the router converts its query value using this type code.
    atlas.put("/mine/messages_detail", RouteMeta.build(RouteType.ACTIVITY, MessageDetailActivity.class, "/mine/messages_detail", "mine", new HashMap<String, Integer>() {{put("message_info", 10); }}, -1, Integer.MIN_VALUE));
    // This fragment route yields an instance for a host screen to embed, unlike the other entries
    // here, which each start an activity.
    atlas.put("/mine/mine", RouteMeta.build(RouteType.FRAGMENT, MineFragment.class, "/mine/mine", "mine", null, -1, Integer.MIN_VALUE));
    atlas.put("/mine/orders", RouteMeta.build(RouteType.ACTIVITY, OrdersActivity.class, "/mine/orders", "mine", null, -1, Integer.MIN_VALUE));
    atlas.put("/mine/push_set", RouteMeta.build(RouteType.ACTIVITY, PushSettingActivity.class, "/mine/push_set", "mine", null, -1, Integer.MIN_VALUE));
    atlas.put("/mine/setting", RouteMeta.build(RouteType.ACTIVITY, SettingActivity.class, "/mine/setting", "mine", null, -1, Integer.MIN_VALUE));
    atlas.put("/mine/user_info", RouteMeta.build(RouteType.ACTIVITY, UserInfoActivity.class, "/mine/user_info", "mine", null, -1, Integer.MIN_VALUE));
  }
}
