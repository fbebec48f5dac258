/*
 * Declares no fields or methods of its own. Every view reference goes to ItemDetailBinding, and
 * this abstract class only gives that base a type tied to one layout. Instances come from a
 * subclass calling the protected constructor.
 */
package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Binding of layout course_setting_dialog as its screen declares it; DataBindingUtil.inflate gives the SettingsPageBinding the mapper
 * builds for it.
 */
public abstract class CourseSettingDialogBinding extends ItemDetailBinding {
    /**
     * Arguments reach the base in the order received. With eight TextView parameters, two swapped
     * names still compile and bind the wrong views, so this order has to track ItemDetailBinding's
     * constructor exactly.
     */
    protected CourseSettingDialogBinding(Object _bindingComponent,
            View _root,
            int _localFieldCount,
            ImageView icon,
            FrameLayout container,
            TextView titleText,
            TextView subtitleText,
            RelativeLayout leftPanel,
            RelativeLayout rightPanel,
            TextView valueText,
            TextView labelText,
            View dividerTop,
            View dividerMiddle,
            View dividerBottom,
            TextView countText,
            TextView statusText,
            RelativeLayout footerPanel,
            ImageView avatarImage,
            TextView noteText,
            ConstraintLayout rootLayout,
            TextView actionText) {
        super(_bindingComponent, _root, _localFieldCount, icon, container, titleText, subtitleText, leftPanel, rightPanel, valueText, labelText, dividerTop, dividerMiddle, dividerBottom, countText, statusText, footerPanel, avatarImage, noteText, rootLayout, actionText);
    }
}
