/*
 * Narrows ListDetailBinding to this layout's type. The constructor forwards views and inflate
 * narrows the base's result, with no state kept between them.
 */
package com.lanrivex.res.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding of layout view_course_member_list_layout as its screen declares it;
 * the mapper builds ListDetailBindingImpl for it.
 */
public abstract class ViewCourseMemberListLayoutBinding extends ListDetailBinding {
    /**
     * Six of the eight views are TextViews, so the order given to the base is the only thing
     * binding each one to its slot.
     */
    protected ViewCourseMemberListLayoutBinding(Object bindingComponent,
            View root,
            int sourceId,
            TextView titleView,
            ImageView iconView,
            TextView subtitleView,
            TextView timeView,
            RecyclerView listView,
            TextView countView,
            TextView statusView,
            TextView descriptionView) {
        super(bindingComponent, root, sourceId, titleView, iconView, subtitleView, timeView, listView, countView, statusView, descriptionView);
    }

    /**
     * Throws ClassCastException when ListDetailBinding.inflate returns an object that is not this
     * type.
     */
    public static ViewCourseMemberListLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (ViewCourseMemberListLayoutBinding) ListDetailBinding.inflate(inflater, root, attachToRoot);
    }
}
