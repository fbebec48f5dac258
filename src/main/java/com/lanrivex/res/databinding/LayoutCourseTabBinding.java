/*
 * Gives CardBaseBinding a type for one layout and adds nothing else. All five views go straight to
 * the base.
 */
package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Binding of layout layout_course_tab as its screen declares it; DataBindingUtil.inflate gives the CardBinding the mapper
 * builds for it.
 */
public abstract class LayoutCourseTabBinding extends CardBaseBinding {
    /**
     * icon and actionImage share a type, as do label and actionText, so only the argument order
     * keeps each view in its slot.
     */
    protected LayoutCourseTabBinding(Object _bindingComponent,
            View _root,
            int _localFieldCount,
            ImageView icon,
            TextView label,
            ConstraintLayout contentLayout,
            ImageView actionImage,
            TextView actionText) {
        super(_bindingComponent, _root, _localFieldCount, icon, label, contentLayout, actionImage, actionText);
    }
}
