/*
 * Registers the single "/pdf/pdf" activity route. It declares two extras, "path" and "file_name",
 * that share one type code, so both are converted the same way when they arrive from a URI.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.obvadex.PdfActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$pdf implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/pdf/pdf", RouteMeta.build(RouteType.ACTIVITY, PdfActivity.class, "/pdf/pdf", "pdf", new HashMap<String, Integer>() {{put("path", 8); put("file_name", 8); }}, -1, Integer.MIN_VALUE));
  }
}
