/*
 * Builds a horizontal whiteboard toolbar: a list of drawing tools, plus a second-level panel for
 * pen, shape and color choices and buttons that report hand-up, chat, user list and setting
 * actions to the provider. attachProvider wires everything and must run before anything else,
 * because it hosts the panel, installs click handlers, subscribes to config and UI data, and
 * registers for events that onRelease later unregisters. Config fills the tool list, and tool taps
 * and view-model emissions then mutate each item's spanSize, color and shape. A spanSize of 2
 * marks the one item whose second-level panel is open. A touch outside the panel and toolbar
 * closes it.
 */
package com.velnovio.eduui.whiteboard

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.evdedex.edu.component.whiteboard.WhiteboardView
import com.base.utils.ThemeApplier
import com.base.whiteboard.ConfigDataListener
import com.base.whiteboard.PxxUiDataProvider
import com.base.whiteboard.WhiteboardApplianceType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velnovio.data_module.config.BaseConfig
import com.velnovio.data_module.enitiy.DialogPushData
import com.velnovio.event.EventBusUtils
import com.velnovio.eduui.R
import com.velnovio.eduui.common.BaseUiView
import com.velnovio.eduui.helper.BitFlagHelper
import com.velnovio.eduui.whiteboard.adpater.PenColorInfo
import com.velnovio.eduui.whiteboard.adpater.PenShapeInfo
import com.velnovio.eduui.whiteboard.adpater.ApplianceInfo
import com.velnovio.eduui.whiteboard.adpater.WhiteboardItemInfo
import com.velnovio.eduui.whiteboard.adpater.WhiteboardMultiAdapter
import com.velnovio.eduui.whiteboard.data.ApplianceListFactory
import com.velnovio.framework.ktx.setOnSingleClickListener
import com.lanrivex.res.databinding.LayoutWhiteboardMainHorizontalBinding
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WhiteboardToolbarView(context: Context) : BaseUiView(context) {

    override fun getView(): View = this

    /**
     * Indexes into adapter.data for tools with fixed roles, recomputed by refreshPositions; each
     * is -1 when that tool is absent from the list.
     */
    var deletePosition = 0
    var selectPosition = 0
    var shapePosition = 0
    var penPosition = 0
    var textPosition = 0

    var hasShowAnswerBoard = false
    private val toolItems = mutableListOf<WhiteboardItemInfo>()
    protected var binding = LayoutWhiteboardMainHorizontalBinding.inflate(LayoutInflater.from(context), this, true)

    private var whiteboardView: WhiteboardView = WhiteboardView(context)
    var adapter: WhiteboardMultiAdapter = WhiteboardItemAdapter(this, toolItems)
    var userState = -1

    /**
     * Tracks whether both a shape (bit 0) and a color (bit 1) have been picked while the Shape
     * panel is open.
     */
    var shapeColorDoubleClickHelper = BitFlagHelper(2)
    /**
     * Touches inside these containers do not dismiss the open second-level panel.
     */
    var ignoreView = listOf<ViewGroup>(binding.wbToolsContainer, binding.secondToolsContainer)

    /**
     * Requires the view's context to be both a ViewModelStoreOwner and a LifecycleOwner, since
     * both casts below depend on it.
     */
    override fun attachProvider(provider: PxxUiDataProvider) {
        super.attachProvider(provider)
        val whiteboardViewModel = ViewModelProvider(context as ViewModelStoreOwner).get(
            WhiteboardViewModel::class.java)

        // The panel is hosted inside secondToolsContainer and starts hidden; showSecondTools later
        // toggles it.
        binding.secondToolsContainer.addView(whiteboardView)
        whiteboardView.setPanelVisible(false)
        whiteboardView.attachProvider(provider)

        binding.wbToolsContainer.adapter = adapter
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.wbToolsContainer.layoutManager = layoutManager


        // Before applyConfig runs, this is computed over whatever the adapter holds at attach
        // time.
        refreshPositions()

        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Until applyConfig fills the list there is no tool to tap.
                if (adapter.data.size == 0) return
                val tool = adapter.data[position]
                // Every tap first disables the delete item; only the Select and ClearAll branches
                // switch it back on. getOrNull skips this when deletePosition is -1.
                adapter.data.getOrNull(deletePosition)?.enabled = false

                // The span is read before the reset below, so the branch can tell whether this
                // item was already single- or double-selected.
                val spanSize = tool.spanSize
                // After the reset, at most the tapped item carries a non-zero span, so
                // doubleSelectTools finds one item at most.
                adapter.data.forEach { it.spanSize = 0 }
                // Every cast here and below assumes all adapter items are ApplianceInfo.
                when ((tool as ApplianceInfo).activeAppliance) {
                    WhiteboardApplianceType.Shape, WhiteboardApplianceType.Text,
                    WhiteboardApplianceType.Pen -> {
                        // Shape passes its last chosen concrete shape rather than the tool item,
                        // and does nothing if none has been chosen yet.
                        if ((tool as ApplianceInfo).activeAppliance == WhiteboardApplianceType.Shape) {
                            (tool as ApplianceInfo).realShape?.let {
                                whiteboardView
                                    .onItemClicked(view, it)
                            }
                        } else {
                            whiteboardView
                                .onItemClicked(view, tool)
                        }

                        (tool as ApplianceInfo).realColor?.let {
                            // Replays the tool's stored color, if it has one, so the panel's
                            // selection matches what the tool last used.
                            whiteboardView
                                .onItemClicked(view, it)
                        }

                        // Cycles the span: an unselected tool becomes selected (0→1), a second tap
                        // opens its panel (1→2), and a third tap closes it (2→1). Example: Pen
                        // tapped three times gives 1, 2, 1, and only the middle tap shows the
                        // panel.
                        when (spanSize) {
                            0 -> {
                                tool.spanSize = 1
                            }

                            1 -> {
                                tool.spanSize = 2
                            }

                            2 -> {
                                tool.spanSize = 1
                            }
                        }
                        if (tool.spanSize == 2) {
                            showSecondTools(view, true)
                        } else {
                            showSecondTools(view, false)
                        }
                    }

                    WhiteboardApplianceType.Select -> {
                        whiteboardView
                            .onItemClicked(view, tool)
                        adapter.data.getOrNull(deletePosition)?.enabled = true
                        // selectPosition is the tapped item here, so the Select tool ends
                        // single-selected with its panel closed.
                        adapter.data[selectPosition].spanSize = 1
                        showSecondTools(view, false)
                    }

                    WhiteboardApplianceType.ClearAll -> {
                        whiteboardView
                            .onItemClicked(view, tool)
                        adapter.data.getOrNull(deletePosition)?.enabled = true
                        adapter.data[selectPosition].spanSize = 1
                        // Besides selecting the tool, ClearAll tells the provider to erase.
                        provider.notifyErase()
                        showSecondTools(view, false)
                    }

                    // The Delete item's span stays 0 after the reset above, so no item is left
                    // highlighted.
                    WhiteboardApplianceType.Delete -> {
                        whiteboardView
                            .onItemClicked(view, tool)
                        showSecondTools(view, false)
                    }

                    else -> {
                        whiteboardView
                            .onItemClicked(view, tool)
                        // Any other tool simply becomes single-selected and closes the panel.
                        tool.spanSize = 1
                        showSecondTools(view, false)
                    }

                }

                // The whole list is refreshed because spans and enabled flags of several items may
                // have changed.
                adapter.notifyDataSetChanged()
            }
        })


        // Starts selected, meaning expanded; each click flips it, hides the panel, swaps the arrow
        // icon, shows or hides the main tools and reports the new state.
        binding.toolsBottomSwitch.isSelected = true

        binding.toolsBottomSwitch.setOnClickListener {
            binding.toolsBottomSwitch.isSelected = !binding.toolsBottomSwitch.isSelected
            val isSelected = binding.toolsBottomSwitch.isSelected
            whiteboardView.setPanelVisible(false)
            binding.toolsBottomSwitch.setImageResource(if (isSelected) R.mipmap.arrow_down else R.mipmap.arrow_up)
            binding.mainToolsContainer.visibility = if (isSelected) View.VISIBLE else View.GONE
            provider.notifyToolsExpand(binding.toolsBottomSwitch.isSelected)
        }

        binding.toolsHandUp.setOnCheckedChangeListener(HandUpCheckListener(provider))
        binding.checkBoxOne.setOnCheckedChangeListener(SettingCheckListener(provider))
        binding.toolsUserList.setOnCheckedChangeListener(UserListCheckListener(provider))
        binding.toolsChatContainer.setOnClickListener { provider.notifyChat(it) }
        // The setting button is set checked on every click; a DialogPushData event
        // (handlerFileTransform) clears it again.
        binding.toolsSetting.setOnSingleClickListener {
            provider.notifySetting(binding.toolsSetting)
            binding.toolsSetting.isChecked = true
        }

        // Each new config rebuilds the tool list and button visibility through applyConfig.
        provider.observeConfig(context as LifecycleOwner,
            ConfigDataListener { pxxUiConfig -> applyConfig(pxxUiConfig) })


        // Emissions from the panel update the toolbar; the subscription ends when the lifecycle
        // signal from ContextUiDataLifeCycle fires.
        whiteboardViewModel.uiDataSubject.takeUntil(PxxUiDataProvider.ContextUiDataLifeCycle(context as LifecycleOwner))
            .subscribe { uiData ->
                uiData?.let {
                    when (it) {
                        is PenColorInfo -> {
                            // A picked color is stored on the toolbar item of the currently active
                            // appliance; every concrete shape type maps to the single Shape item.
                            val activeAppliance =
                                whiteboardViewModel.applianceState.value?.activeAppliance
                            activeAppliance?.let { appliance ->
                                when (appliance) {
                                    WhiteboardApplianceType.Pen -> {
                                        (adapter.data[penPosition] as ApplianceInfo).realColor =
                                            it
                                    }

                                    WhiteboardApplianceType.Text -> {
                                        (adapter.data[textPosition] as ApplianceInfo).realColor =
                                            it
                                    }

                                    WhiteboardApplianceType.Rect, WhiteboardApplianceType.Circle,
                                    WhiteboardApplianceType.Cylinder, WhiteboardApplianceType.Shape, WhiteboardApplianceType.Triangle -> {
                                        (adapter.data[shapePosition] as ApplianceInfo).realColor = it
                                    }

                                    else -> {

                                    }
                                }
                            }

                            // While the Shape panel is open, the panel stays until the helper
                            // reports both picks made (isFilled); for any other tool a color pick
                            // closes the panel at once.
                            if (isShapeDoubleSelected()) {
                                shapeColorDoubleClickHelper.setBit(1)
                                if (shapeColorDoubleClickHelper.isFilled) {
                                    shapeColorDoubleClickHelper.reset()
                                    //  双击连个具体的item 才关闭
                                    resetDoubleSelect()
                                    showSecondTools(null, false)
                                }
                            } else {
                                shapeColorDoubleClickHelper.reset()
                                resetDoubleSelect()
                                showSecondTools(null, false)
                            }

                            adapter.notifyDataSetChanged()
                        }

                        is PenShapeInfo -> {
                            // Copies the chosen shape's icons onto the Shape item only when
                            // relateIconRes is positive, shifting fields: relateIconRes becomes
                            // iconRes, relateSecondIconRes becomes iconSelectRes,
                            // relateSelectIconRes becomes relateIconRes.
                            if (it.relateIconRes > 0) {
                                val drawable = it.stateDrawable
                                adapter.data[shapePosition].iconRes = it.relateIconRes
                                adapter.data[shapePosition].iconSelectRes =
                                    it.relateSecondIconRes
                                adapter.data[shapePosition].relateIconRes = it.relateSelectIconRes
                                (adapter.data[shapePosition] as ApplianceInfo).realShape = it
                            }
                            // Same closing rule as for colors, with the shape setting bit 0
                            // instead of bit 1.
                            if (isShapeDoubleSelected()) {
                                shapeColorDoubleClickHelper.setBit(0)
                                if (shapeColorDoubleClickHelper.isFilled) {
                                    shapeColorDoubleClickHelper.reset()
                                    //  双击连个具体的item 才关闭
                                    resetDoubleSelect()
                                    showSecondTools(null, false)
                                }
                            } else {
                                shapeColorDoubleClickHelper.reset()
                                resetDoubleSelect()
                                showSecondTools(null, false)
                            }

                            adapter.notifyDataSetChanged()
                        }

                        is ApplianceInfo -> {
                            // A direct appliance choice always closes the panel and clears the
                            // pick tracking.
                            showSecondTools(null, false)
                            shapeColorDoubleClickHelper.reset()
                            // Camera leaves the list's spans untouched; any other appliance marks
                            // each matching item single-selected.
                            if (it.activeAppliance != WhiteboardApplianceType.Camera) {
                                adapter.data.forEach { item ->
                                    if ((item as ApplianceInfo).activeAppliance == it.activeAppliance) {
                                        item.spanSize = 1
                                    }
                                }
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }

            }

        // Registered here and unregistered in onRelease, so the event handler below only runs
        // between attach and release.
        EventBusUtils.register(this)

    }

    override fun onRelease() {
        EventBusUtils.unregister(this)
    }


    /**
     * Replaces the tool list from the config's registry and recomputes the role positions, then
     * sets the visibility of each fixed button from toolsConfig.
     */
    fun applyConfig(config: BaseConfig) {
        toolItems.clear()
        val tools = ApplianceListFactory.buildToolbar(config.registry)
        toolItems.addAll(tools)
        refreshPositions()
        adapter.notifyDataSetChanged()

        ThemeApplier.ThemeApplierInstance.apply {
            setViewVisible(binding.toolsSetting, config.toolsConfig.setting.visible)
            setViewVisible(binding.toolsChatContainer, config.toolsConfig.chat.visible)
            setViewVisible(binding.toolsUserList, config.toolsConfig.userList.visible)
            setViewVisible(binding.toolsHandUp, config.toolsConfig.handUp.visible)
            setViewVisible(binding.toolsBottomSwitch, config.toolsConfig.bottomSwitch.visible)
            setViewVisible(binding.wbToolsContainer, config.toolsConfig.tools.visible)
        }


    }

    /**
     * Each search casts every item to ApplianceInfo; indexOfFirst returns -1 when no item has that
     * appliance type.
     */
    private fun refreshPositions() {
        deletePosition =
            adapter.data.indexOfFirst { (it as ApplianceInfo).activeAppliance == WhiteboardApplianceType.Delete }
        selectPosition =
            adapter.data.indexOfFirst { (it as ApplianceInfo).activeAppliance == WhiteboardApplianceType.Select }
        shapePosition =
            adapter.data.indexOfFirst { (it as ApplianceInfo).activeAppliance == WhiteboardApplianceType.Shape }
        penPosition = adapter.data.indexOfFirst { (it as ApplianceInfo).activeAppliance == WhiteboardApplianceType.Pen }
        textPosition = adapter.data.indexOfFirst { (it as ApplianceInfo).activeAppliance == WhiteboardApplianceType.Text }
    }

    /**
     * Demotes the item with the open panel back to single-selected; with none open, only the
     * refresh happens.
     */
    fun resetDoubleSelect() {
        doubleSelectTools?.spanSize = 1
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns true if the point falls in the global visible rectangle of either ignored container.
     */
    fun isInsideIgnoredView(x: Int, y: Int): Boolean {
        ignoreView.forEach { view ->
            val globalVisibleRect = Rect()
            view.getGlobalVisibleRect(globalVisibleRect)
            if (globalVisibleRect.contains(x, y)) {
                return true
            }
        }
        return false
    }

    /**
     * True only when the item whose panel is open is the Shape tool; false when no panel is open.
     */
    fun isShapeDoubleSelected(): Boolean {
        val double = doubleSelectTools
        double?.let {
            val tools = (it as ApplianceInfo).activeAppliance
            return tools == WhiteboardApplianceType.Shape
        }
        return false
    }

    /**
     * Returns the first item with spanSize 2, which marks the tool whose second-level panel is
     * open, or null.
     */
    val doubleSelectTools: WhiteboardItemInfo?
        get() {
            adapter.data.forEach {
                if (it.spanSize == 2) {
                    return it
                }
            }
            return null
        }

    /**
     * Shows or hides the panel view; its container follows only when restoreMenu returns true.
     * With an anchor view, the container is right-aligned to that tool.
     */
    fun showSecondTools(view: View?, isShow: Boolean) {
        whiteboardView.visibility = if (isShow) View.VISIBLE else View.GONE
        if (whiteboardView.restoreMenu()) {
            binding.secondToolsContainer.visibility = whiteboardView.visibility
        }
        view?.let {
            val tempRect = Rect()
            it.getGlobalVisibleRect(tempRect)
            val layoutParams = binding.secondToolsContainer.layoutParams as ConstraintLayout.LayoutParams
            // right-aligned to the tool, but not past the screen's left edge when the panel is wider than that room
            binding.secondToolsContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            // Margin is the smaller of the room right of the tool and the room the panel leaves,
            // floored at 0. Example: width 1000, tool right 900, panel 300 gives min(100, 700) =
            // 100; a 950-wide panel gives min(100, 50) = 50.
            layoutParams.rightMargin = minOf(width - tempRect.right, width - binding.secondToolsContainer.measuredWidth).coerceAtLeast(0)
        }
    }

    /**
     * Delivered on the main thread, so the checkbox can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handlerFileTransform(data: DialogPushData) {
        binding.toolsSetting.isChecked = false
    }

    /**
     * Uses raw coordinates so they can be compared with the global visible rectangles.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()
        val globalVisibleRect = Rect()
        binding.secondToolsContainer.getGlobalVisibleRect(globalVisibleRect)
        // A touch outside both the open panel and the ignored containers closes the panel and
        // demotes the double-selected tool.
        if (whiteboardView.visibility == View.VISIBLE && !globalVisibleRect.contains(x, y) && !isInsideIgnoredView(
                x,
                y
            )
        ) {
            whiteboardView.visibility = View.GONE
            binding.secondToolsContainer.visibility = View.GONE
            resetDoubleSelect()
            // Returns the default result in both paths, so dismissing the panel does not consume
            // the touch.
            return super.onInterceptTouchEvent(event)

        }

        return super.onInterceptTouchEvent(event)
    }

}
