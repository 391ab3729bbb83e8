/*
 * Registers the app's route groups with ARouter: loadInto puts each group name into the map
 * ARouter passes, and the name must match the group of the routes that group class holds.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The app's route groups, by group name; each group table is loaded on its first navigation.
 */
public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Names must be unique; a second put with the same key would replace the first class.
    routes.put("home", ARouter$$Group$$home.class);
    routes.put("live", ARouter$$Group$$live.class);
    routes.put("login", ARouter$$Group$$login.class);
    routes.put("main", ARouter$$Group$$main.class);
    routes.put("mine", ARouter$$Group$$mine.class);
    routes.put("pdf", ARouter$$Group$$pdf.class);
    routes.put("study", ARouter$$Group$$study.class);
    routes.put("sx_live", ARouter$$Group$$sx_live.class);
    routes.put("video", ARouter$$Group$$video.class);
  }
}
