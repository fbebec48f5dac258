/*
 * Registers the "cloud" group name with its group class. Routes under "/cloud/..." become known to
 * ARouter only once that class is loaded.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Root table of the cloud module: its group "cloud".
 */
public class ARouter$$Root$$cloud implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("cloud", ARouter$$Group$$cloud.class);
  }
}
