/*
 * Adapts a one-argument Kotlin function to ClassCodeFragment: invoke casts its argument to
 * ConnectCourse, passes it to onConnectCourse and returns null.
 */
package com.jalnelia.aclass.fragment;

import com.velnovio.data_module.enitiy.ConnectCourse;

import kotlin.jvm.functions.Function1;

public final class ClassCodeCourseCallback implements Function1 {
    public final ClassCodeFragment handler;

    public ClassCodeCourseCallback(ClassCodeFragment handler) {
        this.handler = handler;
    }

    @Override
    public final Object invoke(Object course) {
        handler.onConnectCourse((ConnectCourse) course);
        return null;
    }
}
