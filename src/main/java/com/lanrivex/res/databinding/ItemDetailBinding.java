/*
 * Holds final references to the eighteen views of one layout, set once through the protected
 * constructor by a concrete subclass.
 */
package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ItemDetailBinding extends ViewDataBinding {
  public final ImageView icon;

  public final FrameLayout container;

  public final TextView courseName;

  public final TextView inviteCode;

  public final RelativeLayout inviteCodeContainer;

  public final RelativeLayout layoutNetSignal;

  public final TextView courseFinish;

  public final TextView exitCourse;

  public final View dividerTop;

  public final View divLine2;

  public final View dividerBottom;

  public final TextView courseMemberCount;

  public final TextView courseLength;

  public final RelativeLayout courseLengthContainer;

  public final ImageView avatarImage;

  public final TextView noteText;

  public final ConstraintLayout rootLayout;

  public final TextView actionText;

  /**
   * Assignment is purely positional, and ten of the eighteen parameter names differ from the
   * fields they fill: titleText goes to courseName, subtitleText to inviteCode, leftPanel to
   * inviteCodeContainer, rightPanel to layoutNetSignal, valueText to courseFinish, labelText to
   * exitCourse, dividerMiddle to divLine2, countText to courseMemberCount, statusText to
   * courseLength, and footerPanel to courseLengthContainer. A subclass that passes same-typed
   * views in a different order stores them under the wrong field with no error.
   */
  protected ItemDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, FrameLayout container, TextView titleText, TextView subtitleText,
      RelativeLayout leftPanel, RelativeLayout rightPanel, TextView valueText, TextView labelText,
      View dividerTop, View dividerMiddle, View dividerBottom, TextView countText,
      TextView statusText, RelativeLayout footerPanel, ImageView avatarImage, TextView noteText,
      ConstraintLayout rootLayout, TextView actionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.container = container;
    this.courseName = titleText;
    this.inviteCode = subtitleText;
    this.inviteCodeContainer = leftPanel;
    this.layoutNetSignal = rightPanel;
    this.courseFinish = valueText;
    this.exitCourse = labelText;
    this.dividerTop = dividerTop;
    this.divLine2 = dividerMiddle;
    this.dividerBottom = dividerBottom;
    this.courseMemberCount = countText;
    this.courseLength = statusText;
    this.courseLengthContainer = footerPanel;
    this.avatarImage = avatarImage;
    this.noteText = noteText;
    this.rootLayout = rootLayout;
    this.actionText = actionText;
  }
}
