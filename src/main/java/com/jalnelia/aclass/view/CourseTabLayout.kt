/*
 * Shows a tab strip that switches between the whiteboard and a course, with selection held in a
 * CourseViewModel2 shared through the hosting context. A `courseCount` value of 1 selects the
 * whiteboard tab and any other value selects the course tab. Changes to `categories` or
 * `courseCount` rerun the tab refresh. A `courseCount` change also updates the course session,
 * notifies the `courseWare` callback and re-checks the action image. The context must be a
 * ViewModelStoreOwner and a LifecycleOwner, and a BaseActivity for the course switcher to open.
 */
package com.jalnelia.aclass.view

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.alibaba.android.arouter.launcher.ARouter
import com.base.getCourseSession
import com.base.common.extensions.navigate
import com.base.utils.ThemeApplier
import com.base.whiteboard.ConfigDataListener
import com.jalnelia.aclass.CourseSession
import com.jalnelia.aclass.fragment.CourseSwitchFragment
import com.jalnelia.aclass.view_model.CourseViewModel2
import com.luck.picture.lib.R
import com.velnovio.base.extensions.gone
import com.velnovio.base.extensions.visible
import com.velnovio.cloud.extensions.applyPageMeta
import com.velnovio.data_module.config.BaseConfig
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.framework.activity.BaseActivity
import com.velnovio.framework.ktx.setOnSingleClickListener
import com.lanrivex.res.databinding.LayoutCourseTabBinding

