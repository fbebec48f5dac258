package com.jalnelia.aclasshd.fragment;

import com.velnovio.data_module.enitiy.ConnectCourse;

import kotlin.jvm.functions.l;

/**
 * Adapts a one-argument Kotlin function to CourseFragment.handleConnectCourse for a ConnectCourse.
 */
public final class ConnectCourseAction implements l {
   public final CourseFragment fragment;

   public ConnectCourseAction(CourseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object g(Object course) {
      this.fragment.handleConnectCourse((ConnectCourse) course);
      return null;
   }
}
