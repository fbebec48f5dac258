/*
 * Rewrites ARouter navigation paths: when the feature toggle from ServiceLocator is active, a
 * fixed set of activity paths gets the suffix "ForHD" appended, and every other path and every Uri
 * passes through unchanged. ARouter picks this class up through its @Route registration as a
 * PathReplaceService and calls forString with each path before resolving it.
 */
package com.velnovio.router;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.PathReplaceService;
import com.velnovio.proxy.ServiceLocator;

@Route(path = "/path/PxxPathReplaceService")
public class PxxPathReplaceService implements PathReplaceService {

    @Override
    public String forString(String path) {
        // The toggle is read on every call, so changing it at runtime affects later navigations.
        if (ServiceLocator.getFeatureToggle().isActive()) {
            if (
                    path.equals("/login/activity/SmsLoginActivity")
                            || path.equals("/pxx/activity/mainActivity")
                            || path.equals("/pxx/activity/LoadPlaybackActivity")
                            || path.equals("/pxx_c/activity/FgtActivity")//微课视频退出时的学情面板
                            || path.equals("/pxx/activity/ForceEditNameActivity")//强制修改用户名页面
                            || path.equals("/pxx/activity/EditNameActivity")//修改用户名页面
                            || path.equals("/pxx/activity/StartupActivity")//启动页
                            || path.equals("/pxx/activity/PrivacyActivity")
                            || path.equals("/cloud/activityCloudFileUploadActivity")
                            ||path.equals("/pxx/activity/CourseActivity")
            ) {
                // Matching is exact, e.g. "/pxx/activity/StartupActivity" becomes
                // "/pxx/activity/StartupActivityForHD", while the same path with a trailing slash
                // is left unchanged.
                path += "ForHD";
            }
        }
        return path;
    }

    @Override
    public Uri forUri(Uri uri) {
        return uri;
    }

    @Override
    public void init(Context context) {

    }
}
