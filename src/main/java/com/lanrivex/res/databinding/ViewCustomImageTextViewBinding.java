/*
 * Gives ImageTextBaseBinding a type for one layout and re-exposes its inflate with that type. It
 * keeps no state of its own.
 */
package com.lanrivex.res.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Binding of layout view_custom_image_text_view as its screen declares it;
 * the mapper builds ImageTextBinding for it.
 */
public abstract class ViewCustomImageTextViewBinding extends ImageTextBaseBinding {
    protected ViewCustomImageTextViewBinding(Object _bindingComponent,
            View _root,
            int _localFieldCount,
            ImageView icon,
            TextView label) {
        super(_bindingComponent, _root, _localFieldCount, icon, label);
    }

    /**
     * Being static, it hides the base method. The cast holds only if the base returns an instance
     * of this class.
     */
    public static ViewCustomImageTextViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (ViewCustomImageTextViewBinding) ImageTextBaseBinding.inflate(inflater, root, attachToRoot);
    }
}
