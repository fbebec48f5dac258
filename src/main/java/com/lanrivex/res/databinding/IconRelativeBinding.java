/*
 * Binds a layout whose root is the RelativeLayout container: mapBindings returns a two-slot array
 * with the root in slot 0 and the iconId view in slot 1, and both pass to IconRelativeBaseBinding
 * instead of a separate root field. The constructor tags the root with this binding and requests a
 * first rebind, and a dirty flag under the instance lock records whether one is still pending.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;

import com.lanrivex.res.ViewIds;

public class IconRelativeBinding extends IconRelativeBaseBinding {

  private static final IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(ViewIds.iconId, 1);
  }

  private long mDirtyFlags = -1;

  public IconRelativeBinding(DataBindingComponent bindingComponent,
      View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private IconRelativeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (AppCompatImageView) bindings[1]
        , (RelativeLayout) bindings[0]
    );
    // container is the root view here, so this clears the root's tag before setRootTag stores the
    // binding.
    this.container.setTag(null);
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
