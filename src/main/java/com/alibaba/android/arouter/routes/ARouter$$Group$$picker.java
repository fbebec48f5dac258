/*
 * Puts the landscape file picker into the "picker" group as an ACTIVITY route, so navigating to it
 * starts that activity. The lookup key is the mixed-case path, RouteMeta keeps a lowercase copy,
 * and no parameter types are declared.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.leon.lfilepickerlibrary.ui.FilePickerLandscapeActivity;

import java.util.Map;

/**
 * Registers the "picker" route group: the landscape file picker.
 */
public class ARouter$$Group$$picker implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/picker/activity/filePackerLandscape", RouteMeta.build(RouteType.ACTIVITY, FilePickerLandscapeActivity.class, "/picker/activity/filepackerlandscape", "picker", null, -1, Integer.MIN_VALUE));
  }
}
