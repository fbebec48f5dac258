package com.jalnelia.aclasshd.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.l;

/**
 * Adapts a one-argument Kotlin function to HistoryCourseFragment.onResult for a ResultBuilder.
 */
public final class CourseClickAction2 implements l {
   public final HistoryCourseFragment fragment;

   public CourseClickAction2(HistoryCourseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object g(Object builder) {
      this.fragment.onResult((ResultBuilder) builder);
      return null;
   }
}
