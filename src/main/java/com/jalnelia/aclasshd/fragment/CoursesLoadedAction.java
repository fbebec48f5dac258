/*
 * A one-argument callback that casts a CourseList and passes it to
 * CourseFragment.handleCoursesLoaded, which merges it into the list or replaces the list with it.
 */
package com.jalnelia.aclasshd.fragment;

import com.velnovio.data_module.enitiy.CourseList;

import kotlin.jvm.functions.Function1;

public final class CoursesLoadedAction implements Function1 {
   public final CourseFragment fragment;

   public CoursesLoadedAction(CourseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object invoke(Object list) {
      this.fragment.handleCoursesLoaded((CourseList) list);
      return null;
   }
}
