/*
 * Binds a layout holding a check box and two text views, with no bound variables. The public
 * constructor has data binding collect the views into an array. The private constructor passes
 * them to the parent and requests a rebind. executeBindings then only clears the dirty flag that
 * hasPendingBindings reports.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.lanrivex.res.ViewIds;

public class CheckOptionBinding extends LayoutPrivacyCheckBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Holds slots 1 to 3. Slot 0 is the root, which is not in this map, which is why mapBindings
   * gets a size of 4.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(ViewIds.checkBox, 1);
    sViewsWithIds.put(ViewIds.hintText, 2);
    sViewsWithIds.put(ViewIds.detailText, 3);
  }

  private final LinearLayout rootLayout;

  private long mDirtyFlags = -1L;

  public CheckOptionBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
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

  private CheckOptionBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[]bindings) {
    super(bindingComponent, root, 0, (android.widget.CheckBox) bindings[1], (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[3]);
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Runs last, so the views and the root tag are in place before a rebind is requested.
    markAllDirty();
  }
}
