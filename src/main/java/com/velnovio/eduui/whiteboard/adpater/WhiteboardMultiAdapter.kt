package com.velnovio.eduui.whiteboard.adpater

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter

open class WhiteboardMultiAdapter(list: MutableList<WhiteboardItemInfo>) :
    MultipleItemRvAdapter<WhiteboardItemInfo, BaseViewHolder>(list) {

    /**
     * Registers the providers when the adapter is created, before any row is bound.
     */
    init {
        finishInitialize()
    }
    override fun registerItemProvider() {
        // 注册各类型的 provider
        mProviderDelegate.registerProvider(BaseInfoProvider())
        mProviderDelegate.registerProvider(DividerLineProvider())
    }

    /**
     * This throws if type is null; every item type must have a provider registered in registerItemProvider.
     */
    override fun getViewType(t: WhiteboardItemInfo): Int = t.type!!
}
