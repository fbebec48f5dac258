/*
 * Lets ARouter find the path-replace service by type. The key is PathReplaceService's full class
 * name, and it resolves to PxxPathReplaceService. The path and group match the "path" group's
 * entry, so both lookups reach the same class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.velnovio.router.PxxPathReplaceService;

import java.util.Map;

/**
 * Provider table of the router module: PxxPathReplaceService serves ARouter's PathReplaceService.
 */
public class ARouter$$Providers$$router implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    providers.put("com.alibaba.android.arouter.facade.service.PathReplaceService", RouteMeta.build(RouteType.PROVIDER, PxxPathReplaceService.class, "/path/PxxPathReplaceService", "path", null, -1, Integer.MIN_VALUE));
  }
}
