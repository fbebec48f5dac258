/*
 * RecyclerView that shows or hides a separate empty view depending on how many items the adapter
 * holds. setAdapter moves one data observer from the old adapter to the new one, and its
 * full-change, insert and remove callbacks recompute visibility. An adapter counts as empty when
 * its count does not exceed the header plus footer slots.
 */
package com.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

//支持空布局的RecyclerView
public class EmptyRecyclerView extends RecyclerView {
    protected View emptyView;
    private int headerCount;
    private int footerCount;

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerCount = 0;
        footerCount = 0;
    }

    /**
     * Only changes that can alter the item count are handled; range-changed and moved events keep
     * the default no-op.
     */
    AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Full changes as well as item range inserts and removals update the empty view.
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateEmptyView();
        }
    };

    public void updateEmptyView() {
        if (emptyView != null && getAdapter() != null) {
            // Example: with enableHeader and enableFooter the limit is 2, so 2 items show the
            // empty view and 3 hide it.
            boolean emptyViewVisible = getAdapter().getItemCount() <= headerCount + footerCount ? true : false;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
        }
    }

    /**
     * Changing the counts does not refresh visibility until the next data notification or
     * setEmptyView.
     */
    public void enableFooter() {
        footerCount = 1;
    }

    public void enableHeader() {
        headerCount = 1;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        // setAdapter does not refresh the empty view itself; that happens on the next notification
        // or setEmptyView.
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    //设置排除的headerView个数
    public void setHeadViewCount(int count) {
        // Replaces any value set by enableHeader.
        this.headerCount = count;
    }
}
