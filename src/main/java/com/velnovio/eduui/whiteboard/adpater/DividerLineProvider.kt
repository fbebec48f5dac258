/*
 * Supplies the divider row for view type 2. Its layout is fixed, so convert binds nothing from the
 * item.
 */
package com.velnovio.eduui.whiteboard.adpater

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.velnovio.eduui.LayoutResourceIds

class DividerLineProvider :
    BaseItemProvider<DividerLineInfo, BaseViewHolder>() {
    override fun layout() = LayoutResourceIds.thirdLayoutId

    override fun viewType() = 2

    override fun convert(helper: BaseViewHolder, data: DividerLineInfo, position: Int) {
    }
}
