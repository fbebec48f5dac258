/*
 * Binds an ApplianceInfo into its toolbar row. spanSize picks which icon goes into the main image
 * view, and a color badge appears in a second view only when realColor is set. The enabled flag
 * collapses the row's size or restores it.
 */
package com.velnovio.eduui.whiteboard.adpater

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.velnovio.eduui.LayoutResourceIds
import com.velnovio.eduui.ViewResourceIds
import com.velnovio.proxy.ServiceLocator

class ApplianceInfoProvider :
    BaseItemProvider<ApplianceInfo, BaseViewHolder>() {
    override fun layout() = LayoutResourceIds.firstLayoutId

    override fun viewType() = 1
    override fun convert(helper: BaseViewHolder, data: ApplianceInfo, position: Int) {
        // 0 显示普通图标，1 显示选中图标，2 显示关联图标
        when (data.spanSize) {
            // Any spanSize other than 0, 1 or 2 sets no image, so the view keeps showing whatever
            // it showed before.
            0 ->
                helper.setImageResource(ViewResourceIds.firstId, data.iconRes)
            1 -> {
                // A missing selected icon is looked up through the resource resolver and stored
                // back into the item, so later binds skip the lookup. If the result is still not
                // positive, iconRes is shown instead.
                if (data.iconSelectRes <= 0) {
                    data.iconSelectRes = ServiceLocator.getResourceResolver().getPressedResId(mContext, data.iconRes)
                }
                helper.setImageResource(ViewResourceIds.firstId,if (data.iconSelectRes <= 0) data.iconRes else data.iconSelectRes)
            }
            2 -> {
                helper.setImageResource(ViewResourceIds.firstId,data.relateIconRes)
            }
        }

        if (data.realColor != null) {
            helper.setImageResource(
                ViewResourceIds.secondId,data.realColor?.relateIconRes!!
            )
            helper.setVisible(ViewResourceIds.secondId,true)
        } else {
            helper.setVisible(ViewResourceIds.secondId,false)
        }
        setItemVisibility(data.enabled, helper.itemView)
    }

    // 不可见时把宽高置为 0，可见时恢复为 wrap_content
    fun setItemVisibility(visible: Boolean, itemView: View) {
        var params = itemView.layoutParams
        if (!visible) {
            params.height = 0
            params.width = 0
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        itemView.layoutParams = params
    }
}
