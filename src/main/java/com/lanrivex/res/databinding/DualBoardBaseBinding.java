/*
 * Holds two CustomBoardImageView fields, leftImage and rightImage, set once by a subclass through
 * the protected constructor alongside ViewDataBinding's own arguments.
 */
package com.lanrivex.res.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.jalnelia.aclass.view.CustomBoardImageView;

public abstract class DualBoardBaseBinding extends ViewDataBinding {

  public final CustomBoardImageView leftImage;
  public final CustomBoardImageView rightImage;

  protected DualBoardBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomBoardImageView leftImage, CustomBoardImageView rightImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftImage = leftImage;
    this.rightImage = rightImage;
  }

}
