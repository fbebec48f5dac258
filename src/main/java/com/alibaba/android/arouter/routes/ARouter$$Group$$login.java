/*
 * Registers the three routes of the "login" group into the atlas map passed to loadInto, each with
 * null parameter types, priority -1 and extra Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velnovio.login.activity.PadSmsLoginActivity;
import com.velnovio.login.activity.SmsLoginActivity;
import com.jalnelia.aclass.fragment.PrivacyDialogFragment;

import java.util.Map;

public class ARouter$$Group$$login implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Typed FRAGMENT even though the path has an activity segment, because RouteType, not the
    // path, carries the kind of target; the class is imported from a package outside login.
    atlas.put("/login/activity/PrivacyDialogFragment", RouteMeta.build(RouteType.FRAGMENT, PrivacyDialogFragment.class, "/login/activity/privacydialogfragment", "login", null, -1, Integer.MIN_VALUE));
    atlas.put("/login/activity/SmsLoginActivity", RouteMeta.build(RouteType.ACTIVITY, SmsLoginActivity.class, "/login/activity/smsloginactivity", "login", null, -1, Integer.MIN_VALUE));
    // The ForHD key maps to the Pad-prefixed class of the route above it.
    atlas.put("/login/activity/SmsLoginActivityForHD", RouteMeta.build(RouteType.ACTIVITY, PadSmsLoginActivity.class, "/login/activity/smsloginactivityforhd", "login", null, -1, Integer.MIN_VALUE));
  }
}
