/*
 * Adapts a one-argument Kotlin function to InviteCodeFragment: invoke casts its argument to
 * ConnectCourse, hands it to onConnectCourse and returns null.
 */
package com.jalnelia.aclass.fragment;

import com.velnovio.data_module.enitiy.ConnectCourse;

import kotlin.jvm.functions.Function1;

public final class InviteCodeCourseCallback implements Function1 {
    public final InviteCodeFragment handler;

    public InviteCodeCourseCallback(InviteCodeFragment handler) {
        this.handler = handler;
    }

    @Override
    public final Object invoke(Object course) {
        handler.onConnectCourse((ConnectCourse) course);
        return null;
    }
}
