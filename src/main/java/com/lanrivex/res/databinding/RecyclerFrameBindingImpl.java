/*
 * Binds a two-view layout to RecyclerFrameBinding. mapBindings puts the root, a
 * CustomBoardFrameLayout, in slot 0 and the boardRecycler view in slot 1, and these become
 * frameLayout and recyclerView. No variables are bound, so the class only keeps a dirty flag:
 * markDirty sets it, hasPendingBindings reads it and executeBindings clears it.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.lanrivex.res.ResourceIdTable;

public class RecyclerFrameBindingImpl extends RecyclerFrameBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ResourceIdTable.boardRecycler, 1);
    }
    // variables
    private long mDirtyFlags = -1;

    public RecyclerFrameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Two slots: the root and the one id in sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private RecyclerFrameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.jalnelia.aclass.view.CustomBoardFrameLayout) bindings[0]
                , (androidx.recyclerview.widget.RecyclerView) bindings[1]

        );
        // The inherited frameLayout is the root, so its tag is cleared through that field after
        // super() has assigned it.
        this.frameLayout.setTag(null);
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
