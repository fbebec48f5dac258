package com.jalnelia.aclasshd.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.l;

/**
 * Adapts a one-argument Kotlin function to CourseFragment.handleCoursesResult for a ResultBuilder.
 */
public final class CoursesResultAction implements l {
   public final CourseFragment fragment;

   public CoursesResultAction(CourseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object g(Object builder) {
      this.fragment.handleCoursesResult((ResultBuilder) builder);
      return null;
   }
}
