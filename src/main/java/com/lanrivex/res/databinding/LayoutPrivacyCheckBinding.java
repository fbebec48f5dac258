/*
 * Narrows CheckItemBinding to this layout's type. Its static inflate hides the base method with
 * the same signature, so calls made through this class get the narrowed type.
 */
package com.lanrivex.res.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Binding of layout layout_privacy_check as its screen declares it;
 * the mapper builds CheckOptionBinding for it.
 */
public abstract class LayoutPrivacyCheckBinding extends CheckItemBinding {
    protected LayoutPrivacyCheckBinding(Object _bindingComponent,
            View _root,
            int _localFieldCount,
            CheckBox checkBox,
            TextView hintText,
            TextView detailText) {
        super(_bindingComponent, _root, _localFieldCount, checkBox, hintText, detailText);
    }

    /**
     * The cast holds only when CheckItemBinding.inflate returns an instance of this class. Any
     * other subtype throws ClassCastException.
     */
    public static LayoutPrivacyCheckBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (LayoutPrivacyCheckBinding) CheckItemBinding.inflate(inflater, root, attachToRoot);
    }
}
