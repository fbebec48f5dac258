package com.velnovio.eduui.whiteboard.adpater

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter

open class WhiteboardMultiAdapter(list: MutableList<WhiteboardItemInfo>) :
    MultipleItemRvAdapter<WhiteboardItemInfo, BaseViewHolder>(list) {

    /**
     * Registers the providers when the adapter is created, before any row is bound.
     */
    init {
        d0()
    }
    override fun g0() {
        // 注册各类型的 provider
        K.b(BaseInfoProvider())
        K.b(DividerLineProvider())
    }

    /**
     * This throws if type is null; every item type must have a provider registered in g0.
     */
    override fun f0(t: WhiteboardItemInfo): Int = t.type!!
}
