// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served): the pull-up footer.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    /** Shows that there is nothing more to load; returns whether the footer supports it. */
    boolean setNoMoreData(boolean noMoreData);
}
