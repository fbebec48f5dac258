/*
 * Base class for grouped lists that mixes parent (section header) and child rows in one flat items
 * list, with mPositionMap giving each flat position an index path. Subclasses fill both
 * structures, report each row's type through getItemViewType using the companion's values, and
 * bind rows in bindParentView and bindChildView. onCreateViewHolder inflates headerLayoutId or
 * contentLayoutId by type. onBindViewHolder dispatches on the holder class and attaches a child
 * click handler that resolves its row at tap time.
 */
package com.jalnelia.aclasshd.adapter.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.velnovio.framework.ktx.setOnSingleClickListener

/**
 * @desc 分组列表基类
 */
abstract class BaseSectionedRecyclerAdapter<Child, Parent, DBChild : ViewDataBinding, DBParent : ViewDataBinding> :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * TYPE_HEADER is 0, which is also RecyclerView's default item view type, so a subclass that
     * doesn't override getItemViewType gets only header rows.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_CONTENT = 1

        val contentViewType: Int
            get() = TYPE_CONTENT
        val headerViewType: Int
            get() = TYPE_HEADER
    }

    abstract val headerLayoutId: Int
    abstract val contentLayoutId: Int
    protected val mPositionMap: HashMap<Int, IntArray> = hashMapOf()
    abstract fun bindParentView(binding: DBParent, parent: Parent, position: Int)
    abstract fun bindChildView(binding: DBChild, child: Child, position: Int)
    /**
     * Parents and children are held together as Any. The casts in onBindViewHolder require the
     * element at each position to match the view type reported for that position.
     */
    val items: ArrayList<Any> = arrayListOf()

    /**
     * 子项点击回调
     */
    private var childClickListener: ((Child, IntArray) -> Unit)? = null

    open fun setOnChildClickListener(listener: ((Child, IntArray) -> Unit)?) {
        childClickListener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ParentViewHolder<*>) {
            bindParentView(
                holder.binding as DBParent,
                items[position] as Parent,
                holder.adapterPosition
            )
        } else if (holder is ChildViewHolder<*>) {
            // adapterPosition is read when tapped, not when bound, and out-of-range values such as
            // the -1 given for removed rows are ignored. The index path falls back to an empty
            // array when the map has no entry.
            holder.binding.root.setOnSingleClickListener { v ->
                if (holder.adapterPosition < 0 || holder.adapterPosition >= items.size) {
                    return@setOnSingleClickListener
                }
                childClickListener?.invoke(
                    items[holder.adapterPosition] as Child,
                    mPositionMap[holder.adapterPosition] ?: intArrayOf()
                )
            }
            bindChildView(
                holder.binding as DBChild,
                items[position] as Child,
                holder.adapterPosition
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than TYPE_HEADER gets the content layout.
        return if (viewType == TYPE_HEADER) {
            ParentViewHolder<DBChild>(
                DataBindingUtil.inflate(
                    LayoutInflater.from(parent.context),
                    headerLayoutId,
                    parent,
                    false
                )
            )
        } else ChildViewHolder<DBParent>(
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                contentLayoutId,
                parent,
                false
            )
        )
    }

    class ParentViewHolder<DBChild : ViewDataBinding>(val binding: DBChild) :
        RecyclerView.ViewHolder(binding.root)

    class ChildViewHolder<DBParent : ViewDataBinding>(val binding: DBParent) :
        RecyclerView.ViewHolder(binding.root)
}
