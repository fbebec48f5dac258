/*
 * A view model holding two observable values, a list of course page views and a course count. The
 * getters return the MutableLiveData objects themselves, so callers both post and observe through
 * them.
 */
package com.jalnelia.aclass.view_model;

import androidx.lifecycle.MutableLiveData;

import com.velnovio.framework.viewmodel.BaseViewModel;
import com.jalnelia.aclass.view.CoursePageView;

import java.util.List;

public final class CourseViewModel2 extends BaseViewModel {
   private final MutableLiveData<List<CoursePageView>> categories = new MutableLiveData<>();
   private final MutableLiveData<Integer> courseCount = new MutableLiveData<>();

   public final MutableLiveData<List<CoursePageView>> getCategories() {
      return categories;
   }

   public final MutableLiveData<Integer> getCourseCount() {
      return courseCount;
   }
}
