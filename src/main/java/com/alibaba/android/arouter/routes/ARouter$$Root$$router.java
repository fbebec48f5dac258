/*
 * Links the "path" group to ARouter$$Group$$path, which holds the path-replace service route that
 * the router module's provider table also names.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Root table of the router module: its one group, "path".
 */
public class ARouter$$Root$$router implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("path", ARouter$$Group$$path.class);
  }
}
