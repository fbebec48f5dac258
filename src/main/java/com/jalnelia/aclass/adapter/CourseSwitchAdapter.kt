/*
 * Adapter for the course switch list. Each CwPageMetaMsg row shows its formatted name and an icon
 * chosen from the name's extension. It shows a mark when its cw_id equals the current session's
 * courseCwId, and a delete button only for pages flagged deletable. Taps on the row container and
 * the delete button go to the item-child listener that the fragment sets.
 */
package com.jalnelia.aclass.adapter

import android.view.View
import com.base.utils.CommonUtils
import com.base.utils.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.entity.protomsg.CwPageMetaMsg
import com.luck.picture.lib.R
import com.jalnelia.aclass.CourseSession
import com.jalnelia.aclass.fragment.CourseSwitchFragment
import com.jalnelia.aclass.view_model.CourseViewModel2

class CourseSwitchAdapter(
    private val fragment: CourseSwitchFragment,
    private val list: List<CwPageMetaMsg>,
    private val viewModel: CourseViewModel2
) : BaseQuickAdapter<CwPageMetaMsg, BaseViewHolder>(R.layout.item_course_switch, list) {

    override fun convert(helper: BaseViewHolder, msg: CwPageMetaMsg?) {
        // A null message falls back to an empty name, while the icon lookup still receives the
        // nullable name.
        val cwName = msg?.cw_name ?: ""
        helper.setText(R.id.name, StringUtils.formatName(cwName))
        helper.setImageResource(com.jalnelia.upload.R.id.icon, CommonUtils.iconResIdForExtension(msg?.cw_name))
        val cwCwId = msg?.cw_id
        val cwCwId2 = CourseSession.getInstance()?.courseCwId
        if (cwCwId == cwCwId2) {
            helper.setVisible(R.id.icon_select_course, true)
        } else {
            val icon = helper.getView<View>(R.id.icon_select_course)
            icon.setVisibility(View.INVISIBLE)
        }
        helper.addOnClickListener(R.id.course_container, R.id.icon_delete_course)
        val iconDeleteCourse = helper.getView<View>(R.id.icon_delete_course)
        iconDeleteCourse.setVisibility(if (msg?.isCanDelete == true) View.VISIBLE else View.GONE)
    }
}
