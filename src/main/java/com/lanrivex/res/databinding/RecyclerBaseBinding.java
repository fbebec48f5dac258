/*
 * Holds two ImageViews, a title TextView and a RecyclerView, set once by a subclass through the
 * protected constructor.
 */
package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerBaseBinding extends ViewDataBinding {

  public final ImageView addCourse;
  public final ImageView trailingImage;
  public final TextView title;
  public final RecyclerView rvList;

  /**
   * leadingImage is stored as addCourse and recyclerView as rvList; the other two keep their
   * parameter names.
   */
  protected RecyclerBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView leadingImage, ImageView trailingImage, TextView title, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addCourse = leadingImage;
    this.trailingImage = trailingImage;
    this.title = title;
    this.rvList = recyclerView;
  }

}
