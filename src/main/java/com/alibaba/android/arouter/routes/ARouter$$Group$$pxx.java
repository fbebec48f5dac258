/*
 * Registers the 23 routes of the "pxx" group by having loadInto put one RouteMeta per path into
 * the atlas map it receives. There are seven fragment routes under upper-case names, fourteen
 * activity routes under /pxx/activity/ and two fragment routes for h5 pages. Every entry uses null
 * parameter types, priority -1 and extra Integer.MIN_VALUE, so the routes differ only in key,
 * stored path, type and class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.aclass.activity.EditNameActivity;
import com.jalnelia.aclass.activity.ForceEditNameActivity;
import com.jalnelia.aclass.activity.LoadPlaybackActivity;
import com.jalnelia.aclass.activity.MainActivity;
import com.jalnelia.aclass.activity.PadCourseActivity;
import com.jalnelia.aclass.activity.PadEditNameActivity;
import com.jalnelia.aclass.activity.PadForceEditNameActivity;
import com.jalnelia.aclass.activity.PadLoadPlaybackActivity;
import com.jalnelia.aclass.activity.PadMainActivity;
import com.jalnelia.aclass.activity.PadPrivacyActivity;
import com.jalnelia.aclass.activity.PadStartupActivity;
import com.jalnelia.aclass.activity.PrivacyActivity;
import com.jalnelia.aclass.activity.StartupActivity;
import com.jalnelia.aclass.fragment.AboutUsFragment;
import com.jalnelia.aclass.fragment.BrandMonitorFragment;
import com.jalnelia.aclass.fragment.InstitutionsFragment;
import com.jalnelia.aclass.fragment.ParentMonitorFragment;
import com.jalnelia.aclass.fragment.QualityCertifyFragment;
import com.jalnelia.aclass.fragment.SettingFragment;
import com.jalnelia.aclass.fragment.UnregisterFragment;
import com.jalnelia.aclass.fragment.H5PageFragment;
import com.jalnelia.aclass.homework.H5HomeworkFragment;

import java.util.Map;

/**
 * Keeps no fields, so the only effect of this class is the puts made into the caller's map.
 */
