/*
 * Binds a ConstraintLayout-rooted card layout: mapBindings fills a six-slot array, slot 0 holding
 * the root and slots 1 to 5 the views listed in the id table, and the constructor passes those
 * views to LayoutCourseTabBinding's constructor. The root is then tagged with this binding and a
 * first rebind is requested. The dirty flag, read and written under the instance lock, is set by
 * markDirty and cleared by executeBindings, which sets no view state.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.lanrivex.res.ViewIds;

public class CardBinding extends LayoutCourseTabBinding {

  private static final IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  // views
  private final ConstraintLayout root;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(ViewIds.actionImageId, 1);
    sViewsWithIds.put(ViewIds.cardLayoutId, 2);
    sViewsWithIds.put(ViewIds.actionTextId, 3);
    sViewsWithIds.put(ViewIds.labelId, 4);
    sViewsWithIds.put(ViewIds.leadingImageId, 5);
  }

  private long mDirtyFlags = -1;

  public CardBinding(DataBindingComponent bindingComponent,
      View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private CardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the super constructor's parameter order, so slots are taken out of table
    // order: 5, 4, 2, 1, 3.
    super(bindingComponent, root, 0
        , (ImageView) bindings[5]
        , (TextView) bindings[4]
        , (ConstraintLayout) bindings[2]
        , (ImageView) bindings[1]
        , (TextView) bindings[3]
    );
    this.root = (ConstraintLayout) bindings[0];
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
