package com.jalnelia.aclasshd.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.l;

/**
 * Adapts a one-argument Kotlin function to CourseFragment.handleCourseClick for a ResultBuilder.
 */
public final class CourseClickAction implements l {
   public final CourseFragment fragment;

   public CourseClickAction(CourseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object g(Object builder) {
      this.fragment.handleCourseClick((ResultBuilder) builder);
      return null;
   }
}
