/*
 * Shows a two-page course pager, with ongoing courses at index 0 and history at index 1, and
 * routes outside events into those pages. Broadcast receivers are registered in initView and
 * unregistered in onDestroy. They turn network-state and course-push intents into calls on the
 * pages, which are always cast by their fixed index. The history grouping the user picks
 * (historyType) is kept here and passed to every history reload. Creating a room is a chain: a
 * button press checks storage, a successful create result triggers connectRoom, and a successful
 * connect result navigates to the classroom route.
 */
package com.jalnelia.aclass.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.base.utils.ItemClickListener
import com.base.utils.JsonUtils2
import com.base.view.MessageDialog
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.R
import com.velnovio.data_module.api.UserInfoProvider
import com.velnovio.data_module.enitiy.CourseCountdownPushMode
import com.velnovio.data_module.enitiy.CourseInfo
import com.velnovio.data_module.enitiy.CourseRefreshPushMode
import com.velnovio.data_module.enitiy.CourseUpdatePushMode
import com.velnovio.data_module.enitiy.UserInfo
import com.velnovio.data_module.observeState
import com.velnovio.data_module.utils.EventTool
import com.velnovio.proxy.AppConfig
import com.velnovio.proxy.ServiceLocator
import com.lanrivex.res.databinding.MainTabsBinding
import com.jalnelia.aclass.CourseSession
import com.jalnelia.aclass.YKApplication
import com.jalnelia.aclass.extensions.eventEnterRoom
import com.jalnelia.aclass.utils.FileUtils
import com.jalnelia.aclass.utils.PxxAppCacheManager
import com.jalnelia.aclass.utils.AppEnvironment
import com.jalnelia.aclass.view_model.CourseViewModel
import com.jalnelia.aclasshd.fragment.CourseFragment
import com.jalnelia.aclasshd.fragment.HistoryCourseFragment

