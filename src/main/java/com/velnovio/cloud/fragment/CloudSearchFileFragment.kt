/*
 * Searches the cloud drive by keyword and lists the hits below a file-count header. Typing, the
 * keyboard's search action and the confirm button all store the text in keyword and call loadData,
 * which calls CloudViewModel.searchCloudFile. The searchResult observer set up in initData then
 * replaces items, passes keyword to the adapter and refreshes the count. Tapping a hit's
 * parent-folder field opens /cloud/CLOUD_OPEN_FILE on that folder, and onResume focuses the search
 * box and raises the soft keyboard.
 */
package com.velnovio.cloud.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.base.common.extensions.navigate
import com.velnovio.base.android.TextWatcherAdapter
import com.velnovio.base.extensions.gone
import com.velnovio.base.extensions.visibleOrGone
import com.velnovio.base.softinput.KeyboardStatusWatcher
import com.velnovio.base.utils.KeyboardUtils
import com.velnovio.cloud.R
import com.velnovio.cloud.adapter.SearchableFileAdapter
import com.velnovio.cloud.view.SearchEditTextView
import com.velnovio.cloud.viewmodel.CloudViewModel
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.data_module.observeState
import com.velnovio.proxy.AppConfig

/**
 * 搜索云盘文件 fragment
 */
@Route(path = "/cloud/cloudSearchFile")
class CloudSearchFileFragment : BaseCloudListFragment<CloudDiverFile, SearchableFileAdapter>() {
    private var viewCache: HashMap<Any, Any>? = null

    private var viewModel: CloudViewModel? = null

    override fun getLayoutId(): Int {
        return if (AppConfig.getAppUtils().isActive()) {
            R.layout.fragment_cloud_search_file_lands
        } else {
            R.layout.fragment_cloud_search_file
        }
    }

    /**
     * 搜索框
     */
    private var searchView: SearchEditTextView? = null
    private var clearButton: ImageView? = null
    private var titleView: TextView? = null

    /**
     * Last search text; starts empty and is overwritten before each loadData triggered from the
     * UI.
     */
    private var keyword: String? = ""

    /**
     * 总条数
     */
    private var countView: TextView? = null

    override fun initData() {
        // Registers only if initView has already created viewModel, because the ?. call skips a
        // null viewModel.
        viewModel?.searchResult?.observeState(this) {
            // Results replace the list rather than append to it; a null response leaves it empty,
            // which hides the count header.
            onSuccess = {
                items.clear()
                it?.let { response ->
                    items.addAll(CloudDiverFile.fromSearchItems(response.itemList))
                }
                adapter?.setKeyword(keyword)
                updateCountLabel()
                refreshLayout?.finishRefresh()
            }
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        // Scoped to this fragment, so each instance gets its own CloudViewModel.
        viewModel = ViewModelProvider(this).get(CloudViewModel::class.java)
        searchView = this.view?.findViewById(R.id.searchView)
        clearButton = this.view?.findViewById(R.id.clearButton)
        emptyLayout?.gone()
        titleView = this.view?.findViewById(R.id.title_text)
        titleView?.text = getString(R.string.library_title_cloud)

        clearButton?.let {
            searchView?.setClearView(it)
        }
        searchView?.apply {
            // Every text edit starts a new search, so typing sends one request per change.
            addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable?) {
                    keyword = s.toString()
                    loadData()
                }
            })
            setOnKeyBoardSearchListener(object : SearchEditTextView.OnKeyBoardSearchListener {
                override fun onSearch(v: AppCompatEditText) {
                    keyword = v?.text.toString()
                    loadData()
                }
            })
        }

        this.view?.findViewById<View>(R.id.confirmButton)?.setOnClickListener {
            //将搜索框的文字缓存起来
            keyword = searchView?.text?.toString()
            searchView?.let { view ->
                KeyboardUtils.hideSoftInput(view)
            }
            loadData()
        }
        this.view?.findViewById<View>(R.id.back_icon)?.setOnClickListener {
            // 返回上一个页面
            (activity as Activity?)?.finish()
        }
        // The adapter shares the items list that the result observer mutates in place, and it also
        // receives the view model.
        adapter = SearchableFileAdapter(items, viewModel)
        recyclerView?.adapter = adapter
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.file_parent || view.id == R.id.file_parent_layout) {
                val file = adapter.getItem(position) as CloudDiverFile
                // Builds a directory from the hit's parentDirId and parentDirName, so the opened
                // page shows the folder containing the file.
                val dirFile = CloudDiverFile(dirId = file.parentDirId, dirName = file.parentDirName)

                context?.let {
                    ARouter.getInstance().navigate(it, "/cloud/CLOUD_OPEN_FILE", Bundle().apply {
                        putSerializable("cloud_file_dir", dirFile)
                    })
                }
            }
        }
        // Inflated with the RecyclerView's parent only for layout parameters (attachToRoot false);
        // addHeaderView places it above the results, and countView inside it shows the total.
        val headerView = layoutInflater.inflate(
                if (AppConfig.getAppUtils().isActive()) {
                    R.layout.item_file_all_layout_lands
                } else {
                    R.layout.item_file_all_layout
                }
                , recyclerView?.parent as ViewGroup, false
        )
        countView = headerView.findViewById(R.id.count_of_media_library)
        adapter?.addHeaderView(headerView)
        recyclerView?.enableHeader()
        // When the keyboard closes, focus leaves the search box; the log line records state and
        // height.
        keyboardWatcher = KeyboardStatusWatcher(context as FragmentActivity?, context as FragmentActivity?) { isKeyboardOpen, keyboardHeight ->
            KeyboardStatusWatcher.log(javaClass.simpleName, "是否显示键盘：$isKeyboardOpen，高度：$keyboardHeight")
            if (!isKeyboardOpen) {
                searchView?.clearFocus()
            }
        }
    }

    private var keyboardWatcher: KeyboardStatusWatcher? = null

    override fun onResume() {
        super.onResume()
        searchView?.apply {
            // 延迟弹出软键盘
            postDelayed({
                searchView?.let { text ->
                    text.isFocusableInTouchMode = true
                    val inputMethodManager = text.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    text.requestFocus()
                    inputMethodManager.showSoftInput(text, 0)
                }
            }, 200)
        }
    }

    override fun loadData() {
        viewModel?.searchCloudFile(keyword)
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        // 去掉分割线
        return null
    }

    /**
     * The header hides when there are no hits; for 3 hits it is shown, with the count string
     * formatted with "3".
     */
    private fun updateCountLabel() {
        countView?.visibleOrGone(items.size != 0)
        countView?.text = getString(R.string.library_count_of_file, items.size.toString())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    private fun clearCache() {
        viewCache?.clear()
    }
}
