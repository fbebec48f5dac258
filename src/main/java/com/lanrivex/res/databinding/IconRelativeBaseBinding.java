/*
 * Holds an icon AppCompatImageView and a RelativeLayout container, both set once by a subclass
 * through the protected constructor, with _localFieldCount passed straight to ViewDataBinding.
 */
package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

public abstract class IconRelativeBaseBinding extends ViewDataBinding {

  public final AppCompatImageView icon;
  public final RelativeLayout container;

  protected IconRelativeBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView icon, RelativeLayout container) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.container = container;
  }

}
