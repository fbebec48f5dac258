/*
 * A one-argument Kotlin callback that casts its argument to CourseList and passes it to
 * HistoryCourseFragment.onCourseList. Any other argument type fails with ClassCastException.
 */
package com.jalnelia.aclasshd.fragment;

import com.velnovio.data_module.enitiy.CourseList;

import kotlin.jvm.functions.Function1;

public final class CoursesLoadedAction2 implements Function1 {
   public final HistoryCourseFragment fragment;

   public CoursesLoadedAction2(HistoryCourseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object invoke(Object list) {
      this.fragment.onCourseList((CourseList) list);
      return null;
   }
}
