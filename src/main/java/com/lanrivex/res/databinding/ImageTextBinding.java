/*
 * Binds a FrameLayout-rooted image-and-text layout: mapBindings fills a three-slot array from the
 * id table, slot 0 holding the root, and the constructor passes the image and text views to
 * ViewCustomImageTextViewBinding's constructor. It then tags the root with this binding and
 * requests a first rebind. One dirty flag, guarded by the instance lock, is set by markDirty and
 * cleared by executeBindings, which binds no values.
 */
package com.lanrivex.res.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.lanrivex.res.ViewIds;

public class ImageTextBinding extends ViewCustomImageTextViewBinding {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    // views
    private final FrameLayout root;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.textId, 1);
        sViewsWithIds.put(ViewIds.imageId, 2);
    }

    private long mDirtyFlags = -1;

    public ImageTextBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ImageTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The image sits in slot 2 and the text in slot 1, so they are passed in the reverse of
        // table order.
        super(bindingComponent, root, 0
                , (ImageView) bindings[2]
                , (TextView) bindings[1]
        );
        this.root = (FrameLayout) bindings[0];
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
