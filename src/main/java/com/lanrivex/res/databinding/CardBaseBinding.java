/*
 * Holds five views of a card layout, assigned once through the protected constructor for
 * subclasses to use.
 */
package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class CardBaseBinding extends ViewDataBinding {

  public final ImageView addCourse;
  public final TextView courseTab;
  public final ConstraintLayout courseTabContainer;
  public final ImageView actionImage;
  public final TextView whiteBoard;

  /**
   * Parameters map to fields by position, not by name: icon to addCourse, label to courseTab,
   * contentLayout to courseTabContainer, actionImage to actionImage, actionText to whiteBoard.
   */
  protected CardBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, TextView label, ConstraintLayout contentLayout, ImageView actionImage,
      TextView actionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addCourse = icon;
    this.courseTab = label;
    this.courseTabContainer = contentLayout;
    this.actionImage = actionImage;
    this.whiteBoard = actionText;
  }

}
