/*
 * Application subclass that tracks live activities. Lifecycle callbacks registered in onCreate add
 * each created activity to a copy-on-write list, drop it when it is destroyed, and remember the
 * most recently resumed one. finishAll finishes every tracked activity and then empties the list.
 * Because the list is copy-on-write, removals made by the callbacks cannot disturb a loop that is
 * iterating over it.
 */
package com.velnovio.framework;

import android.app.Activity;
import android.os.Bundle;

import com.velnovio.base.android.ActivityLifecycleCallbacksAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity的所有的栈管理类
 */
public class ActivityStackManager extends androidx.multidex.MultiDexApplication {

    protected List<Activity> activityStack = new CopyOnWriteArrayList<>();
    private Activity currentActivity;

    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishAll() {
        try {
            for (Activity a : activityStack) {
                if (a != null) {
                    a.finish();
                }
            }
            // Cleared after the loop because finish() only requests destruction. When the
            // destroyed callbacks arrive later, they find nothing left to remove.
            activityStack.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Hands this application to AppContextHolderKt before any activity is created.
        AppContextHolderKt.setAppContext(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                pushActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                removeActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                currentActivity = activity;
            }
        });
    }
}
