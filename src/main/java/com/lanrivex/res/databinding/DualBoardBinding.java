/*
 * Binds a FrameLayout-rooted layout holding two board images: mapBindings fills a three-slot array
 * whose slot 0 is the root, and the constructor hands slots 1 and 2 to DualBoardBaseBinding. It
 * then tags the root with this binding and requests a first rebind. Whether a rebind is pending is
 * kept in one lock-guarded dirty flag that executeBindings clears without touching any view.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;

import com.lanrivex.res.ViewIds;
import com.jalnelia.aclass.view.CustomBoardImageView;

public class DualBoardBinding extends DualBoardBaseBinding {

  private static final IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  // views
  private final FrameLayout root;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(ViewIds.boardImageId, 1);
    sViewsWithIds.put(ViewIds.boardOverlayId, 2);
  }

  private long mDirtyFlags = -1;

  public DualBoardBinding(DataBindingComponent bindingComponent,
      View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private DualBoardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 1 (boardImageId) becomes leftImage and slot 2 (boardOverlayId) becomes rightImage, so
    // both views must be CustomBoardImageView or the cast throws.
    super(bindingComponent, root, 0
        , (CustomBoardImageView) bindings[1]
        , (CustomBoardImageView) bindings[2]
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
