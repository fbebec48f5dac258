/*
 * Wraps a ConstraintLayout-rooted view tree and hands eleven of its views, found by resource id,
 * to the LayoutWhiteboardMainHorizontalBinding superclass constructor. The public constructor runs
 * ViewDataBinding.mapBindings over the root into a 12-slot array. Slot 0 holds the root, and slots
 * 1 to 11 are filled as sViewsWithIds directs. The private constructor casts those slots and
 * passes them on in a fixed order. No variables are bound, so the only state is the dirty flag:
 * markDirty sets it, hasPendingBindings reads it and executeBindings clears it, each under the
 * instance lock.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.lanrivex.res.ResourceIdTable;

public class BoardCardBindingImpl extends LayoutWhiteboardMainHorizontalBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view's resource id to its slot in the bindings array. Slots must stay within 1 to
     * 11, because the array has 12 entries and slot 0 is read as the root layout.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ResourceIdTable.creation_typeLayout, 1);
        sViewsWithIds.put(ResourceIdTable.bottom_toolBar, 2);
        sViewsWithIds.put(ResourceIdTable.bottom_editMode, 3);
        sViewsWithIds.put(ResourceIdTable.share_box, 4);
        sViewsWithIds.put(ResourceIdTable.creation_markSelect, 5);
        sViewsWithIds.put(ResourceIdTable.feedback_box, 6);
        sViewsWithIds.put(ResourceIdTable.style_mode, 7);
        sViewsWithIds.put(ResourceIdTable.stage_mode, 8);
        sViewsWithIds.put(ResourceIdTable.mic_mode, 9);
        sViewsWithIds.put(ResourceIdTable.crop_tool, 10);
        sViewsWithIds.put(ResourceIdTable.crop_mode, 11);
    }
    private final ConstraintLayout mboundView0;
    /**
     * Starts at -1 (all bits set), so hasPendingBindings() reports pending work even before markDirty() runs.
     */
    private long mDirtyFlags = -1L;

    public BoardCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The length 12 is one slot per sViewsWithIds entry plus slot 0 for the root. A null
        // sIncludes means no included layouts are mapped.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private BoardCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the superclass's parameter order, not slot order. For example,
        // crop_mode's slot 11 is passed fourth, while style_mode's slot 7 is passed first.
        // Reordering either side changes which view each superclass field receives, and a view of
        // another type fails its cast with ClassCastException here.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[7]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[2]
                , (com.jalnelia.aclass.view.CustomBoardCardView) bindings[11]
                , (com.jalnelia.aclass.view.CustomBoardImageView) bindings[10]
                , (com.jalnelia.aclass.view.CustomBoardCheckBox) bindings[6]
                , (android.widget.RelativeLayout) bindings[5]
                , (com.jalnelia.aclass.view.CustomBoardCheckBox) bindings[4]
                , (com.jalnelia.aclass.view.CustomBoardCheckBox) bindings[3]
                , (com.jalnelia.aclass.view.CustomBoardCheckBox) bindings[8]
                , (androidx.recyclerview.widget.RecyclerView) bindings[9]

        );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // This runs last, so the first rebind is requested only after the views and the root tag
        // are in place.
        markDirty();
    }

    /**
     * Nothing is bound, so executing only resets the flag, which makes hasPendingBindings return
     * false until markDirty runs again.
     */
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
