/*
 * Filters clicks by wall-clock time before forwarding them to onSafeClick.
 */
package com.jalnelia.aclass.utils;

import android.view.View;

/**
 * 防抖动点击监听器。
 *
 * 用法：继承此类并实现 onSafeClick() 方法，即可在短时间内避免重复点击。
 * 点击防抖时间为 1 秒，所有实例共用同一个上次点击时间。
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private static long lastClickTime = 0;
    private long minClickInterval = 1000; // 点击间隔（毫秒）

    protected abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        // The comparison is strict and measured from the last accepted click. After a click
        // accepted at 5000 ms, clicks at 5800 and 6000 ms are dropped without moving the window,
        // and 6001 ms passes.
        if (currentClickTime - lastClickTime > minClickInterval) {
            onSafeClick(v);
            lastClickTime = currentClickTime;
        }
    }


}
