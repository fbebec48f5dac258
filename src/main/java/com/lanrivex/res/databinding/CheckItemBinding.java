/*
 * Holds final references to a check box and two text views from one layout, and creates instances
 * through data binding. The three-argument inflate fetches the default binding component and hands
 * off to the four-argument form, which has the library inflate the layout resource and build the
 * concrete subclass.
 */
package com.lanrivex.res.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class CheckItemBinding extends ViewDataBinding {
  public final CheckBox checkbox;

  public final TextView hintText;

  public final TextView tvPrivacyAgreement;

  /**
   * The third view argument, named detailText, is stored in tvPrivacyAgreement, so subclasses must
   * pass the views in this order.
   */
  protected CheckItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox checkBox, TextView hintText, TextView detailText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkbox = checkBox;
    this.hintText = hintText;
    this.tvPrivacyAgreement = detailText;
  }

  public static CheckItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CheckItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<CheckItemBinding>inflateInternal(inflater, com.lanrivex.res.LayoutIds.checkItem, root, attachToRoot, component);
  }
}
