package com.jalnelia.aclasshd.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.l;

/**
 * Adapts a one-argument Kotlin function to HistoryCourseFragment.onCourseBuilder for a
 * ResultBuilder.
 */
public final class CoursesResultAction2 implements l {
   public final HistoryCourseFragment fragment;

   public CoursesResultAction2(HistoryCourseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object g(Object builder) {
      this.fragment.onCourseBuilder((ResultBuilder) builder);
      return null;
   }
}
