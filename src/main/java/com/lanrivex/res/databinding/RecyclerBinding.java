/*
 * Binds a FrameLayout-rooted layout with a title and a RecyclerView: mapBindings fills a five-slot
 * array, slot 0 the root and slots 1 to 4 the ids in the table, and the constructor passes those
 * four views to LayoutCourseSwitchBinding's constructor. It then tags the root with this binding
 * and requests a first rebind. A lock-guarded dirty flag records whether a rebind is pending, and
 * executeBindings only clears it.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrivex.res.ViewIds;

public class RecyclerBinding extends LayoutCourseSwitchBinding {

  private static final IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  // views
  private final FrameLayout root;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(ViewIds.trailingImageId, 1);
    sViewsWithIds.put(ViewIds.leadingImageId, 2);
    sViewsWithIds.put(ViewIds.titleId, 3);
    sViewsWithIds.put(ViewIds.recyclerViewId, 4);
  }

  private long mDirtyFlags = -1;

  public RecyclerBinding(DataBindingComponent bindingComponent,
      View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private RecyclerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The leading image (slot 2) comes before the trailing image (slot 1), then the title (3) and
    // the list (4).
    super(bindingComponent, root, 0
        , (ImageView) bindings[2]
        , (ImageView) bindings[1]
        , (TextView) bindings[3]
        , (RecyclerView) bindings[4]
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
