/*
 * Binds a list item whose ConstraintLayout root and three id-bearing views are mapped into a
 * 4-slot array. They are then passed to ItemCellBinding in the order root, slot 2, slot 3, slot 1.
 * The root is reached through the inherited rootLayout field. With no variables to bind, the class
 * only tracks one dirty flag: markDirty sets it and requests a rebind, executeBindings clears it,
 * and hasPendingBindings tests it.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.lanrivex.res.ResourceIdTable;

public class ItemCellBindingImpl extends ItemCellBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ResourceIdTable.profile_pictureFrame, 1);
        sViewsWithIds.put(ResourceIdTable.iconView, 2);
        sViewsWithIds.put(ResourceIdTable.labelView, 3);
    }
    // variables
    private long mDirtyFlags = -1;

    public ItemCellBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The count of 4 covers slot 0 plus ids mapped to 1, 2 and 3. An id outside the table
        // leaves its view unmapped.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ItemCellBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.TextView) bindings[3]
                , (android.view.View) bindings[1]

        );
        // The root's tag is cleared before setRootTag records this binding on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        markDirty();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    public void markDirty() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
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

}
