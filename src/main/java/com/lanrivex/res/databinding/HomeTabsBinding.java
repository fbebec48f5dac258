/*
 * Binds an eight-slot tabbed layout to MainTabsBinding's fields. Data binding maps the root to
 * slot 0 and seven id-listed views to slots 1 to 7, and the private constructor casts and forwards
 * them. A dirty flag, guarded by this object's lock, tracks whether a rebind is pending.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.lanrivex.res.ViewIds;

public class HomeTabsBinding extends MainTabsBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(ViewIds.leftIcon, 1);
    sViewsWithIds.put(ViewIds.badgeIcon, 2);
    sViewsWithIds.put(ViewIds.tabContainer, 3);
    sViewsWithIds.put(ViewIds.rightIcon, 4);
    sViewsWithIds.put(ViewIds.tabLayout, 5);
    sViewsWithIds.put(ViewIds.tabTitleText, 6);
    sViewsWithIds.put(ViewIds.viewPager, 7);
  }

  private final LinearLayout rootLayout;

  /**
   * Any nonzero value counts as pending; markAllDirty stores 1 and executeBindings stores 0.
   */
  private long mDirtyFlags = -1L;

  public HomeTabsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  public void markAllDirty() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  private HomeTabsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[]bindings) {
    // Slot 6 (tabTitleText) becomes tvHistoryType and slot 5 (tabLayout) becomes tabIndicator;
    // changing the order here swaps the views stored in the parent's fields.
    super(bindingComponent, root, 0, (android.widget.ImageView) bindings[1], (android.widget.ImageView) bindings[4], (android.widget.LinearLayout) bindings[3], (com.google.android.material.tabs.TabLayout) bindings[5], (android.widget.TextView) bindings[6], (com.jalnelia.aclass.view.MainViewPager) bindings[7], (android.widget.ImageView) bindings[2]);
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Requested after setRootTag, so the rebind starts with the root already associated with this
    // binding.
    markAllDirty();
  }
}
