/*
 * Holds final references to a text view and a progress bar, set once by the constructor that
 * subclasses call.
 */
package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ProgressTextBinding extends ViewDataBinding {
  public final TextView pickerName;

  public final ProgressBar progressBar;

  /**
   * The titleText argument is stored in pickerName.
   */
  protected ProgressTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleText, ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pickerName = titleText;
    this.progressBar = progressBar;
  }
}
