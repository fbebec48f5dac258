/*
 * Abstract base for activities built on BaseVMActivity with a ViewModel and data binding; it
 * returns R.color.eye_protect from eyeProtectColor, which subclasses inherit unless they override
 * it.
 */
package com.jalnelia.aclass.activity;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;

import com.luck.picture.lib.R;
import com.velnovio.framework.activity.BaseVMActivity;

public abstract class BaseBindingActivity<VM extends ViewModel, DB extends ViewDataBinding> extends BaseVMActivity<VM, DB> {
    public BaseBindingActivity() {
        super();
    }

    @Override
    public int eyeProtectColor() {
        return R.color.eye_protect;
    }
}
