/*
 * Holds two view references, a CustomBoardFrameLayout and a RecyclerView, and offers factories
 * that inflate LayoutIds.recyclerFrame into a concrete subclass. inflate passes the default
 * component to inflateWithComponent, which calls ViewDataBinding.inflateInternal and casts the
 * result.
 */
package com.lanrivex.res.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelia.aclass.view.CustomBoardFrameLayout;
import com.lanrivex.res.LayoutIds;

public abstract class RecyclerFrameBinding extends ViewDataBinding {
    public final CustomBoardFrameLayout frameLayout;
    public final RecyclerView recyclerView;
    /**
     * Both fields are final and set only here, with sourceId going to ViewDataBinding unchanged.
     */
    protected RecyclerFrameBinding(Object bindingComponent, View root, int sourceId
            , CustomBoardFrameLayout frameLayout
            , RecyclerView recyclerView
    ) {
        super(bindingComponent, root, sourceId);
        this.frameLayout = frameLayout;
        this.recyclerView = recyclerView;
    }

    /**
     * Uses the component from DataBindingUtil.getDefaultComponent().
     */
    public static RecyclerFrameBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast throws ClassCastException if the binding built for LayoutIds.recyclerFrame is not a
     * RecyclerFrameBinding.
     */
    @Deprecated
    public static RecyclerFrameBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (RecyclerFrameBinding)ViewDataBinding.inflateInternal(inflater, LayoutIds.recyclerFrame, root, attachToRoot, bindingComponent);
    }

}
