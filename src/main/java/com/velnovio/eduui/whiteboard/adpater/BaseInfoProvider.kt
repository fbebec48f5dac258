/*
 * Binds a generic WhiteboardItemInfo into a single image view, showing the selected icon when the
 * item is selectable and the plain icon otherwise.
 */
package com.velnovio.eduui.whiteboard.adpater

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.velnovio.eduui.LayoutResourceIds
import com.velnovio.eduui.ViewResourceIds
import com.velnovio.proxy.ServiceLocator

open class BaseInfoProvider :
    BaseItemProvider<WhiteboardItemInfo, BaseViewHolder>() {


    override fun layout() = LayoutResourceIds.secondLayoutId
    override fun convert(helper: BaseViewHolder, data: WhiteboardItemInfo, position: Int) {
        if (data.selectable) {
            // A non-positive iconSelectRes is replaced by the resolver's pressed-state id for
            // iconRes and cached on the item, so the lookup repeats only until it yields a
            // positive id.
            if (data.iconSelectRes <= 0) {
                data.iconSelectRes = ServiceLocator.getResourceResolver().getPressedResId(mContext, data.iconRes)
            }
            helper.setImageResource(ViewResourceIds.firstId,data.iconSelectRes)
        } else {
            helper.setImageResource(ViewResourceIds.firstId,data.iconRes)
        }
    }

    override fun viewType() = 1
}
