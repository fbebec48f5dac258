package com.base.utils;

import com.alibaba.android.arouter.facade.callback.NavCallback;

/**
 * Navigation callback for ARouter.navigation(context, callback): callers override onArrival only.
 */
public abstract class ItemClickListener extends NavCallback {
}
