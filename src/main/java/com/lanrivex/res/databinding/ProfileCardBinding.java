/*
 * Binds a ConstraintLayout-rooted profile card: mapBindings walks the views and fills a
 * twelve-slot array, slot 0 the root and slots 1 to 11 the ids in the table, and the constructor
 * hands the eleven views to UserCardBinding's constructor with the avatar cast to CircleImageView.
 * It then clears the root's tag, stores this binding on it and requests a first rebind. markDirty
 * and executeBindings set and clear one lock-guarded dirty flag, and no view state is bound.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.velnovio.base.view.CircleImageView;
import com.lanrivex.res.ViewIds;

public class ProfileCardBinding extends UserCardBinding {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    // views
    private final ConstraintLayout rootLayout2;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.topDividerId, 1);
        sViewsWithIds.put(ViewIds.contentLayoutId, 2);
        sViewsWithIds.put(ViewIds.bottomDividerId, 3);
        sViewsWithIds.put(ViewIds.nameTextId, 4);
        sViewsWithIds.put(ViewIds.infoTextId, 5);
        sViewsWithIds.put(ViewIds.avatarId, 6);
        sViewsWithIds.put(ViewIds.detailTextId, 7);
        sViewsWithIds.put(ViewIds.extraTextId, 8);
        sViewsWithIds.put(ViewIds.badgeImageId, 9);
        sViewsWithIds.put(ViewIds.statusTextId, 10);
        sViewsWithIds.put(ViewIds.summaryTextId, 11);
    }

    /**
     * Starts at -1, becomes 1 when the constructor calls markDirty and 0 after executeBindings;
     * any nonzero value counts as pending.
     */
    private long mDirtyFlags = -1;

    public ProfileCardBinding(DataBindingComponent bindingComponent, View root) {
        // 12 is the root slot plus the eleven ids in sViewsWithIds; the count and the table must
        // grow together.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private ProfileCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are taken in super-constructor order: 2, 6, 9, 5, 8, 4, 11, 10, 7, then the
        // dividers 1 and 3.
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[2]
                , (CircleImageView) bindings[6]
                , (ImageView) bindings[9]
                , (TextView) bindings[5]
                , (TextView) bindings[8]
                , (TextView) bindings[4]
                , (TextView) bindings[11]
                , (TextView) bindings[10]
                , (TextView) bindings[7]
                , (View) bindings[1]
                , (View) bindings[3]
        );
        this.rootLayout2 = (ConstraintLayout) bindings[0];
        this.rootLayout2.setTag(null);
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
