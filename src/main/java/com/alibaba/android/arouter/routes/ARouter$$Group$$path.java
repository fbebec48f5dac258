/*
 * Adds the "path" group's one route to ARouter's atlas. The key keeps the path's case, while the
 * stored RouteMeta path is lowercase. Because it is a PROVIDER, the route resolves to a service
 * rather than a screen.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velnovio.router.PxxPathReplaceService;

import java.util.Map;

/**
 * Registers the "path" route group: the path-replace service.
 */
public class ARouter$$Group$$path implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/path/PxxPathReplaceService", RouteMeta.build(RouteType.PROVIDER, PxxPathReplaceService.class, "/path/pxxpathreplaceservice", "path", null, -1, Integer.MIN_VALUE));
  }
}
