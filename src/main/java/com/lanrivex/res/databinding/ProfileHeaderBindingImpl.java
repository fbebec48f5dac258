/*
 * Binds the same profile-header layout shape to UserProfileBinding, using a 15-slot array that
 * mapBindings fills from the root view. Slot 0 is the ConstraintLayout root, stored in
 * mRootLayout. Slots 1 to 14 are located through sViewsWithIds and forwarded, cast, in superclass
 * parameter order. There are no bound variables, so executeBindings only resets the dirty flag.
 * markDirty raises that flag and schedules a rebind, and hasPendingBindings reports whether the
 * flag is nonzero.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.lanrivex.res.ResourceIdTable;

public class ProfileHeaderBindingImpl extends UserProfileBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each resource id to a slot from 1 to 14. The mapBindings count must stay one above the
     * highest slot.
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

    public ProfileHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private ProfileHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are forwarded out of order. feed_space's slot 14 is the third argument, as an
        // ImageView, and feed_headerDivider's slot 12 is the fifth, as a LinearLayout. A
        // mismatched view type throws ClassCastException at construction.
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
        // The root is kept only here, because super() receives no slot-0 view.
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
     * Used by the constructor to request the first bind once the views are wired.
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
