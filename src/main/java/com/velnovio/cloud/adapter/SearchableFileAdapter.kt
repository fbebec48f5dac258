/*
 * Lists search results as folder rows, file rows and one more registered provider, all sharing one
 * keyword for highlighting. The keyword given at construction goes to the providers when they are
 * registered. setKeyword later pushes a new keyword to them and redraws every row.
 */
package com.velnovio.cloud.adapter

import android.view.View
import androidx.core.util.valueIterator
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.velnovio.cloud.viewmodel.CloudViewModel
import com.velnovio.data_module.enitiy.CloudDiverFile

class SearchableFileAdapter(
    list: List<CloudDiverFile>?,
    private val viewModel: CloudViewModel?,
    private var keyword: String? = ""
) : MultipleItemRvAdapter<CloudDiverFile, BaseViewHolder>(list) {

    init {
        // The constructor properties are already set at this point, so registerItemProvider can
        // pass viewModel and keyword on to the providers.
        finishInitialize()
    }

    fun setOnItemClick(v: View, position: Int) {
        onItemClickListener?.onItemClick(this, v, position)
    }

    fun setOnItemLongClick(v: View, position: Int): Boolean {
        // Returns false, meaning the click is not consumed, when no long-click listener is set.
        return onItemLongClickListener?.onItemLongClick(this, v, position) ?: false
    }

    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(FileOpenProvider(viewModel, keyword))
        mProviderDelegate.registerProvider(FileDetailProvider(viewModel, keyword))
        mProviderDelegate.registerProvider(CloudFileEmptyProvider(this))
    }

    override fun getViewType(file: CloudDiverFile?): Int {
        return file?.itemType!!
    }

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
        val sparseArray = mProviderDelegate.itemProviders
        // The delegate keeps providers keyed by viewType, and only the two keyword-aware kinds are
        // updated.
        for (provider in sparseArray.valueIterator()) {
            if (provider is FileOpenProvider) {
                provider.setKeyword(keyword)
            }
            if (provider is FileDetailProvider) {
                provider.setKeyword(keyword)
            }
        }
        notifyDataSetChanged()
    }

}
