/*
 * Registers three debug actions for CourseActivity, each keyed by its label. One toggles grid
 * lines on the overlay view. One ends the course session and opens SMS login. The last opens the
 * about-us page from the params' "target" context and then ends the session.
 */
package com.jalnelia.aclass.debug;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.activity.SingleFragmentActivity;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.aclass.view.GridOverlayView;
import com.lei.core.annotation.DebugTarget;
import com.lei.core.DebugEntry;
import com.lei.core.DebugCall;
import com.lei.core.DebugHandler;
import com.lei.core.DebugRegister;
import com.velnovio.utils.ThreadUtils;

import java.util.Map;

@DebugTarget(target = CourseActivity.class)
public class CourseActivityRegisterDebug implements DebugRegister {

    @Override
    public void registerDebug(Map<String, DebugEntry> widget) {
        widget.put("网格线开关", new DebugCall() {
            @Override
            public void call() {
                // Flips a static flag, so the grid setting applies to every GridOverlayView.
                GridOverlayView.debugMode = !GridOverlayView.debugMode;
            }
        });
        // The session ends right away. Opening login and finishing the main activity happen 100 ms
        // later on the main thread.
        widget.put("logout", (DebugCall) () -> {
            CourseSession.destroyActiveSession();
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    ARouter.getInstance().build("/login/activity/SmsLoginActivity").navigation();
                    YKApplication.getInstance().getMainActivity().finish();
                }
            }, 100);
        });
        widget.put("about us", new DebugHandler() {
            @Override
            public void handler(Map<String, Object> params) {
                // "target" must hold a Context, since it is cast directly without a check.
                SingleFragmentActivity.startFragment((Context) params.get("target"), "/pxx/ABOUT_US");
                CourseSession.destroyActiveSession();
            }
        });
    }
}
