/*
 * Wraps a ConstraintLayout-rooted view tree and passes fourteen of its views, found by resource
 * id, to the LayoutWhiteboardMainToolBinding superclass constructor. mapBindings fills a 15-slot
 * array: slot 0 is the root, kept in mRootLayout, and slots 1 to 14 follow sViewsWithIds. The
 * private constructor casts each slot to its expected view type and forwards them in the
 * superclass's parameter order. No variables are bound, so markDirty, hasPendingBindings and
 * executeBindings only set, test and clear one dirty flag under the instance lock.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.lanrivex.res.ResourceIdTable;

public class BoardFragmentBindingImpl extends LayoutWhiteboardMainToolBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each resource id to a slot number in 1 to 14. A new entry needs a matching slot, a
     * larger count in the mapBindings call and a place in the super() argument list.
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
        sViewsWithIds.put(ResourceIdTable.action_repost, 9);
        sViewsWithIds.put(ResourceIdTable.action_broadCast, 10);
        sViewsWithIds.put(ResourceIdTable.action_comment, 11);
        sViewsWithIds.put(ResourceIdTable.action_share, 12);
        sViewsWithIds.put(ResourceIdTable.crop_tool, 13);
        sViewsWithIds.put(ResourceIdTable.crop_mode, 14);
    }
    // views
    private final ConstraintLayout mRootLayout;
    // variables
    private long mDirtyFlags = -1;

    public BoardFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The length 15 is the root slot plus the fourteen ids above. No included layouts are
        // mapped, because sIncludes is null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private BoardFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are not passed in id order. For example, action_repost's slot 9 is the ninth
        // argument, crop_mode's slot 14 is the fourth, and bottom_editMode's slot 3 is the
        // thirteenth, cast to CustomBoardImageView. Swapping two arguments silently swaps the
        // superclass fields they land in.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[7]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
                , (androidx.appcompat.widget.LinearLayoutCompat) bindings[2]
                , (com.jalnelia.aclass.view.CustomBoardCardView) bindings[14]
                , (com.jalnelia.aclass.view.CustomBoardImageView) bindings[13]
                , (com.jalnelia.aclass.view.CustomBoardCheckBox) bindings[6]
                , (android.widget.RelativeLayout) bindings[5]
                , (com.jalnelia.aclass.view.CustomBoardCheckBox) bindings[4]
                , (com.jalnelia.aclass.view.CustomBoardImageView) bindings[9]
                , (com.jalnelia.aclass.view.CustomBoardImageView) bindings[11]
                , (com.jalnelia.aclass.view.CustomBoardImageView) bindings[12]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
                , (com.jalnelia.aclass.view.CustomBoardImageView) bindings[3]
                , (com.jalnelia.aclass.view.CustomBoardCheckBox) bindings[8]

        );
        // The root slot is not passed to super(), so this class keeps its own reference and clears
        // its tag.
        this.mRootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        setRootTag(root);
        markDirty();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Setting the flag before requestRebind lets a rebind see pending work. requestRebind asks
     * ViewDataBinding to schedule one, and that later reaches executeBindings.
     */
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
