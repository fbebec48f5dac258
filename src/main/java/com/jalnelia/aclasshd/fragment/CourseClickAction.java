/*
 * A one-argument callback that casts a ResultBuilder and passes it to
 * CourseFragment.handleCourseClick, which registers ConnectCourseAction as the builder's success
 * handler.
 */
package com.jalnelia.aclasshd.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class CourseClickAction implements Function1 {
   public final CourseFragment fragment;

   public CourseClickAction(CourseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object invoke(Object builder) {
      this.fragment.handleCourseClick((ResultBuilder) builder);
      return null;
   }
}
