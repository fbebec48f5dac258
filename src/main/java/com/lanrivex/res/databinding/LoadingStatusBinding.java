/*
 * Binds a layout with a progress bar and a progress text view under a ConstraintLayout root to
 * ProgressTextBinding's fields. Data binding fills a three-slot array, and the private constructor
 * forwards slots 2 and 1 in that order. The dirty flag then stays at 1 until executeBindings
 * clears it.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.lanrivex.res.ViewIds;

public class LoadingStatusBinding extends ProgressTextBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(ViewIds.progressBar, 1);
    sViewsWithIds.put(ViewIds.progressText, 2);
  }

  private final ConstraintLayout rootLayout;

  private long mDirtyFlags = -1L;

  public LoadingStatusBinding(androidx.databinding.DataBindingComponent bindingComponent,
      View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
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

  private LoadingStatusBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[]bindings) {
    // ProgressTextBinding takes the text view first, so slot 2 (progressText) goes before slot 1
    // (progressBar) and is stored in pickerName.
    super(bindingComponent, root, 0, (android.widget.TextView) bindings[2], (android.widget.ProgressBar) bindings[1]);
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // The root's tag is cleared only after mapBindings has already produced the array in the
    // public constructor.
    this.rootLayout.setTag(null);
    setRootTag(root);
    markAllDirty();
  }
}