public class ARouter$$Group$$pxx implements IRouteGroup {
  /**
   * Map.put replaces any value already held under a key, so a path already in atlas is
   * overwritten. All 23 keys here are distinct, so no entry in this method replaces another.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps its capitals while the stored path is lower case, e.g. "/pxx/ABOUT_US" against
    // "/pxx/about_us". The group argument "pxx" matches the first path segment.
    atlas.put("/pxx/ABOUT_US", RouteMeta.build(RouteType.FRAGMENT, AboutUsFragment.class, "/pxx/about_us", "pxx", null, -1, Integer.MIN_VALUE));
    atlas.put("/pxx/BRAND_MONITOR", RouteMeta.build(RouteType.FRAGMENT, BrandMonitorFragment.class, "/pxx/brand_monitor", "pxx", null, -1, Integer.MIN_VALUE));
    // The key and the class name differ here: CANCELLED_ACCOUNT opens UnregisterFragment, so trace
    // this screen by its key, not by its class.
    atlas.put("/pxx/CANCELLED_ACCOUNT", RouteMeta.build(RouteType.FRAGMENT, UnregisterFragment.class, "/pxx/cancelled_account", "pxx", null, -1, Integer.MIN_VALUE));
    atlas.put("/pxx/INSTITUTIONS", RouteMeta.build(RouteType.FRAGMENT, InstitutionsFragment.class, "/pxx/institutions", "pxx", null, -1, Integer.MIN_VALUE));
    atlas.put("/pxx/PARENT_MONITOR", RouteMeta.build(RouteType.FRAGMENT, ParentMonitorFragment.class, "/pxx/parent_monitor", "pxx", null, -1, Integer.MIN_VALUE));
    atlas.put("/pxx/QUALITY_CERTIFY", RouteMeta.build(RouteType.FRAGMENT, QualityCertifyFragment.class, "/pxx/quality_certify", "pxx", null, -1, Integer.MIN_VALUE));
    atlas.put("/pxx/SETTING", RouteMeta.build(RouteType.FRAGMENT, SettingFragment.class, "/pxx/setting", "pxx", null, -1, Integer.MIN_VALUE));
    // Each activity below comes in a pair: the plain key maps to the plain class, and the same key
    // with "ForHD" appended maps to the Pad-prefixed class, e.g. CourseActivity and
    // PadCourseActivity.
    atlas.put("/pxx/activity/CourseActivity", RouteMeta.build(RouteType.ACTIVITY, CourseActivity.class, "/pxx/activity/courseactivity", "pxx", null, -1, Integer.MIN_VALUE));
    atlas.put("/pxx/activity/CourseActivityForHD", RouteMeta.build(RouteType.ACTIVITY, PadCourseActivity.class, "/pxx/activity/courseactivityforhd", "pxx", null, -1, Integer.MIN_VALUE));
    atlas.put("/pxx/activity/EditNameActivity", RouteMeta.build(RouteType.ACTIVITY, EditNameActivity.class, "/pxx/activity/editnameactivity", "pxx", null, -1, Integer.MIN_VALUE));
    atlas.put("/pxx/activity/EditNameActivityForHD", RouteMeta.build(RouteType.ACTIVITY, PadEditNameActivity.class, "/pxx/activity/editnameactivityforhd", "pxx", null, -1, Integer.MIN_VALUE));
    atlas.put("/pxx/activity/ForceEditNameActivity", RouteMeta.build(RouteType.ACTIVITY, ForceEditNameActivity.class, "/pxx/activity/forceeditnameactivity", "pxx", null, -1, Integer.MIN_VALUE));
    atlas.put("/pxx/activity/ForceEditNameActivityForHD", RouteMeta.build(RouteType.ACTIVITY, PadForceEditNameActivity.class, "/pxx/activity/forceeditnameactivityforhd", "pxx", null, -1, Integer.MIN_VALUE));
    atlas.put("/pxx/activity/LoadPlaybackActivity", RouteMeta.build(RouteType.ACTIVITY, LoadPlaybackActivity.class, "/pxx/activity/loadplaybackactivity", "pxx", null, -1, Integer.MIN_VALUE));
    atlas.put("/pxx/activity/LoadPlaybackActivityForHD", RouteMeta.build(RouteType.ACTIVITY, PadLoadPlaybackActivity.class, "/pxx/activity/loadplaybackactivityforhd", "pxx", null, -1, Integer.MIN_VALUE));
    atlas.put("/pxx/activity/PrivacyActivity", RouteMeta.build(RouteType.ACTIVITY, PrivacyActivity.class, "/pxx/activity/privacyactivity", "pxx", null, -1, Integer.MIN_VALUE));
    atlas.put("/pxx/activity/PrivacyActivityForHD", RouteMeta.build(RouteType.ACTIVITY, PadPrivacyActivity.class, "/pxx/activity/privacyactivityforhd", "pxx", null, -1, Integer.MIN_VALUE));
    atlas.put("/pxx/activity/StartupActivity", RouteMeta.build(RouteType.ACTIVITY, StartupActivity.class, "/pxx/activity/startupactivity", "pxx", null, -1, Integer.MIN_VALUE));
    atlas.put("/pxx/activity/StartupActivityForHD", RouteMeta.build(RouteType.ACTIVITY, PadStartupActivity.class, "/pxx/activity/startupactivityforhd", "pxx", null, -1, Integer.MIN_VALUE));
    // The key starts with a lower-case m while the stored path is fully lower case. String keys
    // match only with the exact case, so a get on atlas needs "/pxx/activity/mainActivity".
    atlas.put("/pxx/activity/mainActivity", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/pxx/activity/mainactivity", "pxx", null, -1, Integer.MIN_VALUE));
    atlas.put("/pxx/activity/mainActivityForHD", RouteMeta.build(RouteType.ACTIVITY, PadMainActivity.class, "/pxx/activity/mainactivityforhd", "pxx", null, -1, Integer.MIN_VALUE));
    // H5HomeworkFragment is imported from a homework package but still registers in the pxx group.
    // For these last two all-lower-case keys, the stored path equals the key.
    atlas.put("/pxx/h5homework", RouteMeta.build(RouteType.FRAGMENT, H5HomeworkFragment.class, "/pxx/h5homework", "pxx", null, -1, Integer.MIN_VALUE));
    atlas.put("/pxx/h5page", RouteMeta.build(RouteType.FRAGMENT, H5PageFragment.class, "/pxx/h5page", "pxx", null, -1, Integer.MIN_VALUE));
  }
}
