/*
 * Binds a row layout with a RelativeLayout root to InfoRowBinding's five views. Data binding fills
 * a six-slot array from the id map. The private constructor forwards slots 4, 1, 2, 3, 5, so the
 * name view comes first, and then a rebind is requested. executeBindings has nothing to bind and
 * only resets the dirty flag.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.lanrivex.res.ViewIds;

public class TitledItemBinding extends InfoRowBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(ViewIds.codeText, 1);
    sViewsWithIds.put(ViewIds.statusIcon, 2);
    sViewsWithIds.put(ViewIds.timeText, 3);
    sViewsWithIds.put(ViewIds.nameText, 4);
    // rowDetailText takes slot 5 and is passed last, into InfoRowBinding's detailText.
    sViewsWithIds.put(ViewIds.rowDetailText, 5);
  }

  private final RelativeLayout rootLayout;

  /**
   * Guarded by this object's lock. Any nonzero value, including the initial -1, makes
   * hasPendingBindings return true.
   */
  private long mDirtyFlags = -1L;

  public TitledItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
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

  private TitledItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[]bindings) {
    super(bindingComponent, root, 0, (android.widget.TextView) bindings[4], (android.widget.TextView) bindings[1], (android.widget.ImageView) bindings[2], (android.widget.TextView) bindings[3], (android.widget.TextView) bindings[5]);
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    markAllDirty();
  }
}
