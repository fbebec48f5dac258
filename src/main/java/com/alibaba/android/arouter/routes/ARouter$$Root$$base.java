/*
 * Points the "pxx_c" group name at ARouter$$Group$$pxx_c, so the first "/pxx_c/..." navigation
 * loads both single-fragment activity routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Root table of the base module: its group "pxx_c".
 */
public class ARouter$$Root$$base implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("pxx_c", ARouter$$Group$$pxx_c.class);
  }
}