class CourseViewPagerFragment :
    ActivityAwareFragment<CourseViewModel, MainTabsBinding>() {

    /**
     * Order is fixed because every loader below casts by position: index 0 must be a
     * CourseFragment and index 1 a HistoryCourseFragment. The pager adapter serves these same
     * instances.
     */
    val fragments: List<ActivityAwareFragment<CourseViewModel, ViewDataBinding>>

    /**
     * Assigned in initView before setupTabs and the adapter read it, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var title: List<String>
    /**
     * 0 groups history by date and 1 by class. The popup sets it, uses it to pre-check its radio
     * button, and it is passed to loadPage.
     */
    private var historyType = 0

    /**
     * Kept so a repeated low-storage press first dismisses the dialog still showing, and so
     * onDestroy can dismiss it.
     */
    private var lowDiskDialog: MessageDialog? = null
    /**
     * Holds the class-code dialog, kept only so onStop can dismiss it.
     */
    private var continueDialog: DialogFragment? = null
    /**
     * Holds the invite-code dialog, kept only so onStop can dismiss it.
     */
    private var historyDialog: DialogFragment? = null

    /** YkService's "NetWorkState" broadcast (extra "value": has network) sets the lists' offline state. */
    private val networkStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or a missing "value" extra counts as network available (true).
            setEditingEnabled(intent?.getBooleanExtra("value", true) ?: true)
        }
    }

    /**
     * YkService's course pushes (extra "jsontxt"): a refresh reloads the list its reload_type names, an update shows
     * its course in the list the course's type names (2 history, else continue), a countdown goes to the open classroom.
     */
    private val coursePushReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // May be null when the extra is absent; it is passed to fromJson as is.
            val json = intent?.getStringExtra("jsontxt")
            when (intent?.action) {
                "RefreshCourse" -> if (JsonUtils2.fromJson(json, CourseRefreshPushMode::class.java).reloadType == 2)
                    refreshHistoryCourses() else reloadContinueCourses()
                "UpdateCourse" -> JsonUtils2.fromJson(json, CourseUpdatePushMode::class.java).courseInfo?.let {
                    if (it.courseBaseInfo.courseType == 2) showHistoryCourse(it) else showContinueCourse(it)
                }
                "CourseCountdown" -> CourseSession.getInstance()?.showCountdown(JsonUtils2.fromJson(json, CourseCountdownPushMode::class.java))
            }
        }
    }
    /**
     * One receiver handles all three actions; the when above branches on the action.
     */
    private val coursePushes = IntentFilter("RefreshCourse").apply { addAction("UpdateCourse"); addAction("CourseCountdown") }

    /**
     * The pages are built once with this fragment object, so the same instances are reused every
     * time the view is recreated.
     */
    init {
        fragments = listOf(
            CourseFragment(), // 继续上课
            HistoryCourseFragment() // 历史上课
        )
    }

    override fun usesDataBinding(): Boolean {
        return true
    }

    /**
     * ViewModelProvider scoped to this fragment returns the same CourseViewModel on every call, so
     * the click handler and the observers in onPostInit share one model.
     */
    fun createViewModel(): CourseViewModel {
        return ViewModelProvider(this)[CourseViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_view_pager
    }

    override fun isStatusBarEnabled(): Boolean {
        return true
    }

    override fun initData() {
        super.initData()
        val provider: UserInfoProvider = AppConfig.getConfig(UserInfoProvider::class.java)
        // The host context must be a LifecycleOwner or the cast throws. A trial status of 1 shows
        // the quick-class container; a null user or any other status hides it.
        provider.userInfoLiveData.observe(context as LifecycleOwner, Observer<UserInfo> {
            if (it != null && it.trialCourseStatus == 1) {
                mBinding.quickClassContain.visibility = View.VISIBLE
            } else {
                mBinding.quickClassContain.visibility = View.GONE
            }
        })
    }

    override fun initView(rootView: View?) {

        mBinding.tabIndicator.addOnTabSelectedListener(TabStyleListener()) // 添加tab 文字 加粗 未加粗 监听器
        title = listOf(getString(R.string.str_continue_course), getString(R.string.str_history_course))
        // getItem hands back the prebuilt instances from fragments, and the page count follows
        // that list.
        mBinding.viewPager.adapter = object : FragmentPagerAdapter(parentFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position] as Fragment
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return title[position]
            }
        }
        mBinding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The history-type label is shown only on the history page (position 1) and hidden on
            // the continue page.
            override fun onPageSelected(position: Int) {
                fragments[position].onViewDestroyed()
                if (position == 0) {
                    mBinding.tvHistoryType!!.visibility = View.GONE
                } else {
                    mBinding.tvHistoryType!!.visibility = View.VISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        mBinding.viewPager.setScrollValue(true)
        setupTabs()
        // Binds tab taps and page swipes to each other. Tab texts are taken from the adapter's
        // getPageTitle.
        mBinding.tabIndicator.setupWithViewPager(mBinding.viewPager)

        // 直播间号
        mBinding.classCodeEntry.setOnClickListener {
            // The reference is kept so onStop can dismiss this dialog.
            continueDialog = ClassCodeFragment.newInstance(null).also { it.show(fragmentManager) }
        }

        // 邀请码
        mBinding.leftIcon.setOnClickListener {
            historyDialog = InviteCodeFragment.newInstance(null).also { it.show(fragmentManager) }
        }

        // 创建直播间
        mBinding.rightIcon.setOnClickListener {
            // 判断如果磁盘空间过低，那么不允许开课
            if (FileUtils.getStorageCapacity() < 300) {
                // When getStorageCapacity reports less than 300, room creation is blocked and
                // cache clearing is offered instead.
                showLowDiskDialog()
            } else {
                // Only sends the create request. The createRoomResult observer in onPostInit then
                // connects, and the connectRoomResult observer navigates.
                createViewModel()?.crateCourseConnectRoom()
            }
        }

        addDebugLabel()

        // API 33 and up uses the overload with RECEIVER_NOT_EXPORTED, so the receivers get no
        // broadcasts from other apps. Older versions lack that overload.
        if (Build.VERSION.SDK_INT >= 33) {
            requireContext().registerReceiver(networkStateReceiver, IntentFilter("NetWorkState"), Context.RECEIVER_NOT_EXPORTED)
            requireContext().registerReceiver(coursePushReceiver, coursePushes, Context.RECEIVER_NOT_EXPORTED)
        } else {
            requireContext().registerReceiver(networkStateReceiver, IntentFilter("NetWorkState"))
            requireContext().registerReceiver(coursePushReceiver, coursePushes)
        }

        this.rootView.setBackgroundColor(resources.getColor(R.color.color_F5F6FA))

        // 点击行政班级，显示PopupWindow，可以切换不同的类型
        mBinding.tvHistoryType!!.setOnClickListener { showHistoryTypePopup() }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showHistoryTypePopup() {
        // A fresh popup is inflated on each click, and no reference to it is kept.
        val view = layoutInflater.inflate(R.layout.popup_history_type_item, null, false)
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.isOutsideTouchable = true

        val rgType: RadioGroup = view.findViewById(R.id.rg_history_type)!!

        // The radio button is checked before the listener is attached, so opening the popup
        // triggers no reload.
        if (historyType == 0) {
            rgType.check(R.id.rb_by_date)
        } else {
            rgType.check(R.id.rb_by_class)
        }

        // Any choice updates the label text and historyType, reloads history with the new type,
        // then closes the popup.
        rgType.setOnCheckedChangeListener { _, id ->
            if (id == R.id.rb_by_date) {
                mBinding.tvHistoryType!!.text = getString(R.string.by_date)
                historyType = 0
            } else {
                mBinding.tvHistoryType!!.text = getString(R.string.by_class)
                historyType = 1
            }

            refreshHistoryCourses()

            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }

        // The outside-touchable value set here replaces the one set just after construction.
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = false

        // The dimension is in pixels and truncated by toInt. It serves as the vertical gap below
        // the label.
        val offset = resources.getDimension(R.dimen.dp_8)

        PopupWindowCompat.showAsDropDown(popupWindow, mBinding.tvHistoryType!!, 0, offset.toInt(), Gravity.START)
    }

    private fun setupTabs() {
        // Adds one tab per title, using the custom layout with the title in page_title.
        title.forEach {
            val tab = mBinding.tabIndicator.newTab()
            tab.setCustomView(R.layout.tab_course_indicator)
            val title = tab.view.findViewById<TextView>(R.id.page_title)!!
            title.text = it
            mBinding.tabIndicator.addTab(tab)
        }
    }

    /**
     * 存储空间过低的提示框
     */
    private fun showLowDiskDialog() {
        // A dialog still showing is dismissed before a new one replaces it.
        if (lowDiskDialog != null && lowDiskDialog!!.isShowing) {
            lowDiskDialog?.dismiss()
        }

        // This local shadows the field. The confirm listener reads the field, which is assigned
        // right after show, so by the time the user confirms it points at this dialog.
        val lowDiskDialog =
            MessageDialog.Builder(activity, R.style.CommonDialog)
                .setSubtitle(getString(R.string.low_disk_not_enter))
                .setTitle(getString(R.string.go_setting_management_disk))
                .setConfirmText(getString(R.string.str_clear_cache))
                .setConfirmListener { clearCache(); this.lowDiskDialog?.dismiss() }
                .build()

        lowDiskDialog.show()
        this.lowDiskDialog = lowDiskDialog
    }

    /**
     * 清理缓存
     */
    private fun clearCache() {
        // Clears all cached data, then shows a centered confirmation text using the application
        // context.
        PxxAppCacheManager.clearAllCache(context)
        ServiceLocator.getShareLauncher().launchText(
            YKApplication.getInstance(),
            YKApplication.getInstance().getString(R.string.str_clear_cache_ok),
            Gravity.CENTER
        )
    }

    /**
     * Unregisters the two receivers registered in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        context?.unregisterReceiver(networkStateReceiver)
        context?.unregisterReceiver(coursePushReceiver)

        // Dismisses a showing low-storage dialog and drops the reference.
        if (lowDiskDialog != null && lowDiskDialog!!.isShowing)
            lowDiskDialog?.dismiss()
        lowDiskDialog = null
    }

    /**
     * Restyles tab text by rebuilding it as a SpannableString over the whole trimmed title: bold
     * on select, normal on unselect. Tabs whose text is null are left alone, and reselecting
     * changes nothing.
     */
    private class TabStyleListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.let {
                if (tab.text != null) {
                    // Trimming means the stored text loses surrounding spaces, and the span covers
                    // exactly what remains.
                    val tabTitle = tab.text.toString().trim()
                    val ss = SpannableString(tabTitle)
                    ss.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        tabTitle.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    tab.text = ss
                }
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.let {
                if (tab.text != null) {
                    val tabTitle = tab.text.toString().trim()
                    val ss = SpannableString(tabTitle)
                    ss.setSpan(
                        StyleSpan(Typeface.NORMAL),
                        0,
                        tabTitle.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    tab.text = ss
                }
            }
        }

    }

    /**
     * Reaches the continue page by its fixed index 0.
     */
    fun loadContinueCourses() {
        (fragments[0] as CourseFragment).onFragmentVisible()
    }

    /**
     * Reloads the continue page at index 0.
     */
    fun reloadContinueCourses() {
        (fragments[0] as CourseFragment).refreshCourses()
    }

    /**
     * Reloads the history page at index 1 using the current historyType, so the grouping chosen in
     * the popup survives pushes.
     */
    fun refreshHistoryCourses() {
        (fragments[1] as HistoryCourseFragment).loadPage(historyType)
    }

    /**
     * 满足环境条件时，在页面上方居中显示 rd 标识
     */
    fun addDebugLabel() {
        // The label is added only when networkType equals 2; otherwise this does nothing.
        val appEnvironment = AppEnvironment.peekInstance()
        if (appEnvironment.networkType == 2) {
            val hardwareId = TextView(context)
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // This gravity takes effect when rootView is a FrameLayout, which places the label at
            // the top center.
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            // The size is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
            // second time.
            hardwareId.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(
                R.dimen.sp_18).toFloat())
            hardwareId.setTextColor(resources.getColor(com.jalnelia.upload.R.color.black))
            hardwareId.text = "rd ${ServiceLocator.getDeviceInfo().getDeviceId()}"
            hardwareId.setGravity(Gravity.CENTER)
            rootView.addView(hardwareId, layoutParams)
        }
    }

    /**
     * 在继续上课中显示该课程
     */
    fun showContinueCourse(course: CourseInfo) {
        (fragments[0] as CourseFragment).postCourseInfo(course)
    }

    /**
     * 在历史上课中显示该课程
     */
    fun showHistoryCourse(course: CourseInfo) {
        (fragments[1] as HistoryCourseFragment).updateCourse(course)
    }

    /**
     * 设置网络不可用的状态
     */
    fun setEditingEnabled(isEnable: Boolean) {
        (fragments[0] as CourseFragment).showNetworkState(isEnable)
        (fragments[1] as HistoryCourseFragment).showNoNetwork(isEnable)
    }

    /**
     * Dismisses both code dialogs and allows state loss, since state may already be saved at this
     * point.
     */
    override fun onStop() {
        super.onStop()
        continueDialog?.dismissAllowingStateLoss()
        historyDialog?.dismissAllowingStateLoss()
    }

    /**
     * Wires the room chain: a create result leads to connectRoom, and a connect result opens the
     * classroom.
     */
    override fun onPostInit() {
        super.onPostInit()
        createViewModel()?.let { model ->
            model.createRoomResult.observeState(this) {
                // A null success result is skipped; otherwise the created course's id is used to
                // connect.
                onSuccess = {
                    if (it != null)
                        model.connectRoom(it.courseInfo.courseBaseInfo.courseId, requireContext())
                }
            }

            // 点击创建教室，连接成功之后，进入课堂
            model.connectRoomResult.observeState(this) {
                // A null connect result returns early without navigating.
                onSuccess = onSuccess@{
                    it ?: return@onSuccess
                    // 点击创建教室之后，显示进入教室的界面；
                    ARouter.getInstance().build("/pxx/activity/CourseActivity")
                        .withSerializable("courseInfo", it)
                        .navigation(activity, object : ItemClickListener() {
                            // Runs once the route arrives, logging the enter-room event with the
                            // course id and the fixed arguments "0" and "".
                            override fun onArrival(postcard: Postcard?) {
                                EventTool.obtain().eventEnterRoom(it.courseInfo.courseBaseInfo.courseId, "0", "")
                            }
                        })
                }
            }
        }
    }

}
