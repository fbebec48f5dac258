/*
 * Shows a grid panel of whiteboard tools, shape types and palette colours, and turns taps on them
 * into drawing-config changes. attachProvider calls setupViews, which fills the item lists, wires
 * the adapter to the shared `data` list and watches the current user's course-member state to pick
 * pens on its own. Every selection, tapped or automatic, goes through onItemClicked: it updates
 * `config`, notifies the provider, re-marks the selected items and publishes the config to the
 * view model. showSecondMenu puts the tools list in `data`, and restoreMenu swaps in either shapes
 * plus colours or colours alone.
 */
package com.evdedex.edu.component.whiteboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.getCourseSession
import com.base.whiteboard.ConfigDataListener
import com.base.whiteboard.PxxUIDrawingConfig
import com.base.whiteboard.PxxUiDataProvider
import com.base.whiteboard.WhiteboardApplianceType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velnovio.data_module.api.UserInfoProvider
import com.velnovio.data_module.config.BaseConfig
import com.velnovio.data_module.config.component.ComponentConfig
import com.velnovio.data_module.enitiy.CourseMember
import com.velnovio.eduui.common.BaseUiView
import com.velnovio.eduui.helper.GridSpacingItemDecoration
import com.velnovio.eduui.whiteboard.WhiteboardViewModel
import com.velnovio.eduui.whiteboard.adpater.ApplianceInfo
import com.velnovio.eduui.whiteboard.adpater.DividerLineInfo
import com.velnovio.eduui.whiteboard.adpater.PenColorInfo
import com.velnovio.eduui.whiteboard.adpater.PenShapeInfo
import com.velnovio.eduui.whiteboard.adpater.WhiteboardItemInfo
import com.velnovio.eduui.whiteboard.adpater.WhiteboardMultiAdapter
import com.velnovio.eduui.whiteboard.data.ApplianceListFactory
import com.velnovio.proxy.ServiceLocator
import com.velnovio.proxy.UserStatusFormatter
import com.lanrivex.res.databinding.RecyclerFrameBinding
import com.jalnelia.aclass.pen.WritingPenEvent
import com.jalnelia.aclass.view.CustomBoardFrameLayout

open class WhiteboardView(context: Context) : BaseUiView(context) {

    private val binding = RecyclerFrameBinding.inflate(LayoutInflater.from(context), this, true)
    var listView: RecyclerView = binding.recyclerView
    var containerView: CustomBoardFrameLayout = binding.frameLayout

    /**
     * The adapter is built over this exact list, and the span lookup reads this property, so
     * callers should change it in place; assigning a new list would leave the adapter and the
     * lookup out of step.
     */
    var data: MutableList<WhiteboardItemInfo> = mutableListOf()
    private val toolsData: MutableList<WhiteboardItemInfo> = mutableListOf()

    val penGraphData: MutableList<WhiteboardItemInfo> = mutableListOf()
    val penShapeData: MutableList<WhiteboardItemInfo> = mutableListOf()
    val penTextData: MutableList<WhiteboardItemInfo> = mutableListOf()
    val penColorData: MutableList<WhiteboardItemInfo> = mutableListOf()

    lateinit var viewModel: WhiteboardViewModel

    protected var config: PxxUIDrawingConfig = PxxUIDrawingConfig()

    /**
     * True while `data` holds the tools list. onConfigChanged then knows whether rebuilt tools
     * must be copied into the visible list.
     */
    var showSecondPenMenu = false

    /**
     * Holds the last state bits seen for the current user. The -1 start value marks that no member
     * event has arrived yet.
     */
    var userState = -1
    /**
     * Set once the tools-selected defaults have been applied, so they are not applied again until
     * tools are deselected.
     */
    var hasShowAnswerBoard = false
    val LINE_COUNT = 4

    /**
     * 获取当前颜色
     */
    private fun getColorInfo(): WhiteboardItemInfo {
        // Every element must be a PenColorInfo, or the cast throws.
        penColorData.forEach {
            it as PenColorInfo
            if (it.color == config.color) {
                return it
            }
        }
        // Falls back to the first colour when none matches; an empty palette throws here.
        return penColorData[0]
    }

    /**
     * 获取当前工具
     */
    private fun getWhiteBoardToolsInfo(): WhiteboardItemInfo {
        toolsData.forEach {
            it as ApplianceInfo
            if (it.activeAppliance == config.activeAppliance) {
                return it
            }
        }
        return toolsData[0]
    }

