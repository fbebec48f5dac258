package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * This adapter hands binding and clicks to per-view-type providers registered in g0. d0 must run
 * before holders are created or bound, because Q and s throw and m dereferences J.
 */
public abstract class d<T, V extends b> extends a<T, V> {

    private SparseArray<com.chad.library.adapter.base.provider.a> J;
    protected com.chad.library.adapter.base.util.b K;
    private com.chad.library.adapter.base.util.a<T> L;

    /**
     * @param data A new data source.
     */
    public d(List<T> data) {
        super(data);
    }

    /**
     * Dispatches item clicks and long clicks to the item's provider
     * when the adapter has no listener of its own for them.
     */
    private void c0(final V holder) {
        a.g mOnItemClickListener = F();
        a.h mOnItemLongClickListener = G();
        // When the adapter has both listeners, providers get no click dispatch at all.
        if (mOnItemClickListener != null && mOnItemLongClickListener != null) {
            return;
        }
        //item click
        if (mOnItemClickListener == null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    // The holder may be removed or pending layout, and NO_POSITION must not be
                    // used as an index.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // This subtracts w() so the index addresses z rather than the adapter
                    // position.
                    position -= w();
                    int itemViewType = holder.getItemViewType();
                    //noinspection unchecked
                    J.get(itemViewType).d(holder, z.get(position), position);
                }
            });
        }

        //item long click
        if (mOnItemLongClickListener == null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        // Returning false leaves the long click unconsumed.
                        return false;
                    }
                    position -= w();
                    int itemViewType = holder.getItemViewType();
                    //noinspection unchecked
                    return J.get(itemViewType).e(holder, z.get(position), position);
                }
            });
        }
    }
    @SuppressWarnings("unchecked")
    @Override
    protected V Q(ViewGroup parent, int viewType) {
        // e0 stays null until h0 runs, which d0 does.
        if (e0() == null) {
            throw new IllegalStateException("please use setMultiTypeDelegate first!");
        }
        int layoutId = e0().e(viewType);
        return p(parent, layoutId);
    }

    /**
     * Registers the item providers with {@link #K}.
     */
    public abstract void g0();

    public void d0() {
        // K must exist before g0 registers providers into it, and J is read from K only after g0
        // returns.
        K = new com.chad.library.adapter.base.util.b();
        h0(new com.chad.library.adapter.base.util.a<T>() {
            @Override
            protected int d(T entity) {
                return d.this.f0(entity);
            }
        });
        g0();

        J = K.a();
        for (int i = 0; i < J.size(); i++) {
            int key = J.keyAt(i);
            com.chad.library.adapter.base.provider.a provider = J.get(key);
            // Each provider shares z and has its layout registered under its view-type key.
            provider.b_3 = z;
            e0().f(key, provider.c());
        }

    }

    /**
     * return the ViewType of the item
     *
     * @param item The item in the data source
     */
    protected abstract int f0(T item);

    /**
     * @return the delegate that maps items to view types and layouts
     */
    public com.chad.library.adapter.base.util.a<T> e0() {
        return L;
    }

    /**
     * set the delegate that maps items to view types and layouts
     *
     */
    public void h0(com.chad.library.adapter.base.util.a<T> multiTypeDelegate) {
        this.L = multiTypeDelegate;
    }

    /**
     * same as super, but also dispatches item clicks to the providers
     *
     */
    @Override
    protected void l(final V holder) {
        if (holder == null) {
            return;
        }
        // Provider listeners are attached before super.l runs.
        c0(holder);
        super.l(holder);
    }

    /**
     * same as super, but for provider
     *
     * @param item   The item contains the data of the view
     */
    @Override
    protected void m(V holder, T item) {
        int viewType = holder.getItemViewType();
        //noinspection unchecked
        com.chad.library.adapter.base.provider.a provider = J.get(viewType);
        // The context is refreshed on every full bind, and the position passed is the layout
        // position minus w().
        provider.a_4 = holder.itemView.getContext();
        provider.a(holder, item, holder.getLayoutPosition() - w());
    }

    /**
     * same as super, but for provider
     *
     */
    @Override
    protected void n(V holder, T item, List<Object> payloads) {
        int viewType = holder.getItemViewType();
        //noinspection unchecked
        com.chad.library.adapter.base.provider.a provider = J.get(viewType);
        provider.b(holder, item, holder.getLayoutPosition() - w(), payloads);
    }

    /**
     * same as super, but for provider
     *
     * @return View Type
     */
    @Override
    protected int s(int position) {
        if (e0() == null) {
            throw new IllegalStateException("please use setMultiTypeDelegate first!");
        }
        return e0().c(z, position);
    }
}
