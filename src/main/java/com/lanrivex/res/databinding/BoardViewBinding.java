/*
 * Binds a FrameLayout-rooted board layout by letting ViewDataBinding.mapBindings find its views
 * and passing them up to BoardViewBaseBinding. The view-id table fixes each view's array slot, and
 * the constructor then stores this binding on the root and requests a first rebind. One dirty
 * flag, read and written under the instance lock, records whether a rebind is pending;
 * executeBindings only clears it and sets no view state.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;

import com.lanrivex.res.ViewIds;
import com.jalnelia.aclass.view.CustomBoardImageView;

public class BoardViewBinding extends BoardViewBaseBinding {

  private static final IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  // views
  private final FrameLayout root;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 1, the overlay view, becomes anchor; slot 2, the image, becomes boardImage.
    sViewsWithIds.put(ViewIds.boardOverlayId, 1);
    sViewsWithIds.put(ViewIds.boardImageId, 2);
  }

  private long mDirtyFlags = -1;

  public BoardViewBinding(DataBindingComponent bindingComponent,
      View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private BoardViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (CustomBoardImageView) bindings[2]
        , (View) bindings[1]
    );
    this.root = (FrameLayout) bindings[0];
    this.root.setTag(null);
    this.setRootTag(root);

    markDirty();
  }

  public void markDirty() {
    synchronized (this) {
      mDirtyFlags = 1;
    }
    this.requestRebind();
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
}
