/*
 * Gives BoardFragmentBinding a type for one layout and re-exposes its static inflate under that
 * type. The class keeps no state. The fourteen views pass through the constructor to the base, and
 * inflate only narrows what the base returns.
 */
package com.lanrivex.res.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.jalnelia.aclass.view.CustomBoardCardView;
import com.jalnelia.aclass.view.CustomBoardCheckBox;
import com.jalnelia.aclass.view.CustomBoardImageView;

/**
 * Binding of layout layout_whiteboard_main_tools as its screen declares it;
 * the mapper builds BoardFragmentBindingImpl for it.
 */
public abstract class LayoutWhiteboardMainToolBinding extends BoardFragmentBinding {
    /**
     * bindingComponent, root and sourceId lead, as the base expects. The five CustomBoardImageView
     * and three CustomBoardCheckBox parameters are spread through the list, so each has to stay at
     * its own position.
     */
    protected LayoutWhiteboardMainToolBinding(Object bindingComponent,
            View root,
            int sourceId,
            TextView titleView,
            ConstraintLayout containerLayout,
            LinearLayoutCompat toolbarLayout,
            CustomBoardCardView cardView,
            CustomBoardImageView coverImage,
            CustomBoardCheckBox selectCheckBox,
            RelativeLayout contentLayout,
            CustomBoardCheckBox favoriteCheckBox,
            CustomBoardImageView iconImage,
            CustomBoardImageView badgeImage,
            CustomBoardImageView shareImage,
            ConstraintLayout footerLayout,
            CustomBoardImageView previewImage,
            CustomBoardCheckBox moreCheckBox) {
        super(bindingComponent, root, sourceId, titleView, containerLayout, toolbarLayout, cardView, coverImage, selectCheckBox, contentLayout, favoriteCheckBox, iconImage, badgeImage, shareImage, footerLayout, previewImage, moreCheckBox);
    }

    /**
     * Hides BoardFragmentBinding.inflate. The result is cast, so it has to already be a
     * LayoutWhiteboardMainToolBinding or the call throws ClassCastException.
     */
    public static LayoutWhiteboardMainToolBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (LayoutWhiteboardMainToolBinding) BoardFragmentBinding.inflate(inflater, root, attachToRoot);
    }
}
