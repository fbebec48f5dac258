/*
 * Holds an icon AppCompatImageView and a FrameLayout, both set once by a subclass through the
 * protected constructor.
 */
package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

public abstract class IconFrameBaseBinding extends ViewDataBinding {

  public final AppCompatImageView icon;
  public final FrameLayout frame;

  /**
   * _localFieldCount passes straight to ViewDataBinding; the two views are only stored.
   */
  protected IconFrameBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView icon, FrameLayout frame) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.frame = frame;
  }

}
