/*
 * Maps a LinearLayout-rooted view tree into a 9-slot array and passes eight of its views to the
 * ViewCourseMemberListLayoutBinding superclass constructor. Slot 0 is the root, kept privately in
 * mRootLayout. Slots 1 to 8 come from the ids in sViewsWithIds and are forwarded in the order 2,
 * 3, 7, 1, 8, 4, 5, 6. No variables are bound, so the only state is the dirty flag, which
 * markDirty sets, executeBindings clears and hasPendingBindings reads, always under the instance
 * lock.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.lanrivex.res.ResourceIdTable;

public class ListDetailBindingImpl extends ViewCourseMemberListLayoutBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps resource ids to slots 1 to 8. A slot's cast in the private constructor must match the
     * view type found under that id.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ResourceIdTable.toolBar, 1);
        sViewsWithIds.put(ResourceIdTable.detail_message, 2);
        sViewsWithIds.put(ResourceIdTable.detail_send, 3);
        sViewsWithIds.put(ResourceIdTable.entity_comment, 4);
        sViewsWithIds.put(ResourceIdTable.entity_repost, 5);
        sViewsWithIds.put(ResourceIdTable.entity_message, 6);
        sViewsWithIds.put(ResourceIdTable.message_list, 7);
        sViewsWithIds.put(ResourceIdTable.message_refresh, 8);
    }
    // views
    private final LinearLayout mRootLayout;
    // variables
    private long mDirtyFlags = -1;

    public ListDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The count of 9 is the root plus the eight mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private ListDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example, toolBar's slot 1 is the fourth argument, cast to TextView.
        // message_refresh's slot 8 is the fifth, cast to RecyclerView, and message_list's slot 7
        // is the third, cast to TextView. Changing an id's slot requires moving its argument to
        // keep the same superclass field.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[2]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[1]
                , (androidx.recyclerview.widget.RecyclerView) bindings[8]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[6]

        );
        // The LinearLayout root goes to no superclass field, so this class holds it itself.
        this.mRootLayout = (android.widget.LinearLayout) bindings[0];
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
     * requestRebind schedules a later pass through executeBindings, which resets the flag set just
     * before.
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
