/*
 * Holds ten views of a list item layout, set once by a subclass through the protected constructor.
 * Nothing here reads or binds data; callers reach the views through the public final fields.
 */
package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ListItemBaseBinding extends ViewDataBinding {

    public final ImageView hideButton;
    public final ConstraintLayout containerHide;
    public final ConstraintLayout container;
    public final TextView pageSyncLabel;
    public final TextView pageIndex;
    public final ImageView pageSync;
    public final ImageView pageNext;
    public final ImageView pagePre;
    public final ImageView pagePptPlay;
    public final TextView pageIndexHide;

    /**
     * Parameters map to fields by position, not by name: icon to hideButton, topLayout to
     * containerHide, contentLayout to container, titleText to pageSyncLabel, subtitleText to
     * pageIndex, iconOne to pageSync, iconTwo to pageNext, iconThree to pagePre, iconFour to
     * pagePptPlay, footerText to pageIndexHide.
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
        this.hideButton = icon;
        this.containerHide = topLayout;
        this.container = contentLayout;
        this.pageSyncLabel = titleText;
        this.pageIndex = subtitleText;
        this.pageSync = iconOne;
        this.pageNext = iconTwo;
        this.pagePre = iconThree;
        this.pagePptPlay = iconFour;
        this.pageIndexHide = footerText;
    }

}
