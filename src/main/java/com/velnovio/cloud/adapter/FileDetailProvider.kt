/*
 * Binds a file row in a searchable list: the name with keyword matches highlighted, the size, the
 * parent folder, a type icon and a conversion status. The adapter sends it items whose itemType is
 * 2. The keyword is kept here and replaced through setKeyword. A tap on the row builds a task from
 * FileTaskFactory and runs it at once.
 */
package com.velnovio.cloud.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.base.utils.CommonUtils
import com.base.utils.FileUtils
import com.velnovio.base.extensions.gone
import com.velnovio.base.extensions.visible
import com.velnovio.cloud.CloudColors
import com.velnovio.cloud.CloudDrawables
import com.velnovio.cloud.CloudIds
import com.velnovio.cloud.CloudLayouts
import com.velnovio.cloud.CloudStrings
import com.velnovio.cloud.factory.FileTaskFactory
import com.velnovio.cloud.viewmodel.CloudViewModel
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.proxy.AppConfig

class FileDetailProvider(private val viewModel: CloudViewModel?, private var keyword: String?) :
    BaseItemProvider<CloudDiverFile, BaseViewHolder>() {

    /**
     * The layout depends on the app's isActive() state, so both layouts must contain every view ID
     * that convert looks up.
     */
    override fun layout(): Int {
        return if (AppConfig.getAppUtils().isActive()) {
            CloudLayouts.item_cloud_file_active
        } else {
            CloudLayouts.item_cloud_file
        }
    }

    override fun convert(helper: BaseViewHolder, data: CloudDiverFile, position: Int) {
        data.run {
            val name = fileName
            // An empty or null keyword shows the plain name. Otherwise highlightMatches gets the
            // highlight color, the name and the keyword.
            if (TextUtils.isEmpty(keyword)) {
                helper.setText(CloudIds.file_name, name)
            } else {
                helper.setText(
                    CloudIds.file_name,
                    FileUtils.highlightMatches(
                        ResourcesCompat.getColor(
                            mContext.resources,
                            CloudColors.highlight,
                            null
                        ), name, keyword
                    )
                )
            }

            // Type 9 rows have no size. The text is cleared as well as hidden, so a recycled
            // holder does not keep an earlier row's size.
            if (resourceType == 9) {
                helper.getView<View>(CloudIds.file_size).gone()
                helper.getView<TextView>(CloudIds.file_size).text = ""
            } else {
                helper.getView<View>(CloudIds.file_size).visible()
                helper.setText(CloudIds.file_size, FileUtils.formatFileSize(fileSize.toLong()))
            }

            // A parentDirId of 0 shows the root_dir string in place of parentDirName.
            helper.setText(CloudIds.file_parent,
                if (parentDirId == 0) mContext.getString(CloudStrings.root_dir) else parentDirName)
            // These are child clicks. They go to the adapter's child-click listener, not to
            // onClick below.
            helper.addOnClickListener(CloudIds.file_parent, CloudIds.file_parent_layout)
            helper.setImageResource(CloudIds.file_icon, CommonUtils.iconResIdForType(resourceType))

            // setGone(id, true) shows a view and false hides it. Status 1 means running and plays
            // a looping transform.json Lottie animation; status 3 means failed.
            when (transStatus) {
                1 -> {
                    helper.setGone(CloudIds.trans_status, true)
                    helper.setGone(CloudIds.trans_status_icon, true)
                    helper.setText(CloudIds.trans_status, CloudStrings.transforming)
                    helper.setTextColor(CloudIds.trans_status, ResourcesCompat.getColor(mContext.resources, CloudColors.trans_running, null))
                    helper.getView<LottieAnimationView>(CloudIds.trans_status_icon).run {
                        setAnimation("transform.json")
                        playAnimation()
                        loop(true)
                    }
                }
                3 -> {
                    helper.setGone(CloudIds.trans_status, true)
                    helper.setGone(CloudIds.trans_status_icon, true)
                    helper.setText(CloudIds.trans_status, transResultMsg)
                    helper.setTextColor(CloudIds.trans_status, ResourcesCompat.getColor(mContext.resources, CloudColors.trans_failed, null))
                    helper.setImageResource(CloudIds.trans_status_icon, CloudDrawables.ic_trans_failed)
                }
                else -> {
                    // Any other status hides both status views and clears the text, so a recycled
                    // row drops an earlier status.
                    helper.setGone(CloudIds.trans_status, false)
                    helper.setGone(CloudIds.trans_status_icon, false)
                    helper.setText(CloudIds.trans_status, "")
                    helper.itemView.setEnabled(true)
                }
            }
        }
    }

    override fun onClick(helper: BaseViewHolder?, file: CloudDiverFile?, position: Int) {
        super.onClick(helper, file, position)
        FileTaskFactory.instance.createTask(mContext, file).execute()
    }

    /**
     * This takes effect only on the next bind, so the caller must rebind rows, as
     * SearchableFileAdapter does with notifyDataSetChanged.
     */
    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    override fun viewType(): Int {
        return 2
    }

}
