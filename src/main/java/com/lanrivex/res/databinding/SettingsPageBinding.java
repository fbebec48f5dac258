/*
 * Binds a layout with a FrameLayout root to CourseSettingDialogBinding's eighteen view parameters.
 * The public constructor has data binding gather the root plus eighteen id-listed views into a
 * nineteen-slot array. The private constructor casts each slot and passes the views on in the
 * parent's parameter order, which differs from slot order. No variables are bound, so
 * executeBindings only clears the dirty flag, and hasPendingBindings reports whether that has
 * happened yet.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.lanrivex.res.ViewIds;

public class SettingsPageBinding extends CourseSettingDialogBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slots follow this map, not the parent's parameter order: headerText sits in slot 3 but is
    // passed sixteenth, and titleText in slot 17 is passed third.
    sViewsWithIds.put(ViewIds.container, 1);
    sViewsWithIds.put(ViewIds.icon, 2);
    sViewsWithIds.put(ViewIds.headerText, 3);
    sViewsWithIds.put(ViewIds.dividerTop, 4);
    sViewsWithIds.put(ViewIds.labelText, 5);
    sViewsWithIds.put(ViewIds.secondDivider, 6);
    sViewsWithIds.put(ViewIds.footerPanel, 7);
    sViewsWithIds.put(ViewIds.statusText, 8);
    sViewsWithIds.put(ViewIds.rightPanel, 9);
    sViewsWithIds.put(ViewIds.valueText, 10);
    sViewsWithIds.put(ViewIds.leftPanel, 11);
    sViewsWithIds.put(ViewIds.subtitleText, 12);
    sViewsWithIds.put(ViewIds.innerLayout, 13);
    sViewsWithIds.put(ViewIds.dividerBottom, 14);
    sViewsWithIds.put(ViewIds.avatarImage, 15);
    sViewsWithIds.put(ViewIds.actionText, 16);
    sViewsWithIds.put(ViewIds.titleText, 17);
    sViewsWithIds.put(ViewIds.countText, 18);
  }

  private final FrameLayout container2;

  private long mDirtyFlags = -1L;

  public SettingsPageBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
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

  private SettingsPageBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[]bindings) {
    // Every slot from 1 to 18 is used exactly once. Slot 13 (innerLayout) is the ConstraintLayout
    // argument, and slot 0 is kept for container2 below.
    super(bindingComponent, root, 0, (android.widget.ImageView) bindings[2], (android.widget.FrameLayout) bindings[1], (android.widget.TextView) bindings[17], (android.widget.TextView) bindings[12], (android.widget.RelativeLayout) bindings[11], (android.widget.RelativeLayout) bindings[9], (android.widget.TextView) bindings[10], (android.widget.TextView) bindings[5], (android.view.View) bindings[4], (android.view.View) bindings[6], (android.view.View) bindings[14], (android.widget.TextView) bindings[18], (android.widget.TextView) bindings[8], (android.widget.RelativeLayout) bindings[7], (android.widget.ImageView) bindings[15], (android.widget.TextView) bindings[3], (androidx.constraintlayout.widget.ConstraintLayout) bindings[13], (android.widget.TextView) bindings[16]);
    this.container2 = (android.widget.FrameLayout) bindings[0];
    this.container2.setTag(null);
    setRootTag(root);
    // Runs after the views and root tag are set, since it calls requestRebind.
    markAllDirty();
  }
}
