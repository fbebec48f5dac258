package com.jalnelia.aclasshd.fragment;

import com.velnovio.data_module.enitiy.CourseList;

import kotlin.jvm.functions.l;

/**
 * Adapts a one-argument Kotlin function to CourseFragment.handleCoursesLoaded for a CourseList.
 */
public final class CoursesLoadedAction implements l {
   public final CourseFragment fragment;

   public CoursesLoadedAction(CourseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object g(Object list) {
      this.fragment.handleCoursesLoaded((CourseList) list);
      return null;
   }
}
