/*
 * Registers the routes of the "cloud" group by having loadInto add one RouteMeta per path string
 * to the atlas map it receives. Each entry pairs a path with either a fragment or an activity
 * class. Every entry passes null parameter types, priority -1 and extra Integer.MIN_VALUE, so the
 * entries differ only in key, stored path, route type and target class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velnovio.cloud.CloudFileUploadNewActivity;
import com.velnovio.cloud.CloudMoveFileActivity;
import com.velnovio.cloud.PadCloudFileUploadActivity;
import com.velnovio.cloud.PadCloudMoveFileActivity;
import com.velnovio.cloud.fragment.CloudCourseSelectFileNewFragment;
import com.velnovio.cloud.fragment.CloudOpenFileFragment;
import com.velnovio.cloud.fragment.CloudPreviewFragment;
import com.velnovio.cloud.fragment.CloudSearchFileFragment;
import com.velnovio.cloud.fragment.CloudSelectMoveDirFragment;
import com.velnovio.cloud.fragment.HomeCloudDriverNewFragment;
import com.velnovio.cloud.fragment.PdfPreviewFragment;

import java.util.Map;

/**
 * Holds no state, so calling loadInto again on the same map just rewrites the same eleven entries.
 */
public class ARouter$$Group$$cloud implements IRouteGroup {
  /**
   * Map.put replaces any value already stored under a key, so a path that is already in atlas is
   * overwritten here. The eleven keys in this method are all distinct, so none replaces another.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps its capitals while the path stored in the RouteMeta is lower case, e.g. key
    // "/cloud/CLOUD_HOME" against path "/cloud/cloud_home". The group argument "cloud" matches the
    // first path segment.
    atlas.put("/cloud/CLOUD_HOME", RouteMeta.build(RouteType.FRAGMENT, HomeCloudDriverNewFragment.class, "/cloud/cloud_home", "cloud", null, -1, Integer.MIN_VALUE));
    atlas.put("/cloud/CLOUD_OPEN_FILE", RouteMeta.build(RouteType.FRAGMENT, CloudOpenFileFragment.class, "/cloud/cloud_open_file", "cloud", null, -1, Integer.MIN_VALUE));
    atlas.put("/cloud/CLOUD_PRE_VIEW", RouteMeta.build(RouteType.FRAGMENT, CloudPreviewFragment.class, "/cloud/cloud_pre_view", "cloud", null, -1, Integer.MIN_VALUE));
    atlas.put("/cloud/CLOUD_PRE_VIEW_PDF", RouteMeta.build(RouteType.FRAGMENT, PdfPreviewFragment.class, "/cloud/cloud_pre_view_pdf", "cloud", null, -1, Integer.MIN_VALUE));
    atlas.put("/cloud/CLOUD_SELECT_FILE", RouteMeta.build(RouteType.FRAGMENT, CloudCourseSelectFileNewFragment.class, "/cloud/cloud_select_file", "cloud", null, -1, Integer.MIN_VALUE));
    atlas.put("/cloud/activity/cloud_move_file", RouteMeta.build(RouteType.ACTIVITY, CloudMoveFileActivity.class, "/cloud/activity/cloud_move_file", "cloud", null, -1, Integer.MIN_VALUE));
    // This "_pad" key, like the "ForHD" key further down, maps to the Pad-prefixed class of the
    // activity registered just above it.
    atlas.put("/cloud/activity/cloud_move_file_pad", RouteMeta.build(RouteType.ACTIVITY, PadCloudMoveFileActivity.class, "/cloud/activity/cloud_move_file_pad", "cloud", null, -1, Integer.MIN_VALUE));
    atlas.put("/cloud/activityCloudFileUploadActivity", RouteMeta.build(RouteType.ACTIVITY, CloudFileUploadNewActivity.class, "/cloud/activitycloudfileuploadactivity", "cloud", null, -1, Integer.MIN_VALUE));
    atlas.put("/cloud/activityCloudFileUploadActivityForHD", RouteMeta.build(RouteType.ACTIVITY, PadCloudFileUploadActivity.class, "/cloud/activitycloudfileuploadactivityforhd", "cloud", null, -1, Integer.MIN_VALUE));
    atlas.put("/cloud/cloudDirPathSelect", RouteMeta.build(RouteType.FRAGMENT, CloudSelectMoveDirFragment.class, "/cloud/clouddirpathselect", "cloud", null, -1, Integer.MIN_VALUE));
    atlas.put("/cloud/cloudSearchFile", RouteMeta.build(RouteType.FRAGMENT, CloudSearchFileFragment.class, "/cloud/cloudsearchfile", "cloud", null, -1, Integer.MIN_VALUE));
  }
}
