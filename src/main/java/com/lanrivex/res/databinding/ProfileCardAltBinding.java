/*
 * Binds a ConstraintLayout-rooted profile card: mapBindings fills a twelve-slot array from the id
 * table, slot 0 the root and slots 1 to 11 the named views, and the constructor passes the eleven
 * views to UserCardBinding's constructor, casting the avatar to CircleImageView. The root's tag is
 * then cleared, this binding stored on it, and a first rebind requested. A dirty flag under the
 * instance lock marks a pending rebind; executeBindings clears it and sets no view state.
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

public class ProfileCardAltBinding extends UserCardBinding {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    // views
    private final ConstraintLayout rootLayout3;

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

    private long mDirtyFlags = -1;

    public ProfileCardAltBinding(DataBindingComponent bindingComponent, View root) {
        // 12 counts the root plus the eleven ids in sViewsWithIds, so adding an id means raising
        // this count too.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private ProfileCardAltBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the super constructor's order: content layout (2), avatar (6), badge
        // (9), info (5), extra (8), name (4), summary (11), status (10), detail (7), then the top
        // and bottom dividers (1, 3).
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
        this.rootLayout3 = (ConstraintLayout) bindings[0];
        this.rootLayout3.setTag(null);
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
