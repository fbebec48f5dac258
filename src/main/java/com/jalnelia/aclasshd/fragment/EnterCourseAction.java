/*
 * A two-argument callback that casts a CourseInfo and an int array and calls
 * CourseFragment.handleOpenCloudFile; CourseFragment uses it as the adapter's courseware click
 * listener.
 */
package com.jalnelia.aclasshd.fragment;

import com.velnovio.data_module.enitiy.CourseInfo;

public final class EnterCourseAction implements kotlin.jvm.functions.Function2 {
   public final CourseFragment fragment;

   public EnterCourseAction(CourseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object invoke(Object info, Object positions) {
      this.fragment.handleOpenCloudFile((CourseInfo) info, (int[]) positions);
      return null;
   }
}
