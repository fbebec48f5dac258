/*
 * Puts two ACTIVITY routes into the "pxx_c" group. One opens SingleFragmentActivity and the other
 * opens its pad form, PadSingleFragmentActivity. Both share the group, so ARouter loads them
 * together the first time either path is asked for.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.base.activity.PadSingleFragmentActivity;
import com.base.activity.SingleFragmentActivity;

import java.util.Map;

/**
 * Registers the "pxx_c" route group: the activity that hosts a single fragment, and its HD form.
 */
public class ARouter$$Group$$pxx_c implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/pxx_c/activity/FgtActivity", RouteMeta.build(RouteType.ACTIVITY, SingleFragmentActivity.class, "/pxx_c/activity/fgtactivity", "pxx_c", null, -1, Integer.MIN_VALUE));
    // Same group and settings as the route above; only the path suffix and the activity differ.
    atlas.put("/pxx_c/activity/FgtActivityForHD", RouteMeta.build(RouteType.ACTIVITY, PadSingleFragmentActivity.class, "/pxx_c/activity/fgtactivityforhd", "pxx_c", null, -1, Integer.MIN_VALUE));
  }
}
