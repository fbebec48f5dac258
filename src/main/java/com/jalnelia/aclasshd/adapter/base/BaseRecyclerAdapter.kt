/*
 * Base adapter for flat lists that use one data-binding layout for every row. Subclasses supply
 * layoutId, the items list and bindItem. This class inflates the binding, sizes the list from
 * items, and sets a single-click handler on each row's root view.
 */
package com.jalnelia.aclasshd.adapter.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.velnovio.framework.ktx.setOnSingleClickListener

abstract class BaseRecyclerAdapter<T, DB : ViewDataBinding> :
    RecyclerView.Adapter<BaseRecyclerAdapter.BindingViewHolder<DB>>() {
    abstract val layoutId: Int
    abstract val items: List<T>
    private var itemClickListener: ((T, Position: Int) -> Unit)? = null
    abstract fun bindItem(binding: DB, item: T, position: Int)

    override fun onBindViewHolder(holder: BindingViewHolder<DB>, position: Int) {
        // The click handler is set again on every bind, so a recycled root reports the item and
        // position it currently shows.
        holder.binding.root.setOnSingleClickListener {
            itemClickListener?.invoke(items[position], position)
        }
        bindItem(holder.binding, items[position], position)
    }

    /**
     * attachToRoot is false because RecyclerView adds the view itself. viewType is ignored since
     * all rows share one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<DB> {
        return BindingViewHolder<DB>(
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                layoutId,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }
    class BindingViewHolder<DB : ViewDataBinding>(val binding: DB) :
        RecyclerView.ViewHolder(binding.root)
}
