/*
 * Abstract subtype of CustomBoardListBinding for one layout. It adds only a constructor and a
 * static inflate that returns this narrower type. The base decides what is actually inflated; this
 * class just types the result.
 */
package com.lanrivex.res.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.jalnelia.aclass.view.CustomBoardCardView;
import com.jalnelia.aclass.view.CustomBoardCheckBox;
import com.jalnelia.aclass.view.CustomBoardImageView;

/**
 * Binding of layout layout_whiteboard_main_horizon_tools as its screen declares it;
 * the mapper builds BoardCardBindingImpl for it.
 */
public abstract class LayoutWhiteboardMainHorizontalBinding extends CustomBoardListBinding {
    /**
     * The order follows the base, not the view types. checkBoxOne comes before footerLayout and
     * checkBoxTwo to checkBoxFour come after it, so grouping the checkboxes together would shift
     * every later argument.
     */
    protected LayoutWhiteboardMainHorizontalBinding(Object _bindingComponent,
            View _root,
            int _localFieldCount,
            TextView titleText,
            ConstraintLayout rootLayout,
            LinearLayoutCompat contentLayout,
            CustomBoardCardView cardView,
            CustomBoardImageView boardImage,
            CustomBoardCheckBox checkBoxOne,
            RelativeLayout footerLayout,
            CustomBoardCheckBox checkBoxTwo,
            CustomBoardCheckBox checkBoxThree,
            CustomBoardCheckBox checkBoxFour,
            RecyclerView boardList) {
        super(_bindingComponent, _root, _localFieldCount, titleText, rootLayout, contentLayout, cardView, boardImage, checkBoxOne, footerLayout, checkBoxTwo, checkBoxThree, checkBoxFour, boardList);
    }

    /**
     * Being static, it hides the base inflate rather than overriding it. The cast throws
     * ClassCastException if the base returns another subtype.
     */
    public static LayoutWhiteboardMainHorizontalBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (LayoutWhiteboardMainHorizontalBinding) CustomBoardListBinding.inflate(inflater, root, attachToRoot);
    }
}
