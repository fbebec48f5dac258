/*
 * Holds fourteen public, final references to the views of one layout and offers static factories
 * that inflate that layout into a concrete binding. Subclasses pass the views to the protected
 * constructor, which stores each argument in one field. The parameter names differ from the field
 * names, so the match is by position: the fifth view argument, coverImage, becomes toolsPen, and
 * the last, moreCheckBox, becomes toolsUserList. Callers normally use inflate, which forwards to
 * inflateWithComponent with the default component. That method asks
 * ViewDataBinding.inflateInternal for LayoutIds.boardFragment and casts the result.
 */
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

public abstract class BoardFragmentBinding extends ViewDataBinding {
    public final TextView titleView;
    public final ConstraintLayout container;
    public final LinearLayoutCompat mainToolsContainer;
    public final CustomBoardCardView toolsChatContainer;
    public final CustomBoardImageView toolsPen;
    public final CustomBoardCheckBox toolsChat;
    public final RelativeLayout secondToolsContainer;
    public final CustomBoardCheckBox toolsHandUp;
    public final CustomBoardImageView toolsSecondTools;
    public final CustomBoardImageView toolsSecondToolsColor;
    public final CustomBoardImageView toolsBottomSwitch;
    public final ConstraintLayout toolsSecondToolsContanier;
    public final CustomBoardImageView toolsSetting;
    public final CustomBoardCheckBox toolsUserList;
    /**
     * sourceId goes to ViewDataBinding unchanged. The view fields are final and assigned only
     * here, so a subclass must supply all fourteen, in this order, when it is constructed.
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
        super(bindingComponent, root, sourceId);
        this.titleView = titleView;
        this.container = containerLayout;
        this.mainToolsContainer = toolbarLayout;
        this.toolsChatContainer = cardView;
        this.toolsPen = coverImage;
        this.toolsChat = selectCheckBox;
        this.secondToolsContainer = contentLayout;
        this.toolsHandUp = favoriteCheckBox;
        this.toolsSecondTools = iconImage;
        this.toolsSecondToolsColor = badgeImage;
        this.toolsBottomSwitch = shareImage;
        // The footerLayout argument, the twelfth, is stored under this field name.
        this.toolsSecondToolsContanier = footerLayout;
        this.toolsSetting = previewImage;
        this.toolsUserList = moreCheckBox;
    }

    /**
     * Inflates using the component returned by DataBindingUtil.getDefaultComponent(). The root and
     * attachToRoot arguments follow the usual LayoutInflater rules.
     */
    public static BoardFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast succeeds only when the binding that inflateInternal builds for
     * LayoutIds.boardFragment is a BoardFragmentBinding. Any other type throws ClassCastException.
     * bindingComponent is passed through untouched.
     */
    @Deprecated
    public static BoardFragmentBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (BoardFragmentBinding)ViewDataBinding.inflateInternal(inflater, LayoutIds.boardFragment, root, attachToRoot, bindingComponent);
    }

}
