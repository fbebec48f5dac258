/*
 * Reports app visibility changes to the current CourseSession. On resume it sends a leave state of
 * false. On stop it sends true and then reports a screen switch. When no session instance exists,
 * both callbacks only forward to the default implementation.
 */
package com.jalnelia.aclass.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.jalnelia.aclass.CourseSession;

public class ApplicationObserver implements DefaultLifecycleObserver {

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        if (CourseSession.getInstance() != null) {
            CourseSession.getInstance().sendUserLeaveState(false);
        }
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        if (CourseSession.getInstance() != null) {
            CourseSession.getInstance().sendUserLeaveState(true);
            CourseSession.getInstance().reportScreenSwitch();
        }
        DefaultLifecycleObserver.super.onStop(owner);
    }
}
