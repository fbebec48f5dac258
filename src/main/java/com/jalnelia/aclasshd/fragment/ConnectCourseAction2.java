/*
 * A one-argument Kotlin callback that casts its argument to ConnectCourse and passes it to
 * HistoryCourseFragment.onLoadPlayback. Any other argument type fails with ClassCastException.
 */
package com.jalnelia.aclasshd.fragment;

import com.velnovio.data_module.enitiy.ConnectCourse;

import kotlin.jvm.functions.Function1;

public final class ConnectCourseAction2 implements Function1 {
   public final HistoryCourseFragment fragment;

   public ConnectCourseAction2(HistoryCourseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final Object invoke(Object course) {
      this.fragment.onLoadPlayback((ConnectCourse) course);
      return null;
   }
}
