/*
 * Gives empty bodies to the SmartRefreshLayout multi-purpose listener callbacks, so a subclass
 * overrides only the header, footer, refresh, load-more or state events it needs and gets no-ops
 * for the rest.
 */
package com.jalnelia.aclass.utils.callback;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

/**
 * @描述: 下拉控件状态回调适配器
 * <pre>
 * 下拉控件拖动、下拉、刷新状态接口，实际使用的时候，
 * 一般不用全部实现，用到什么接口实现什么接口就好了
 * </pre>
 */
public class RefreshStateAdapter implements OnMultiPurposeListener {
    @Override
    public void onHeaderReleased(RefreshHeader header, int headerHeight, int extendHeight) {

    }

    @Override
    public void onHeaderFinish(RefreshHeader header, boolean success) {

    }

    /**
     * isDragging tells a finger drag apart from the header moving on its own, so an override can
     * react to just one of the two.
     */
    @Override
    public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {

    }

    @Override
    public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {

    }

    /**
     * The empty body does nothing on refresh, so any data loading must be added by an override.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {

    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {

    }

    @Override
    public void onFooterFinish(RefreshFooter footer, boolean success) {

    }

    /**
     * Both the previous and the new state are passed, so an override can react to a specific
     * transition rather than to the new state alone.
     */
    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

    }

    @Override
    public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {

    }

    @Override
    public void onFooterReleased(RefreshFooter footer, int footerHeight, int extendHeight) {

    }

    @Override
    public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int extendHeight) {

    }
}
