/*
 * Holds four view references for a list item, each assigned once by the protected constructor. The
 * constructor matches them by position, so the labelView argument is stored as tvDay.
 */
package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ItemCellBinding extends ViewDataBinding {
    public final ConstraintLayout rootLayout;
    public final ImageView iconView;
    public final TextView tvDay;
    public final View dividerView;
    /**
     * sourceId goes to ViewDataBinding unchanged, and a subclass chooses which mapped slot feeds
     * each parameter.
     */
    protected ItemCellBinding(Object bindingComponent, View root, int sourceId
            , ConstraintLayout rootLayout
            , ImageView iconView
            , TextView labelView
            , View dividerView
    ) {
        super(bindingComponent, root, sourceId);
        this.rootLayout = rootLayout;
        this.iconView = iconView;
        this.tvDay = labelView;
        this.dividerView = dividerView;
    }

}
