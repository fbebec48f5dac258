/*
 * A LayoutInflater.Factory2 that swaps four widget tags for board-themed subclasses and leaves all
 * other inflation to AppCompat.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Inflater factory of the classroom screen: plain ImageView, FrameLayout, CheckBox and CardView
 * tags become their CustomBoard variants, whose background resources follow the board theme
 * (ResourceResolver.getBoardResId). Every other tag goes to the activity's AppCompat delegate, so
 * AppCompat widgets are still made; null leaves the tag to the default inflation.
 */
public class CustomViewInflater implements LayoutInflater.Factory2 {

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Only these exact tag strings match. CardView is named in full because it lives outside
        // android.widget, while a plain widget written with its package, such as
        // android.widget.ImageView, falls through.
        switch (name) {
            case "ImageView":
                return new CustomBoardImageView(context, attrs);
            case "FrameLayout":
                return new CustomBoardFrameLayout(context, attrs);
            case "CheckBox":
                return new CustomBoardCheckBox(context, attrs);
            case "androidx.cardview.widget.CardView":
                return new CustomBoardCardView(context, attrs);
            default:
                break;
        }
        // With a context that is not an AppCompatActivity, null is returned and the inflater
        // creates the view itself.
        if (context instanceof AppCompatActivity) {
            return ((AppCompatActivity) context).getDelegate().createView(parent, name, context, attrs);
        }
        return null;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The older callback without a parent uses the same mapping.
        return onCreateView(null, name, context, attrs);
    }
}
