/*
 * Holds final references to four text views and a status icon, filled once by the constructor that
 * subclasses call.
 */
package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class InfoRowBinding extends ViewDataBinding {
  public final TextView nameText;

  public final TextView codeText;

  public final ImageView statusIcon;

  public final TextView timeText;

  public final TextView detailText;

  /**
   * Arguments are stored in the order given, so a subclass must pass the name view first and the
   * detail view last.
   */
  protected InfoRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView nameText, TextView codeText, ImageView statusIcon, TextView timeText,
      TextView detailText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameText = nameText;
    this.codeText = codeText;
    this.statusIcon = statusIcon;
    this.timeText = timeText;
    this.detailText = detailText;
  }
}
