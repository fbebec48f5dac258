/*
 * Extends BaseQuickAdapter so each view type is handled by its own BaseItemProvider.
 * finishInitialize builds a MultiTypeDelegate backed by the subclass's getViewType, lets
 * registerItemProvider fill a ProviderDelegate, then shares mData with every provider and records
 * each provider's layout under its key. At bind time convert and convertPayloads look up the
 * provider by the holder's view type and pass a header-adjusted index, while bindViewClickListener
 * adds provider click and long-click dispatch unless the adapter has its own listeners.
 */
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.chad.library.adapter.base.util.ProviderDelegate;

import java.util.List;

/**
 * This adapter hands binding and clicks to per-view-type providers registered in registerItemProvider. finishInitialize must run
 * before holders are created or bound, because onCreateDefViewHolder and getDefItemViewType throw and convert dereferences mItemProviders.
 */
public abstract class MultipleItemRvAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {

    /**
     * Null until finishInitialize copies it from mProviderDelegate; its keys are view types.
     */
    private SparseArray<BaseItemProvider> mItemProviders;
    /**
     * Protected so the subclass's registerItemProvider can add providers to it; finishInitialize
     * replaces it with a new delegate on each call.
     */
    protected ProviderDelegate mProviderDelegate;
    private MultiTypeDelegate<T> mMultiTypeDelegate;

    /**
     * @param data A new data source.
     */
    public MultipleItemRvAdapter(List<T> data) {
        // Only hands the list to BaseQuickAdapter; providers and view types exist only after
        // finishInitialize.
        super(data);
    }

    /**
     * Dispatches item clicks and long clicks to the item's provider
     * when the adapter has no listener of its own for them.
     */
    private void bindClick(final V holder) {
        // Both listeners are read here, at bind time, so whether a holder dispatches to its
        // provider is fixed when it is bound.
        OnItemClickListener mOnItemClickListener = getOnItemClickListener();
        OnItemLongClickListener mOnItemLongClickListener = getOnItemLongClickListener();
        // When the adapter has both listeners, providers get no click dispatch at all.
        if (mOnItemClickListener != null && mOnItemLongClickListener != null) {
            return;
        }
        //item click
        if (mOnItemClickListener == null) {
            // Click and long click are decided apart: with only a long-click listener on the
            // adapter, clicks still go to the provider.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    // The holder may be removed or pending layout, and NO_POSITION must not be
                    // used as an index.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // This subtracts getHeaderLayoutCount() so the index addresses mData rather than the adapter
                    // position.
                    position -= getHeaderLayoutCount();
                    // The holder's view type is the key the provider was registered under in
                    // finishInitialize.
                    int itemViewType = holder.getItemViewType();
                    //noinspection unchecked
                    mItemProviders.get(itemViewType).onClick(holder, mData.get(position), position);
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
                    position -= getHeaderLayoutCount();
                    // The provider's return value decides whether the long click is consumed.
                    int itemViewType = holder.getItemViewType();
                    //noinspection unchecked
                    return mItemProviders.get(itemViewType).onLongClick(holder, mData.get(position), position);
                }
            });
        }
    }
    @SuppressWarnings("unchecked")
    @Override
    protected V onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // getMultiTypeDelegate() stays null until setMultiTypeDelegate runs, which finishInitialize does.
        if (getMultiTypeDelegate() == null) {
            throw new IllegalStateException("please use setMultiTypeDelegate first!");
        }
        // The layout id is the one finishInitialize registered from the matching provider's
        // layout().
        int layoutId = getMultiTypeDelegate().getLayoutId(viewType);
        return createBaseViewHolder(parent, layoutId);
    }

    /**
     * Registers the item providers with {@link #mProviderDelegate}.
     */
    public abstract void registerItemProvider();

    public void finishInitialize() {
        // mProviderDelegate must exist before registerItemProvider fills it, and mItemProviders is read only after that
        // returns.
        mProviderDelegate = new ProviderDelegate();
        // getViewType's results must equal the keys providers are registered under, since the same
        // key looks up both the layout and the provider.
        setMultiTypeDelegate(new MultiTypeDelegate<T>() {
            @Override
            protected int getItemType(T entity) {
                return MultipleItemRvAdapter.this.getViewType(entity);
            }
        });
        registerItemProvider();

        mItemProviders = mProviderDelegate.getItemProviders();
        // keyAt is needed because SparseArray keys are view types, not 0..size-1: keys 10 and 20
        // are read at i 0 and 1.
        for (int i = 0; i < mItemProviders.size(); i++) {
            int key = mItemProviders.keyAt(i);
            BaseItemProvider provider = mItemProviders.get(key);
            // Each provider shares mData and has its layout registered under its view-type key.
            provider.mData = mData;
            getMultiTypeDelegate().registerItemType(key, provider.layout());
        }

    }

    /**
     * return the ViewType of the item
     *
     * @param item The item in the data source
     */
    protected abstract int getViewType(T item);

    /**
     * @return the delegate that maps items to view types and layouts
     */
    public MultiTypeDelegate<T> getMultiTypeDelegate() {
        return mMultiTypeDelegate;
    }

    /**
     * set the delegate that maps items to view types and layouts
     *
     */
    public void setMultiTypeDelegate(MultiTypeDelegate<T> multiTypeDelegate) {
        this.mMultiTypeDelegate = multiTypeDelegate;
    }

    /**
     * same as super, but also dispatches item clicks to the providers
     *
     */
    @Override
    protected void bindViewClickListener(final BaseViewHolder holder) {
        // A null holder is ignored and not passed to super.
        if (holder == null) {
            return;
        }
        // Provider listeners are attached before super.l runs.
        bindClick((V) holder);
        super.bindViewClickListener(holder);
    }

    /**
     * same as super, but for provider
     *
     * @param item   The item contains the data of the view
     */
    @Override
    protected void convert(V holder, T item) {
        // Full binds look up the provider by the holder's view type, so every type getViewType
        // returns needs a registered provider.
        int viewType = holder.getItemViewType();
        //noinspection unchecked
        BaseItemProvider provider = mItemProviders.get(viewType);
        // The context is refreshed on every full bind, and the position passed is the layout
        // position minus w().
        provider.mContext = holder.itemView.getContext();
        provider.convert(holder, item, holder.getLayoutPosition() - getHeaderLayoutCount());
    }

    /**
     * same as super, but for provider
     *
     */
    @Override
    protected void convertPayloads(V holder, T item, List<Object> payloads) {
        int viewType = holder.getItemViewType();
        //noinspection unchecked
        BaseItemProvider provider = mItemProviders.get(viewType);
        // With one header, a holder at layout position 3 is passed data index 2, as in convert.
        provider.convertPayloads(holder, item, holder.getLayoutPosition() - getHeaderLayoutCount(), payloads);
    }

    /**
     * same as super, but for provider
     *
     * @return View Type
     */
    @Override
    protected int getDefItemViewType(int position) {
        if (getMultiTypeDelegate() == null) {
            throw new IllegalStateException("please use setMultiTypeDelegate first!");
        }
        return getMultiTypeDelegate().getDefItemViewType(mData, position);
    }
}
