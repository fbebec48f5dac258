/*
 * Holds the two views a board layout binding exposes, a CustomBoardImageView and a plain View,
 * assigned once by a subclass through the protected constructor.
 */
package com.lanrivex.res.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.jalnelia.aclass.view.CustomBoardImageView;

public abstract class BoardViewBaseBinding extends ViewDataBinding {

  public final CustomBoardImageView boardImage;
  public final View anchor;

  protected BoardViewBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomBoardImageView boardImage, View anchor) {
    super(_bindingComponent, _root, _localFieldCount);
    this.boardImage = boardImage;
    this.anchor = anchor;
  }

}
