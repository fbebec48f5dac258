// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served): base of headers and footers; either draws itself or
// wraps another view (mWrappedView), which is then the view the layout shows.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public abstract class InternalAbstract extends RelativeLayout implements RefreshInternal {
    protected View mWrappedView;

    /**
     * Only keeps the view; the real class also forwards every callback to it when it is a
     * RefreshInternal, which this stub never does.
     */
    protected InternalAbstract(View wrapped) {
        super(wrapped.getContext(), null, 0);
        mWrappedView = wrapped;
    }

    protected InternalAbstract(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getView() {
        return mWrappedView == null ? this : mWrappedView;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            getView().setBackgroundColor(colors[0]);
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        return 0;
    }
}
