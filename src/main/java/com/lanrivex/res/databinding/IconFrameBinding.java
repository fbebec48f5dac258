/*
 * Binds a layout whose root is itself the FrameLayout: mapBindings fills a two-slot array, slot 0
 * the root and slot 1 the icon, and both go to IconFrameBaseBinding, so this class keeps no root
 * field of its own. The constructor tags the root with this binding and requests a first rebind,
 * tracked by a lock-guarded dirty flag that executeBindings clears without setting any view.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;

import com.lanrivex.res.ViewIds;

public class IconFrameBinding extends IconFrameBaseBinding {

  private static final IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(ViewIds.iconId, 1);
  }

  private long mDirtyFlags = -1;

  public IconFrameBinding(DataBindingComponent bindingComponent,
      View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private IconFrameBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (AppCompatImageView) bindings[1]
        , (FrameLayout) bindings[0]
    );
    // frame holds the root view here, so clearing its tag clears the root's tag before setRootTag
    // stores this binding.
    this.frame.setTag(null);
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
