/*
 * A two-argument Kotlin callback that casts its arguments to CourseInfo and an int array and calls
 * HistoryCourseFragment.onReplay. Wrong argument types fail with ClassCastException.
 */
package com.jalnelia.aclasshd.fragment;

import com.velnovio.data_module.enitiy.CourseInfo;

public final class OpenCloudFileAction2 implements kotlin.jvm.functions.Function2 {
   public final HistoryCourseFragment fragment;

   public OpenCloudFileAction2(HistoryCourseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object invoke(Object info, Object positions) {
      this.fragment.onReplay((CourseInfo) info, (int[]) positions);
      return null;
   }
}
