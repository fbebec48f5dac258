/*
 * A two-argument callback that casts a CourseInfo and an int array and calls
 * CourseFragment.handleEnterCourse, which starts the room connection; the adapter uses it as its
 * child click listener.
 */
package com.jalnelia.aclasshd.fragment;

import com.velnovio.data_module.enitiy.CourseInfo;

public final class EnterCourseAction2 implements kotlin.jvm.functions.Function2 {
   public final CourseFragment fragment;

   public EnterCourseAction2(CourseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object invoke(Object info, Object positions) {
      this.fragment.handleEnterCourse((CourseInfo) info, (int[]) positions);
      return null;
   }
}
