/*
 * Shared base for cloud list screens: initView wires a pull-to-refresh layout, a vertically listed
 * EmptyRecyclerView and an optional empty view, and data loading is left to subclasses. Both the
 * first load from initData and each pull-down through refresh call loadData, which does nothing
 * here; nothing in this class ends the refresh animation, so an override of loadData has to handle
 * it.
 */
package com.velnovio.cloud.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import com.velnovio.framework.fragment.BaseFragment2
import com.base.view.EmptyRecyclerView
import com.base.view.LottieRefreshHeader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velnovio.cloud.CloudIds
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * 云盘列表页公共基类：SmartRefreshLayout + EmptyRecyclerView + 下拉刷新。
 */
open class BaseCloudListFragment<T, Y : BaseQuickAdapter<*, *>> : BaseFragment2<ViewModel, ViewDataBinding>() {

    override fun getLayoutId(): Int = 0

    protected var recyclerView: EmptyRecyclerView? = null
        private set
    protected var refreshLayout: SmartRefreshLayout? = null
        private set
    protected var adapter: Y? = null
    /**
     * Backing list for subclasses; this class never reads or fills it.
     */
    protected val items = mutableListOf<T>()

    override fun initData() {
        loadData()
    }

    override fun initView(view: View) {
        // Views are looked up by id and cast to nullable types, so a layout without one of them
        // leaves that field null and the calls on it are skipped.
        refreshLayout = findViewById2<View>(CloudIds.refresh_layout) as SmartRefreshLayout?
        recyclerView = findViewById2<View>(CloudIds.recycler_view) as EmptyRecyclerView?
        recyclerView?.layoutManager = LinearLayoutManager(context)
        createItemDecoration()?.let { recyclerView?.addItemDecoration(it) }
        refreshLayout?.setRefreshHeader(LottieRefreshHeader(context))
        refreshLayout?.setOnRefreshListener(OnRefreshListener { refresh() })
        // The empty view is looked up each time emptyLayout is read; if the layout has none, no
        // empty view is set.
        emptyLayout?.let { recyclerView?.setEmptyView(it) }
    }

    protected val emptyLayout: View?
        get() = findViewById2(CloudIds.empty_view)

    /** 子类可覆写提供自定义 ItemDecoration，默认使用 #ebebeb 分割线 */
    protected open fun createItemDecoration(): RecyclerView.ItemDecoration? {
        // An override that returns null makes initView add no decoration at all.
        return com.chad.library.adapter.base.c()
            .p("#ebebeb")
    }

    /**
     * Called by the pull-down listener; by default it only reloads through loadData.
     */
    protected open fun refresh() {
        loadData()
    }

    override fun initListener() {
    }

    override fun onViewDestroyed() {
    }

    protected open fun loadData() {
    }
}
