/*
 * Binds a RelativeLayout-rooted list item: mapBindings fills an eleven-slot array, slot 0 the root
 * and slots 1 to 10 the views named in the id table, and the constructor forwards those ten views
 * to CourseToolsBinding's constructor. It then clears the root's tag, stores this binding on the
 * root and requests a first rebind. markDirty, executeBindings and hasPendingBindings share one
 * dirty flag under the instance lock; executeBindings only clears it.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.lanrivex.res.ViewIds;

public class ListItemBinding extends CourseToolsBinding {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    // views
    private final RelativeLayout root;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.itemLayoutId, 1);
        sViewsWithIds.put(ViewIds.subtitleTextId, 2);
        sViewsWithIds.put(ViewIds.topLayoutId, 3);
        sViewsWithIds.put(ViewIds.listIconId, 4);
        sViewsWithIds.put(ViewIds.iconThreeId, 5);
        sViewsWithIds.put(ViewIds.titleTextId, 6);
        sViewsWithIds.put(ViewIds.iconOneId, 7);
        sViewsWithIds.put(ViewIds.iconTwoId, 8);
        sViewsWithIds.put(ViewIds.iconFourId, 9);
        sViewsWithIds.put(ViewIds.footerTextId, 10);
    }

    private long mDirtyFlags = -1;

    public ListItemBinding(DataBindingComponent bindingComponent, View root) {
        // 11 is one slot for the root plus one for each of the ten ids in sViewsWithIds; a new id
        // needs both a table entry and a larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private ListItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are taken in the super constructor's parameter order, not table order: 4, 3, 1, 6,
        // 2, 7, 8, 5, 9, 10.
        super(bindingComponent, root, 0
                , (ImageView) bindings[4]
                , (ConstraintLayout) bindings[3]
                , (ConstraintLayout) bindings[1]
                , (TextView) bindings[6]
                , (TextView) bindings[2]
                , (ImageView) bindings[7]
                , (ImageView) bindings[8]
                , (ImageView) bindings[5]
                , (ImageView) bindings[9]
                , (TextView) bindings[10]
        );
        this.root = (RelativeLayout) bindings[0];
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
