/*
 * Maps group names to group classes for the app module. ARouter loads a group's class only when a
 * route in that group is first requested, for example any "/picker/..." path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Root table of the app module: its groups "pxx" (app screens) and "picker".
 */
public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("pxx", ARouter$$Group$$pxx.class);
    routes.put("picker", ARouter$$Group$$picker.class);
  }
}
