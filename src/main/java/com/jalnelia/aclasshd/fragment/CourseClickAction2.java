/*
 * A one-argument Kotlin callback that casts its argument to ResultBuilder and passes it to
 * HistoryCourseFragment.onResult. Any other argument type fails with ClassCastException.
 */
package com.jalnelia.aclasshd.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class CourseClickAction2 implements Function1 {
   public final HistoryCourseFragment fragment;

   public CourseClickAction2(HistoryCourseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object invoke(Object builder) {
      this.fragment.onResult((ResultBuilder) builder);
      return null;
   }
}
