/*
 * Binds a FrameLayout-rooted layout to CourseUserDialogBinding's twenty-five view parameters. The
 * public constructor has data binding collect the root and twenty-five id-listed views into a
 * twenty-six-slot array. The private constructor casts each slot to its widget type, passes the
 * views on in the parent's parameter order, keeps slot 0 as container3, and requests a rebind.
 * Nothing is bound, so executeBindings only zeroes the dirty flag read by hasPendingBindings.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.lanrivex.res.ViewIds;

public class ToggleTablePageBinding extends CourseUserDialogBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot numbers come from this id map and do not follow the parent's parameter order: toggleOne
    // is slot 16 but passed tenth, and labelOne is slot 25 but passed eighteenth.
    sViewsWithIds.put(ViewIds.container, 1);
    sViewsWithIds.put(ViewIds.icon, 2);
    sViewsWithIds.put(ViewIds.headerText, 3);
    sViewsWithIds.put(ViewIds.dividerTop, 4);
    sViewsWithIds.put(ViewIds.iconLeft, 5);
    sViewsWithIds.put(ViewIds.labelFive, 6);
    sViewsWithIds.put(ViewIds.iconRight, 7);
    sViewsWithIds.put(ViewIds.labelSeven, 8);
    sViewsWithIds.put(ViewIds.iconCenter, 9);
    sViewsWithIds.put(ViewIds.labelFour, 10);
    sViewsWithIds.put(ViewIds.secondDivider, 11);
    sViewsWithIds.put(ViewIds.optionTable, 12);
    sViewsWithIds.put(ViewIds.toggleFour, 13);
    sViewsWithIds.put(ViewIds.toggleThree, 14);
    sViewsWithIds.put(ViewIds.rowOne, 15);
    sViewsWithIds.put(ViewIds.toggleOne, 16);
    sViewsWithIds.put(ViewIds.toggleTwo, 17);
    sViewsWithIds.put(ViewIds.rowThree, 18);
    sViewsWithIds.put(ViewIds.labelThree, 19);
    sViewsWithIds.put(ViewIds.labelSix, 20);
    sViewsWithIds.put(ViewIds.rowTwo, 21);
    sViewsWithIds.put(ViewIds.labelTwo, 22);
    sViewsWithIds.put(ViewIds.labelEight, 23);
    sViewsWithIds.put(ViewIds.rowFour, 24);
    sViewsWithIds.put(ViewIds.labelOne, 25);
  }

  private final FrameLayout container3;

  private long mDirtyFlags = -1L;

  public ToggleTablePageBinding(androidx.databinding.DataBindingComponent bindingComponent,
      View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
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

  private ToggleTablePageBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[]bindings) {
    // Each of slots 1 to 25 appears once. The toggles go in as slots 16, 17, 14, 13 and the rows
    // as 15, 21, 18, 24, matching toggleOne to toggleFour and rowOne to rowFour in the id map.
    super(bindingComponent, root, 0, (android.widget.ImageView) bindings[2], (android.widget.FrameLayout) bindings[1], (android.view.View) bindings[4], (android.view.View) bindings[11], (android.widget.ImageView) bindings[5], (android.widget.ImageView) bindings[9], (android.widget.ImageView) bindings[7], (android.widget.TextView) bindings[3], (android.widget.TableLayout) bindings[12], (android.widget.ToggleButton) bindings[16], (android.widget.ToggleButton) bindings[17], (android.widget.ToggleButton) bindings[14], (android.widget.ToggleButton) bindings[13], (android.widget.TableRow) bindings[15], (android.widget.TableRow) bindings[21], (android.widget.TableRow) bindings[18], (android.widget.TableRow) bindings[24], (android.widget.TextView) bindings[25], (android.widget.TextView) bindings[22], (android.widget.TextView) bindings[19], (android.widget.TextView) bindings[10], (android.widget.TextView) bindings[6], (android.widget.TextView) bindings[20], (android.widget.TextView) bindings[8], (android.widget.TextView) bindings[23]);
    this.container3 = (android.widget.FrameLayout) bindings[0];
    this.container3.setTag(null);
    setRootTag(root);
    // Comes last, so requestRebind sees a binding whose views and root tag are already set.
    markAllDirty();
  }
}
