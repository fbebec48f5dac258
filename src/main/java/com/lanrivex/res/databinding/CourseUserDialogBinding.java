/*
 * Narrows ToggleTableBinding to one layout's type without adding state. The protected constructor
 * is its only member and is reached from a subclass.
 */
package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Binding of layout course_user_dialog as its screen declares it; DataBindingUtil.inflate gives the ToggleTablePageBinding the mapper
 * builds for it.
 */
public abstract class CourseUserDialogBinding extends ToggleTableBinding {
    /**
     * Passes twenty-five views to the base in one fixed order. The four ToggleButtons, four
     * TableRows and eight label TextViews each share a type within their run, so the compiler
     * catches no swap inside a run: passing rowTwo where rowOne is expected binds the wrong row
     * silently. The runs themselves follow the base's order, with toggles before rows before
     * labels.
     */
    protected CourseUserDialogBinding(Object _bindingComponent,
            View _root,
            int _localFieldCount,
            ImageView icon,
            FrameLayout container,
            View dividerTop,
            View dividerBottom,
            ImageView iconLeft,
            ImageView iconCenter,
            ImageView iconRight,
            TextView titleText,
            TableLayout optionTable,
            ToggleButton toggleOne,
            ToggleButton toggleTwo,
            ToggleButton toggleThree,
            ToggleButton toggleFour,
            TableRow rowOne,
            TableRow rowTwo,
            TableRow rowThree,
            TableRow rowFour,
            TextView labelOne,
            TextView labelTwo,
            TextView labelThree,
            TextView labelFour,
            TextView labelFive,
            TextView labelSix,
            TextView labelSeven,
            TextView labelEight) {
        super(_bindingComponent, _root, _localFieldCount, icon, container, dividerTop, dividerBottom, iconLeft, iconCenter, iconRight, titleText, optionTable, toggleOne, toggleTwo, toggleThree, toggleFour, rowOne, rowTwo, rowThree, rowFour, labelOne, labelTwo, labelThree, labelFour, labelFive, labelSix, labelSeven, labelEight);
    }
}
