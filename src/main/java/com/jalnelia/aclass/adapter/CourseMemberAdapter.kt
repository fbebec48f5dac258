/*
 * Binds one ranking row per CourseMember from the list given to the constructor. Each row shows a
 * badge or number for the rank, an optional group name, a rounded avatar loaded by Glide, the
 * nickname and the praise count. BaseRecyclerAdapter reads items and layoutId and calls bindItem
 * for each position.
 */
package com.jalnelia.aclass.adapter

import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.R
import com.velnovio.data_module.enitiy.CourseMember
import com.lanrivex.res.databinding.InfoRowBinding
import com.jalnelia.aclasshd.adapter.base.BaseRecyclerAdapter

class CourseMemberAdapter(
    courseMemberList: List<CourseMember>
) : BaseRecyclerAdapter<CourseMember, InfoRowBinding>() {

    /**
     * Kept as given, not copied; items exposes this same list.
     */
    private val members = courseMemberList

    override val items: List<CourseMember>
        get() = this.members

    override val layoutId: Int
        get() = R.layout.layout_rank_item

    override fun bindItem(mBinding: InfoRowBinding, data: CourseMember, position: Int) {
        // Ranks 1 to 3 show a drawable badge with empty text. Any other rank, e.g. 4, shows "4"
        // with no background, which also clears a badge left on a recycled row.
        if (data.ranking == 1) {
            mBinding.codeText.setText("")
            mBinding.codeText.setBackgroundResource(R.drawable.ranking1)
        } else if (data.ranking == 2) {
            mBinding.codeText.setText("")
            mBinding.codeText.setBackgroundResource(R.drawable.ranking2)
        } else if (data.ranking == 3) {
            mBinding.codeText.setText("")
            mBinding.codeText.setBackgroundResource(R.drawable.ranking3)
        } else {
            mBinding.codeText.setText("" + data.ranking)
            mBinding.codeText.background = null
        }
        // Empty or null group names hide the view, so recycled rows don't keep an old name.
        if (TextUtils.isEmpty(data.groupName)) {
            mBinding.nameText.visibility = View.GONE
        } else {
            mBinding.nameText.visibility = View.VISIBLE
            mBinding.nameText.setText(data.groupName)
        }
        var options = RequestOptions()
            .placeholder(R.drawable.head_default)
            .error(R.drawable.head_default)
        val view = mBinding.root
        // Corner radius in pixels from the dp_18 dimension, so it scales with screen density.
        val corner = view.context.resources
            .getDimensionPixelSize(R.dimen.dp_18)

        options = options.transform(CenterCrop(), RoundedCorners(corner))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        Glide.with(mBinding.statusIcon)
            .load(data.photo)
            .apply(options)
            .into(mBinding.statusIcon)


        mBinding.timeText.setText(data.nickName)
        mBinding.detailText.setText("" + data.praiseCount)
    }


}
