/*
 * Holds eight public, final view references for one layout and offers static factories that
 * inflate it. The protected constructor stores its arguments by position into fields with other
 * names, for example titleView into userGroup, iconView into courseMemberRefresh and subtitleView
 * into courseCode. inflate supplies the default component to inflateWithComponent. That method
 * asks ViewDataBinding.inflateInternal for LayoutIds.listDetail and casts the binding it returns.
 */
package com.lanrivex.res.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrivex.res.LayoutIds;

public abstract class ListDetailBinding extends ViewDataBinding {
    public final TextView userGroup;
    public final ImageView courseMemberRefresh;
    public final TextView courseCode;
    public final TextView timeView;
    public final RecyclerView listView;
    public final TextView countView;
    public final TextView statusView;
    public final TextView descriptionView;
    /**
     * sourceId is forwarded to ViewDataBinding. Every field is final and set only here, so all
     * eight views, null or not, are fixed at construction.
     */
    protected ListDetailBinding(Object bindingComponent, View root, int sourceId
            , TextView titleView
            , ImageView iconView
            , TextView subtitleView
            , TextView timeView
            , RecyclerView listView
            , TextView countView
            , TextView statusView
            , TextView descriptionView
    ) {
        super(bindingComponent, root, sourceId);
        this.userGroup = titleView;
        this.courseMemberRefresh = iconView;
        this.courseCode = subtitleView;
        this.timeView = timeView;
        this.listView = listView;
        this.countView = countView;
        this.statusView = statusView;
        this.descriptionView = descriptionView;
    }

    /**
     * Inflates using the component from DataBindingUtil.getDefaultComponent().
     */
    public static ListDetailBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * This throws ClassCastException if the binding built for LayoutIds.listDetail is not a
     * ListDetailBinding. A true attachToRoot with a non-null root attaches the inflated view to
     * that parent.
     */
    @Deprecated
    public static ListDetailBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (ListDetailBinding)ViewDataBinding.inflateInternal(inflater, LayoutIds.listDetail, root, attachToRoot, bindingComponent);
    }

}
