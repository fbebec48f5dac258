/*
 * A one-argument Kotlin callback that casts its argument to ConnectCourse and passes it to
 * CourseFragment.handleConnectCourse. Any other argument type fails with ClassCastException.
 */
package com.jalnelia.aclasshd.fragment;

import com.velnovio.data_module.enitiy.ConnectCourse;

import kotlin.jvm.functions.Function1;

public final class ConnectCourseAction implements Function1 {
   public final CourseFragment fragment;

   public ConnectCourseAction(CourseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object invoke(Object course) {
      this.fragment.handleConnectCourse((ConnectCourse) course);
      return null;
   }
}
