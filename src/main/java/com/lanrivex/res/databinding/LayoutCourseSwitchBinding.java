/*
 * Ties RecyclerBaseBinding to one layout's type and adds no members beyond its protected
 * constructor.
 */
package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding of layout layout_course_switch as its screen declares it; DataBindingUtil.inflate gives the RecyclerBinding the mapper
 * builds for it.
 */
public abstract class LayoutCourseSwitchBinding extends RecyclerBaseBinding {
    /**
     * leadingImage and trailingImage are both ImageViews, so swapping them still compiles. The
     * order has to match RecyclerBaseBinding's constructor.
     */
    protected LayoutCourseSwitchBinding(Object _bindingComponent,
            View _root,
            int _localFieldCount,
            ImageView leadingImage,
            ImageView trailingImage,
            TextView title,
            RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount, leadingImage, trailingImage, title, recyclerView);
    }
}
