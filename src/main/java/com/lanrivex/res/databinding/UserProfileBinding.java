/*
 * Holds final references to the fourteen views of one layout (a ConstraintLayout, a
 * CircleImageView, two image views, a LinearLayout, seven text views and two plain views), set
 * once by the constructor that subclasses call.
 */
package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.velnovio.base.view.CircleImageView;

public abstract class UserProfileBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final CircleImageView avatarImage;

  public final ImageView badgeIcon;

  public final ImageView iconImage;

  public final LinearLayout infoContainer;

  public final TextView nameText;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView timeText;

  public final TextView countText;

  public final TextView tagText;

  public final TextView descText;

  /**
   * The two dividers are typed only as View, so any view kind can be passed for them.
   */
  public final View dividerTop;

  public final View dividerBottom;

  /**
   * Parameter names match field names one for one, but assignment is positional, so a subclass's
   * argument order decides which view each field holds. Two swapped same-typed arguments compile
   * without complaint.
   */
  protected UserProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, CircleImageView avatarImage, ImageView badgeIcon,
      ImageView iconImage, LinearLayout infoContainer, TextView nameText, TextView titleText,
      TextView subtitleText, TextView timeText, TextView countText, TextView tagText,
      TextView descText, View dividerTop, View dividerBottom) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.avatarImage = avatarImage;
    this.badgeIcon = badgeIcon;
    this.iconImage = iconImage;
    this.infoContainer = infoContainer;
    this.nameText = nameText;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.timeText = timeText;
    this.countText = countText;
    this.tagText = tagText;
    this.descText = descText;
    this.dividerTop = dividerTop;
    this.dividerBottom = dividerBottom;
  }
}
