/*
 * Binds a ConstraintLayout-rooted profile header to UserProfileBinding. mapBindings fills a
 * 15-slot array with the root in slot 0 and fourteen id-bearing views in slots 1 to 14. The
 * private constructor keeps the root for itself and forwards the other slots in the superclass's
 * parameter order, casting each to the view type that parameter expects. With no bound variables,
 * the dirty flag alone carries state: markDirty sets it and requests a rebind, executeBindings
 * clears it, and hasPendingBindings tests it.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.lanrivex.res.ResourceIdTable;

public class ProfileHeaderAltBindingImpl extends UserProfileBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each resource id to one slot from 1 to 14. Two ids with the same slot would leave only
     * one of the views reachable.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ResourceIdTable.profile_pictureFrame, 1);
        sViewsWithIds.put(ResourceIdTable.profile_toolLayout, 2);
        sViewsWithIds.put(ResourceIdTable.profile_level, 3);
        sViewsWithIds.put(ResourceIdTable.profile_name, 4);
        sViewsWithIds.put(ResourceIdTable.profile_profileImage, 5);
        sViewsWithIds.put(ResourceIdTable.profile_pictureIcon, 6);
        sViewsWithIds.put(ResourceIdTable.share_stateLayout, 7);
        sViewsWithIds.put(ResourceIdTable.share_delay, 8);
        sViewsWithIds.put(ResourceIdTable.share_status, 9);
        sViewsWithIds.put(ResourceIdTable.feed_books, 10);
        sViewsWithIds.put(ResourceIdTable.feed_difficultString, 11);
        sViewsWithIds.put(ResourceIdTable.feed_headerDivider, 12);
        sViewsWithIds.put(ResourceIdTable.feed_brushes, 13);
        sViewsWithIds.put(ResourceIdTable.feed_space, 14);
    }
    // views
    private final ConstraintLayout mRootLayout;
    // variables
    private long mDirtyFlags = -1;

    public ProfileHeaderAltBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The 15 slots are the root plus the fourteen ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private ProfileHeaderAltBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order is 2, 6, 14, 10, 12, 5, 8, 9, 4, 11, 13, 7, 1, 3. So
        // profile_toolLayout's slot 2 is first, as a ConstraintLayout, and profile_pictureIcon's
        // slot 6 is second, as a CircleImageView. profile_pictureFrame and profile_level, slots 1
        // and 3, are the last two, as plain Views.
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
                , (com.velnovio.base.view.CircleImageView) bindings[6]
                , (android.widget.ImageView) bindings[14]
                , (android.widget.ImageView) bindings[10]
                , (android.widget.LinearLayout) bindings[12]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[9]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[11]
                , (android.widget.TextView) bindings[13]
                , (android.widget.TextView) bindings[7]
                , (android.view.View) bindings[1]
                , (android.view.View) bindings[3]

        );
        // Slot 0 is not among the super() arguments, so the root is kept here and its tag cleared
        // before setRootTag links the binding to it.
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
     * The flag is set inside the lock, and requestRebind is called outside it.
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
