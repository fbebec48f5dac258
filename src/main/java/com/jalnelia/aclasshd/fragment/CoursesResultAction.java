/*
 * A one-argument callback that casts a ResultBuilder and passes it to
 * CourseFragment.handleCoursesResult, which attaches the success and failure handlers for the
 * waiting list.
 */
package com.jalnelia.aclasshd.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class CoursesResultAction implements Function1 {
   public final CourseFragment fragment;

   public CoursesResultAction(CourseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object invoke(Object builder) {
      this.fragment.handleCoursesResult((ResultBuilder) builder);
      return null;
   }
}
