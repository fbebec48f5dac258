/*
 * Binds a four-slot list item to ItemCellBinding. mapBindings puts the ConstraintLayout root in
 * slot 0 and three id-bearing views in slots 1 to 3. The private constructor forwards them as
 * root, icon, label and divider, so slot 1, profile_pictureFrame, arrives last as a plain View. No
 * variables are bound, so executeBindings only clears the dirty flag that markDirty sets and
 * hasPendingBindings reads.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.lanrivex.res.ResourceIdTable;

public class ItemCellAltBindingImpl extends ItemCellBinding {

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

    public ItemCellAltBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // There are 4 slots: the root plus the three ids in sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ItemCellAltBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.TextView) bindings[3]
                , (android.view.View) bindings[1]

        );
        // This uses the inherited rootLayout, which is slot 0, because the class keeps no root
        // field of its own. It must come after super(), which assigns that field.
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
