/*
 * The data-binding lookup for this module. It provides no bindings of its own and reports the
 * base-adapters mapper as its only dependency.
 */
package com.velnovio.framework;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Data binding mapper for the framework module; the module has no data-binding layouts of its own, so
 * every lookup falls through to the mappers returned by collectDependencies.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Builds a new one-element list on every call; the capacity of 1 matches the single
        // dependency added.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Null tells the data binding runtime that this mapper has no binding for layoutId. The
        // multi-view form below answers the same way for any id.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }
}
