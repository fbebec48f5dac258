package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Holds ten views of a list row; the field order here fixes the order of the constructor arguments
 * in subclasses.
 */
public abstract class ListItemBaseBinding extends ViewDataBinding {

    public final ImageView icon;
    public final ConstraintLayout topLayout;
    public final ConstraintLayout contentLayout;
    public final TextView titleText;
    public final TextView subtitleText;
    public final ImageView iconOne;
    public final ImageView iconTwo;
    public final ImageView iconThree;
    public final ImageView iconFour;
    public final TextView footerText;

    /**
     * Subclasses must pass views in this exact order; the four ImageView and two ConstraintLayout
     * parameters can be swapped without a compile error.
     */
    protected ListItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ImageView icon
            , ConstraintLayout topLayout
            , ConstraintLayout contentLayout
            , TextView titleText
            , TextView subtitleText
            , ImageView iconOne
            , ImageView iconTwo
            , ImageView iconThree
            , ImageView iconFour
            , TextView footerText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.topLayout = topLayout;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.iconFour = iconFour;
        this.footerText = footerText;
    }

}
