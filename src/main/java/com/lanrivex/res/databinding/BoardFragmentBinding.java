package com.lanrivex.res.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.jalnelia.aclass.view.CustomBoardCardView;
import com.jalnelia.aclass.view.CustomBoardCheckBox;
import com.jalnelia.aclass.view.CustomBoardImageView;
import com.lanrivex.res.LayoutIds;

/**
 * Holds the fourteen views of the boardFragment layout as final public fields. Subclasses pick
 * which inflated view fills each one.
 */
public abstract class BoardFragmentBinding extends ViewDataBinding {
    public final TextView titleView;
    public final ConstraintLayout containerLayout;
    public final LinearLayoutCompat toolbarLayout;
    public final CustomBoardCardView cardView;
    public final CustomBoardImageView coverImage;
    public final CustomBoardCheckBox selectCheckBox;
    public final RelativeLayout contentLayout;
    public final CustomBoardCheckBox favoriteCheckBox;
    public final CustomBoardImageView iconImage;
    public final CustomBoardImageView badgeImage;
    public final CustomBoardImageView shareImage;
    public final ConstraintLayout footerLayout;
    public final CustomBoardImageView previewImage;
    public final CustomBoardCheckBox moreCheckBox;
    /**
     * The parameter order sets the contract for every subclass. Each subclass must pass views in
     * exactly this order, with matching types.
     */
    protected BoardFragmentBinding(Object bindingComponent, View root, int sourceId
            , TextView titleView
            , ConstraintLayout containerLayout
            , LinearLayoutCompat toolbarLayout
            , CustomBoardCardView cardView
            , CustomBoardImageView coverImage
            , CustomBoardCheckBox selectCheckBox
            , RelativeLayout contentLayout
            , CustomBoardCheckBox favoriteCheckBox
            , CustomBoardImageView iconImage
            , CustomBoardImageView badgeImage
            , CustomBoardImageView shareImage
            , ConstraintLayout footerLayout
            , CustomBoardImageView previewImage
            , CustomBoardCheckBox moreCheckBox
    ) {
        // The superclass is set up before the fields, so a failure in the superclass leaves no
        // field assigned.
        super(bindingComponent, root, sourceId);
        this.titleView = titleView;
        this.containerLayout = containerLayout;
        this.toolbarLayout = toolbarLayout;
        this.cardView = cardView;
        this.coverImage = coverImage;
        this.selectCheckBox = selectCheckBox;
        this.contentLayout = contentLayout;
        this.favoriteCheckBox = favoriteCheckBox;
        this.iconImage = iconImage;
        this.badgeImage = badgeImage;
        this.shareImage = shareImage;
        this.footerLayout = footerLayout;
        this.previewImage = previewImage;
        this.moreCheckBox = moreCheckBox;
    }

    /**
     * Inflates using the component returned by androidx.databinding.f.d(). The root and
     * attachToRoot arguments follow the usual LayoutInflater rules.
     */
    public static BoardFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, androidx.databinding.f.d());
    }

    /**
     * The result is cast to BoardFragmentBinding. If LayoutIds.boardFragment produced a binding of
     * another type, this would throw a ClassCastException.
     */
    @Deprecated
    public static BoardFragmentBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // The layout id is fixed here, so the caller cannot choose another layout.
        return (BoardFragmentBinding)ViewDataBinding.w(inflater, LayoutIds.boardFragment, root, attachToRoot, bindingComponent);
    }

}
