/*
 * Holds an ImageView and a TextView set through the protected constructor, and offers static
 * factories that inflate the layout LayoutIds.imageTextLayout into a binding.
 */
package com.lanrivex.res.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lanrivex.res.LayoutIds;

public abstract class ImageTextBaseBinding extends ViewDataBinding {

    public final ImageView customIv;
    public final TextView customTv;

    protected ImageTextBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ImageView icon
            , TextView label
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.customIv = icon;
        this.customTv = label;
    }

    /**
     * Uses the default DataBindingComponent; when attachToRoot is true the inflated view is added
     * to root.
     */
    public static ImageTextBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ImageTextBaseBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // inflateInternal is generic, so the layout must map to a subclass of ImageTextBaseBinding
        // or the call throws ClassCastException.
        return inflateInternal(inflater, LayoutIds.imageTextLayout, root, attachToRoot, component);
    }
}
