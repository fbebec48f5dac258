/*
 * Holds final references to seven views of a tabbed layout (three image views, a LinearLayout, a
 * TabLayout, a TextView and a MainViewPager), assigned once by the constructor that subclasses
 * call.
 */
package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;
import com.jalnelia.aclass.view.MainViewPager;

public abstract class MainTabsBinding extends ViewDataBinding {
  public final ImageView leftIcon;

  public final ImageView rightIcon;

  public final LinearLayout quickClassContain;

  public final TabLayout tabIndicator;

  public final TextView tvHistoryType;

  public final MainViewPager viewPager;

  public final ImageView classCodeEntry;

  /**
   * Assignment is positional: tabContainer fills quickClassContain, titleText fills tvHistoryType,
   * contentPager fills viewPager, and badgeIcon fills classCodeEntry.
   */
  protected MainTabsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView leftIcon, ImageView rightIcon, LinearLayout tabContainer, TabLayout tabLayout,
      TextView titleText, MainViewPager contentPager, ImageView badgeIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.quickClassContain = tabContainer;
    this.tabIndicator = tabLayout;
    this.tvHistoryType = titleText;
    this.viewPager = contentPager;
    this.classCodeEntry = badgeIcon;
  }
}
