/*
 * Binds a tabbed layout whose seven id-listed views are handed to MainTabsBinding. The public
 * constructor lets data binding fill an eight-slot array. The private constructor casts each slot
 * to its view type and then marks the binding dirty. Nothing else is bound, so executeBindings
 * only resets the flag that hasPendingBindings reads.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.lanrivex.res.ViewIds;

public class HomeTabsAltBinding extends MainTabsBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot numbers are array positions, not the parent's parameter order. Slot 0 is reserved for
    // the root, giving 7 + 1 = 8 slots.
    sViewsWithIds.put(ViewIds.leftIcon, 1);
    sViewsWithIds.put(ViewIds.badgeIcon, 2);
    sViewsWithIds.put(ViewIds.tabContainer, 3);
    sViewsWithIds.put(ViewIds.rightIcon, 4);
    sViewsWithIds.put(ViewIds.tabLayout, 5);
    sViewsWithIds.put(ViewIds.tabTitleText, 6);
    sViewsWithIds.put(ViewIds.viewPager, 7);
  }

  private final LinearLayout rootLayout;

  private long mDirtyFlags = -1L;

  public HomeTabsAltBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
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

  private HomeTabsAltBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[]bindings) {
    // Parameters are positional: slot 4 (rightIcon) goes second, slot 3 (tabContainer) lands in
    // quickClassContain, and slot 2 (badgeIcon) goes last, into classCodeEntry.
    super(bindingComponent, root, 0, (android.widget.ImageView) bindings[1], (android.widget.ImageView) bindings[4], (android.widget.LinearLayout) bindings[3], (com.google.android.material.tabs.TabLayout) bindings[5], (android.widget.TextView) bindings[6], (com.jalnelia.aclass.view.MainViewPager) bindings[7], (android.widget.ImageView) bindings[2]);
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    markAllDirty();
  }
}