    /**
     * 显示或隐藏
     */
    private fun triggerVisible() {
        // Both INVISIBLE and GONE become VISIBLE; only VISIBLE becomes GONE.
        visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    override fun attachProvider(pxxUIProvider: PxxUiDataProvider) {
        super.attachProvider(pxxUIProvider)
        // setupViews runs before the config observer is added, so the lists and viewModel exist by
        // the time onConfigChanged first fires.
        setupViews()
        // The context must be a LifecycleOwner, or this cast throws.
        pxxUIProvider.observeConfig(
            context as LifecycleOwner,
            object : ConfigDataListener {
                override fun onConfigChanged(developerConfig: BaseConfig) {
                    this@WhiteboardView.onConfigChanged(developerConfig)
                }
            }
        )
    }

    open fun onConfigChanged(config: BaseConfig) {
        toolsData.clear()
        // Rebuilds the tools from the new registry, replacing the default ComponentConfig list
        // made in setupViews.
        toolsData.addAll(ApplianceListFactory.buildCompactToolbar(config.registry))
        updateSelection(toolsData)
        // Copies into the visible list only while the tools menu is showing; otherwise the shape
        // or colour list on screen stays as it is.
        if (showSecondPenMenu) {
            data.clear()
            data.addAll(toolsData)
            listView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 选中的工具保持颜色变化
     */
    fun updateSelection(data: List<WhiteboardItemInfo>) {
        data.forEach {
            when (it) {
                is ApplianceInfo -> {
                    // The camera item is never marked selected, even right after it is tapped.
                    if (it.activeAppliance == WhiteboardApplianceType.Camera) {
                        it.selectable = false
                    } else if (it.activeAppliance == WhiteboardApplianceType.Shape) {
                        // The Shape button stays marked while any shape type is active. For
                        // example, after Arrow is picked, isShape() is true and Shape stays
                        // highlighted.
                        it.selectable = config.activeAppliance.isShape()
                    } else {
                        it.selectable = it.activeAppliance == config.activeAppliance
                    }
                }
                is PenShapeInfo -> {
                    it.selectable = it.activeAppliance == config.activeAppliance
                }
                is PenColorInfo -> {
                    it.selectable = it.color == config.color
                }
            }
        }
    }

    fun setupViews() {
        // The context must be a ViewModelStoreOwner, so the view model is shared with everything
        // else using that owner.
        viewModel = ViewModelProvider(context as ViewModelStoreOwner).get(
            WhiteboardViewModel::class.java
        )
        toolsData.addAll(
            ApplianceListFactory.buildCompactToolbar(
                ComponentConfig()
            )
        )
        penShapeData.addAll(
            ApplianceListFactory.shapeTypes()
        )
        penColorData.addAll(
            ApplianceListFactory.colorPalette()
        )

        val gridLayoutManager = GridLayoutManager(context, LINE_COUNT)
        val adapter = WhiteboardMultiAdapter(data)
        listView.adapter = adapter
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // 类型为1的条目只占一格，其余占满一行
                return when (data[position].type) {
                    // With LINE_COUNT 4, four type-1 items fill one row. Any other type, such as a
                    // divider, spans all 4 columns on its own row.
                    1 -> {
                        1
                    }
                    else -> {
                        4
                    }
                }
            }
        }
        listView.layoutManager = gridLayoutManager
        listView.addItemDecoration(
            GridSpacingItemDecoration(
                LINE_COUNT,
                0,
                true
            )
        )
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                // Guards against a tap arriving after `data` has been cleared.
                if (data.size == 0) {
                    return
                }
                onItemClicked(view, data[position])
            }
        })
        // Seeds the view model with the starting config before any selection is made.
        viewModel.applianceState.setValue(config)

        val courseSession = getCourseSession()
        val myState = courseSession.memberLiveData()
        myState.observe(
            context as LifecycleOwner,
            object : Observer<CourseMember> {
                override fun onChanged(myState: CourseMember?) {
                    // Only events for the logged-in user's uid are handled; other members' changes
                    // are ignored.
                    if (myState != null && myState.uid == ServiceLocator.getService(UserInfoProvider::class.java).userInfo.uid) {
                        val old = userState
                        // 状态位16或64发生变化时需要重置画笔
                        val needResetPen = if (old >= 0) {
                            // The XOR keeps just the bits that changed. For example, old 16 and
                            // new 80 give 64, so the pen is reset.
                            val xor = old xor myState.stateBits
                            UserStatusFormatter.hasFlag(xor, 16) ||
                                    UserStatusFormatter.hasFlag(xor, 64)
                        } else false

                        userState = myState.stateBits

                        // This branch runs once per tools-selected period: it picks a colour by
                        // identity and then toolsData[2], hides the panel and returns before the
                        // bit-change logic. toolsData needs at least 3 items and penColorData at
                        // least 5.
                        if (getCourseSession().isToolsSelected() && !hasShowAnswerBoard) {
                            if (myState.isIdentity12) {
                                selectItem(penColorData[0])
                            }
                            if (myState.isIdentity6) {
                                selectItem(penColorData[4])
                            }
                            selectItem(toolsData[2])

                            setPanelVisible(false)
                            hasShowAnswerBoard = true
                            return
                        }

                        if (!getCourseSession().isToolsSelected()) {
                            hasShowAnswerBoard = false
                        }

                        // Later events with no change in bit 16 or 64 stop here. The first event
                        // (old is -1) always falls through and applies the defaults below.
                        if (!needResetPen && old >= 0) {
                            return
                        }

                        setPanelVisible(false)
                        if (myState.isIdentity9()) {
                            selectItem(penColorData[0])
                            selectItem(toolsData[0])
                        } else {
                            if (myState.isStateBit64()) {
                                selectItem(toolsData[2])
                                if (myState.isIdentity12) {
                                    selectItem(penColorData[0])
                                }
                                if (myState.isIdentity6) {
                                    selectItem(penColorData[4])
                                }
                            }
                            // When both bits are set, this block runs after the 64 block, so
                            // toolsData[0] ends up as the active tool.
                            if (myState.isStateBit16) {
                                selectItem(toolsData[0])
                                if (myState.isIdentity12) {
                                    selectItem(penColorData[0])
                                }
                                if (myState.isIdentity6) {
                                    selectItem(penColorData[4])
                                }
                            }
                        }
                    }
                }
            }
        )
    }


    open fun onItemClicked(view: View?, item: WhiteboardItemInfo) {
        when (item) {
            is ApplianceInfo -> {
                when (item.activeAppliance) {
                    // Inside this branch the item is always Shape, so Line becomes the active
                    // appliance and the provider gets Line as the pen shape.
                    WhiteboardApplianceType.Shape -> {
                        config.activeAppliance =
                            if (item.activeAppliance == WhiteboardApplianceType.Shape) {
                                WhiteboardApplianceType.Line
                            } else item.activeAppliance
                        pxxUIProvider?.notifyPenShape(view, config.activeAppliance)
                    }
                    WhiteboardApplianceType.Camera -> {
                        // Camera leaves `config` unchanged; only the provider is told.
                        pxxUIProvider?.notifyCamera(view)
                    }
                    else -> {
                        config.activeAppliance = item.activeAppliance
                        pxxUIProvider?.notifyPenSelector(view, config.activeAppliance)
                    }
                }
            }
            is PenShapeInfo -> {
                config.activeAppliance = item.activeAppliance
                pxxUIProvider?.notifyPenShape(view, config.activeAppliance)
            }
            is PenColorInfo -> {
                // A colour item with a null colour throws here. The provider gets the palette
                // index that findPaletteIndex maps the colour to, not the raw colour.
                val color = item.color!!
                config.color = color
                pxxUIProvider?.notifyColorChange(
                    view, WritingPenEvent.findPaletteIndex(
                        color
                    )
                )
            }
        }

        // Re-marks only the list now on screen; lists not in `data` are updated when they are next
        // shown.
        updateSelection(data)
        listView.adapter?.notifyDataSetChanged()

        // Publishes the same config object after every selection, including the automatic ones
        // from selectItem.
        viewModel.applianceState.setValue(config)

        viewModel.uiDataSubject.onNext(item)
    }

    fun selectItem(item: WhiteboardItemInfo) {
        // Emits the item and then reuses the tap path with a null view, so provider calls get no
        // anchor view.
        viewModel.uiDataSubject.onNext(item)
        onItemClicked(null, item)
    }

    fun setPanelVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun showSecondMenu() {
        triggerVisible()
        data.clear()
        data.addAll(toolsData)
        updateSelection(data)
        listView.adapter?.notifyDataSetChanged()
        showSecondPenMenu = true
    }

    fun restoreMenu(): Boolean {
        showSecondPenMenu = false
        // Chooses the panel contents from the appliance that is active right now, so restoring
        // after a shape pick brings back that shape list.
        when (config.activeAppliance) {
            // Every shape counts here, so after picking a shape the panel shows shapes, a
            // divider, then colours. Other appliances show colours only.
            WhiteboardApplianceType.Shape, WhiteboardApplianceType.Line, WhiteboardApplianceType.Arrow,
            WhiteboardApplianceType.Circle, WhiteboardApplianceType.Rect -> {
                data.clear()
                data.addAll(penShapeData)
                data.add(
                    DividerLineInfo()
                )
                data.addAll(penColorData)
            }
            else -> {
                data.clear()
                data.addAll(penColorData)
            }
        }

        updateSelection(data)
        listView.adapter?.notifyDataSetChanged()
        // Always returns true.
        return true
    }

    /**
     * 设置配置
     */
    fun setApplianceConfig(config: PxxUIDrawingConfig){
        // Only swaps the reference; the selection marks stay stale until the next updateSelection
        // call.
        this.config = config
    }

    override fun getView(): View {
        return this
    }

}