class CourseTabLayout  : LinearLayout{
    /**
     * Records the last index passed to selectTab; it stays -1 until that is called.
     */
    private var selectedIndex = -1
    private  lateinit var viewModel: CourseViewModel2

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.layout_course_tab,
            this,
            true
        )
        // The model is scoped to the hosting context, so CourseSwitchFragment gets the same
        // instance; a context that is not a ViewModelStoreOwner makes this cast throw.
        viewModel = ViewModelProvider(context as ViewModelStoreOwner).get(CourseViewModel2::class.java)

        // Marks exactly one of the two tabs as selected, and a null `courseCount` counts as the
        // course tab. The add button is hidden once there are 9 or more pages, for example 8 pages
        // shows it and 9 hides it.
        fun updateTab(pageList: List<CoursePageView>) {
            binding.whiteBoard.isSelected = viewModel.courseCount.value != null && viewModel.courseCount.value == 1
            binding.courseTab.isSelected = viewModel.courseCount.value==null || viewModel.courseCount.value != 1
            binding.addCourse.visibility = if (pageList.size < 9) View.VISIBLE else View.GONE
            if(pageList.isEmpty()){
                binding.courseTab.visibility = View.GONE
            }else{
                binding.courseTab.visibility = View.VISIBLE
                var minZorder = 0
                var lastName=""
                var containCourseId= false
                // Without the current course in the list, fall back to the top-most other course
                pageList.forEach {
                    if(it.cwId == viewModel.courseCount.value){
                        binding.courseTab.text = it.pageMeta.cw_name
                        containCourseId =true
                    }else{
                        // Because the test is >=, ties go to the later page, so zorders 2, 5, 5
                        // pick the second 5. A negative zorder never beats the start value of 0.
                        // `lastCourseId` is updated here even when the current course is in the
                        // list.
                        if(it.pageMeta.cw_zorder >= minZorder){
                            minZorder = it.pageMeta.cw_zorder
                            lastName = it.pageMeta.cw_name
                            lastCourseId = it.cwId
                        }
                    }
                }
                // If no other page qualified either, the tab keeps its previous text.
                if(!containCourseId && !TextUtils.isEmpty(lastName)){
                    binding.courseTab.text = lastName
                }
            }
        }
        viewModel.categories.observe(context as LifecycleOwner, Observer(::updateTab))
        viewModel.courseCount.observe(context as LifecycleOwner, object : Observer<Int> {
            override fun onChanged(t: Int?) {
                // The session is updated before the callback and the visibility check, so both see
                // the new id.
                getCourseSession().setCwId(viewModel.courseCount.value);
                viewModel.categories.value?.let { updateTab(it) }
                courseWare?.let { viewModel.courseCount.value?.let { it1 -> it.onValue(it1) } }
                updateVisibility()
            }
        })
        binding.addCourse.setOnClickListener {
            val router = ARouter.getInstance()
            val bundle = Bundle()

            bundle.putSerializable("cloud_file_dir", CloudDiverFile.newRootDir())
            // Sends the current pages, converted by getCourseFile, as the selection.
            bundle.putSerializable("select_file", getCourseFile())
            bundle.putBoolean("cloud_full_screen", true)
            bundle.putBoolean("FULL_SCREEEN", true)
            router.navigate(
                context,
                "/cloud/CLOUD_SELECT_FILE",
                bundle
            )

        }
        binding.courseTab.setOnSingleClickListener {
            // From the whiteboard, the tab returns to the page recorded in `lastCourseId` by the
            // last refresh, which is -1 if none was recorded.
            if (viewModel.courseCount.value != null && viewModel.courseCount.value == 1) {
                viewModel.courseCount.setValue(lastCourseId);
                return@setOnSingleClickListener
            }
            // The switcher is created on the first click and reused after that.
            if (null == switchFragment) {
                switchFragment = CourseSwitchFragment(viewModel)
            }
            switchFragment?.also { it.show((context as BaseActivity).supportFragmentManager) }

        }
        binding.whiteBoard.setOnSingleClickListener {
            viewModel.courseCount.setValue(1)
        }
        binding.courseTab.setBackgroundResource(R.drawable.bg_rounded_rect_r6_eeeeee)
        binding.courseTab.setTextColor(resources.getColorStateList(R.color.select_color_03b5ad_666666));
        binding.addCourse.setImageResource(R.drawable.svg_classroom_btn_add)
        CourseSession.getDataProvider().observeConfig(context as LifecycleOwner,object: ConfigDataListener{
            override fun onConfigChanged(pxxUiConfig: BaseConfig) {
                applyUiConfig(pxxUiConfig);
            }
        })
    }

    fun applyUiConfig(pxxUiConfig: BaseConfig){
        // Container visibility follows `micToggle.enabled`, then the action image is re-evaluated.
        ThemeApplier.setViewVisible(binding.courseTabContainer,pxxUiConfig.mediaToggles.micToggle.enabled);
        updateVisibility()
    }
    private var courseWare: IntCallback? = null
    private var userSelected: Boolean = false
    private var switchFragment: CourseSwitchFragment? = null
    private var lastCourseId=-1;

    lateinit var  binding: LayoutCourseTabBinding

    constructor(context: Context) : this(context, null,0);

    fun setCourseWare(courseWare: IntCallback) {
        this.courseWare = courseWare
    }

    fun selectTab(index: Int, userSelected: Boolean) {
        this.userSelected = userSelected
        this.selectedIndex = index
        // Writes only when the value differs, so the `courseCount` observer does not fire for a
        // repeated selection.
        if (viewModel.courseCount.value == null || index != viewModel.courseCount.value) this.viewModel.courseCount.setValue(
            index
        )
    }


    /**
     * Builds one CloudDiverFile(2) per current page and returns an empty list when `categories` is
     * null.
     */
    fun getCourseFile(): ArrayList<CloudDiverFile> {
        val data = ArrayList<CloudDiverFile>()
        viewModel.categories.value?.let {
            it.forEach{
                val newFile = CloudDiverFile(2)
                newFile.applyPageMeta(it.pageMeta)
                data.add(newFile)
            }
        }
        return data
    }

    /**
     * The action image shows only on the whiteboard (value 1) and only when the user can add.
     * Teachers always can; other users depend on `isStateBit16`, which counts as false when there
     * is no self member.
     */
    public fun updateVisibility(){
        var canAdd =false
        if(getCourseSession().isTeacher()){
            canAdd = true
        }else{
          val selfMember = CourseSession.getSelfMember()
            selfMember?.isStateBit16 ?.let { canAdd = it }
        }
        if (viewModel.courseCount.value == null || viewModel.courseCount.value != 1|| !canAdd ) {
           binding.actionImage.gone()
        } else {
            binding.actionImage.visible()
        }
    }
    fun updatePages(pageMap: HashMap<Int, CoursePageView>) {
        // Page 1 is the whiteboard, not a course
        viewModel.categories.setValue(pageMap.values.filter {
            it.pageMeta.cw_id != 1
        })


    }
}
