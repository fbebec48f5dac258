/*
 * Abstract subtype of ListItemBaseBinding for one layout. It adds nothing, and every view it takes
 * goes to the base.
 */
package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Binding of layout layout_course_page_tools as its screen declares it; DataBindingUtil.inflate gives the ListItemBinding the mapper
 * builds for it.
 */
public abstract class CourseToolsBinding extends ListItemBaseBinding {
    /**
     * Forwards all ten views by position. iconOne to iconFour are four ImageViews of one type, so
     * only their order ties each one to its view.
     */
    protected CourseToolsBinding(Object _bindingComponent,
            View _root,
            int _localFieldCount,
            ImageView icon,
            ConstraintLayout topLayout,
            ConstraintLayout contentLayout,
            TextView titleText,
            TextView subtitleText,
            ImageView iconOne,
            ImageView iconTwo,
            ImageView iconThree,
            ImageView iconFour,
            TextView footerText) {
        super(_bindingComponent, _root, _localFieldCount, icon, topLayout, contentLayout, titleText, subtitleText, iconOne, iconTwo, iconThree, iconFour, footerText);
    }
}
