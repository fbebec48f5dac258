package com.jalnelia.aclass.utils.callback;

import com.scwang.smartrefresh.layout.api.e;
import com.scwang.smartrefresh.layout.api.f;
import com.scwang.smartrefresh.layout.api.i;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.c;

/**
 * @描述: 下拉控件状态回调适配器
 * <pre>
 * 下拉控件拖动、下拉、刷新状态接口，实际使用的时候，
 * 一般不用全部实现，用到什么接口实现什么接口就好了
 * </pre>
 */
public class RefreshStateAdapter implements c {
    /**
     * Every callback is an empty no-op, so a subclass overrides only the ones it needs; the
     * single-letter names are kept as the interface declares them.
     */
    @Override
    public void q(f header, int headerHeight, int extendHeight) {

    }

    @Override
    public void f(f header, boolean success) {

    }

    @Override
    public void i(e footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {

    }

    @Override
    public void l(i refreshLayout) {

    }

    @Override
    public void b(i refreshLayout) {

    }

    @Override
    public void r(e footer, boolean success) {

    }

    @Override
    public void a(i refreshLayout, RefreshState oldState, RefreshState newState) {

    }

    @Override
    public void d(f header, int headerHeight, int extendHeight) {

    }

    @Override
    public void m(e footer, int footerHeight, int extendHeight) {

    }

    @Override
    public void e(e footer, int footerHeight, int extendHeight) {

    }
}
