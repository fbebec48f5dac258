/*
 * A whiteboard toolbar view with a pen button, a secondary tool button, a collapse switch and
 * chat, user list, hand-up and setting buttons. It also hosts a pop-up tool panel, which is a
 * WhiteboardView placed inside secondToolsContainer. attachProvider wires everything: click
 * handlers open and close the panel and set the buttons' selected flags, a uiDataSubject
 * subscription swaps icons, and a config observer shows or hides buttons. The panel's visibility
 * and the selected flags of toolsPen and toolsSecondTools are shared by the click handlers, the
 * icon updates and onInterceptTouchEvent. Nothing responds until attachProvider has run.
 */
package com.velnovio.eduui.whiteboard

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.evdedex.edu.component.whiteboard.WhiteboardView
import com.base.utils.ThemeApplier
import com.base.whiteboard.PxxUiDataProvider
import com.base.whiteboard.ConfigDataListener
import com.base.whiteboard.WhiteboardApplianceType
import com.velnovio.data_module.config.BaseConfig
import com.velnovio.eduui.R
import com.velnovio.eduui.common.BaseUiView
import com.velnovio.eduui.whiteboard.adpater.ApplianceInfo
import com.velnovio.eduui.whiteboard.adpater.PenColorInfo
import com.velnovio.eduui.whiteboard.adpater.PenShapeInfo
import com.velnovio.framework.ktx.setOnSingleClickListener
import com.velnovio.proxy.ServiceLocator
import com.lanrivex.res.databinding.LayoutWhiteboardMainToolBinding

class PxxWhiteBoardToolsComponent(context: Context, attr: AttributeSet) : BaseUiView(context) {

    /**
     * Passing this with attachToParent true inflates the toolbar layout straight into this view.
     */
    private val binding: LayoutWhiteboardMainToolBinding =
        LayoutWhiteboardMainToolBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Has no parent until attachProvider adds it to secondToolsContainer.
     */
    private val whiteboardView = WhiteboardView(context)

    /**
     * Taps inside these views do not close the panel in onInterceptTouchEvent, so their own click
     * handlers can toggle it. Without this, a tap on toolsPen while the panel is open would first
     * close it; the click would then find it closed and reopen it, so the panel could never be
     * closed.
     */
    var ignoreView: List<View> = arrayListOf(
        binding.toolsPen,
        binding.toolsSecondToolsContanier,
    )

    override fun attachProvider(pxxUIProvider: PxxUiDataProvider) {
        super.attachProvider(pxxUIProvider)
        // The context must be both a ViewModelStoreOwner and a LifecycleOwner, because it is cast
        // to each in this method; otherwise the cast throws. apply exposes the view model's
        // applianceState and uiDataSubject.
        ViewModelProvider(context as ViewModelStoreOwner).get(WhiteboardViewModel::class.java).apply {
            binding.secondToolsContainer.addView(whiteboardView)
            whiteboardView.setPanelVisible(false)

            binding.toolsPen.setOnClickListener(OnClickListener {
                // This is true only when the panel is open on the pen menu, so a click closes it
                // only in that case. If the panel is open on the secondary menu, lastVisibility is
                // false and the panel stays visible.
                val lastVisibility = whiteboardView.visibility == View.VISIBLE && whiteboardView.showSecondPenMenu
                whiteboardView.showSecondMenu()
                whiteboardView.visibility =
                    if (lastVisibility) View.GONE else View.VISIBLE
                // The container follows the panel, and the selected flags keep at most one of the
                // two buttons highlighted.
                binding.secondToolsContainer.visibility = whiteboardView.visibility
                binding.toolsPen.isSelected = whiteboardView.visibility == View.VISIBLE
                binding.toolsSecondTools.isSelected = false
            })

            binding.toolsSecondToolsContanier.setOnClickListener(OnClickListener {
                //显示了二级菜单 并且当前二级菜单也是显示的
                val lastVisibility = whiteboardView.visibility == View.VISIBLE && whiteboardView.showSecondPenMenu.not()

                // The seven drawing types count as draw tools. A null appliance state counts as
                // not a draw tool.
                val isDrawTool = applianceState.value?.run {
                    when (activeAppliance) {
                        WhiteboardApplianceType.Text -> true
                        WhiteboardApplianceType.Pen -> true
                        WhiteboardApplianceType.Shape -> true
                        WhiteboardApplianceType.Line -> true
                        WhiteboardApplianceType.Arrow -> true
                        WhiteboardApplianceType.Circle -> true
                        WhiteboardApplianceType.Rect -> true
                        else -> false
                    }
                } ?: false
                // Example: with Pen active and the panel closed, a click opens it; a second click
                // finds lastVisibility true and closes it. Non-draw tools always close it.
                if (isDrawTool && lastVisibility.not()) {
                    whiteboardView.visibility = View.VISIBLE
                } else {
                    whiteboardView.visibility = View.GONE
                }

                binding.toolsPen.isSelected = false
                // The container and the selected flag only follow the new panel visibility when
                // restoreMenu returns true.
                if (whiteboardView.restoreMenu()) {
                    binding.secondToolsContainer.visibility = whiteboardView.visibility
                    binding.toolsSecondTools.isSelected = whiteboardView.visibility == View.VISIBLE
                }

            })

            // The toolbar starts expanded.
            binding.toolsBottomSwitch.isSelected = true
            binding.toolsBottomSwitch.setOnClickListener(OnClickListener {
                binding.toolsBottomSwitch.isSelected = !binding.toolsBottomSwitch.isSelected
                val show = binding.toolsBottomSwitch.isSelected
                // Every toggle, in either direction, hides the panel and clears both selected
                // flags.
                whiteboardView.setPanelVisible(false)
                binding.toolsBottomSwitch.setImageResource(
                    if (show) R.drawable.tools_switch_selected else R.drawable.tools_switch_normal
                )
                binding.mainToolsContainer.visibility = if (show) View.VISIBLE else View.GONE
                binding.toolsPen.isSelected = false
                binding.toolsSecondTools.isSelected = false
                // The provider receives the new expanded state after the toggle.
                pxxUIProvider.notifyToolsExpand(
                    binding.toolsBottomSwitch.isSelected
                )
            })

            // The subscription ends when the lifecycle wrapper built from the context's
            // LifecycleOwner signals.
            uiDataSubject.takeUntil(
                PxxUiDataProvider.ContextUiDataLifeCycle(context as LifecycleOwner)
            ).subscribe {
                it?.apply {
                    when (this) {
                        is PenColorInfo -> {
                            // A resource id of 0 or less leaves the current icon in place.
                            if (relateIconRes > 0) {
                                binding.toolsSecondToolsColor.setImageResource(relateIconRes)
                            }
                        }
                        is PenShapeInfo -> {
                            if (relateIconRes > 0) {
                                // The drawable is cached on the info object, so each info builds
                                // its state list only once.
                                if (stateDrawable == null) {
                                    stateDrawable = createStateDrawable(relateSelectIconRes, relateIconRes)
                                }
                                binding.toolsSecondTools.setImageDrawable(stateDrawable)
                            }
                        }
                        is ApplianceInfo -> {
                            // Choosing the camera leaves the toolbar untouched.
                            if (activeAppliance == WhiteboardApplianceType.Camera) {
                                return@subscribe
                            }
                            if (relateIconRes > 0) {
                                if (stateDrawable == null) {
                                    stateDrawable = createStateDrawable(relateSelectIconRes, relateIconRes)
                                }
                                binding.toolsPen.setImageDrawable(stateDrawable)
                            }
                            // The colour button appears only for appliances whose hasColor is
                            // true.
                            binding.toolsSecondToolsColor.visibility =
                                if (activeAppliance.hasColor()) View.VISIBLE else View.GONE
                            // The secondary button is built from the plain icon and its pressed
                            // variant, the pressed one used for the selected state. The secondary
                            // container is shown only when a secondary icon exists.
                            if (relateSecondIconRes > 0) {
                                binding.toolsSecondTools.setImageDrawable(
                                    createStateDrawable(
                                        ServiceLocator.getResourceResolver().getPressedResId(context, relateSecondIconRes),
                                        relateSecondIconRes
                                    )
                                )
                                binding.toolsSecondToolsContanier.visibility = View.VISIBLE
                            } else {
                                binding.toolsSecondToolsContanier.visibility = View.GONE
                            }
                            // For Select, the state list is replaced by the plain resource, so the
                            // button no longer changes look when selected.
                            if (activeAppliance == WhiteboardApplianceType.Select) {
                                binding.toolsSecondTools.setImageResource(relateSecondIconRes)
                            }
                        }
                    }
                }
            }

            // Each checkable button forwards itself to the provider on every change, checked or
            // unchecked; the listeners do not pass isChecked.
            binding.toolsHandUp.setOnCheckedChangeListener(
                HandUpCheckListener(
                    pxxUIProvider
                )
            )
            binding.toolsChat.setOnCheckedChangeListener(
                ToggleCheckListener(
                    pxxUIProvider
                )
            )
            binding.toolsUserList.setOnCheckedChangeListener(
                UserListCheckListener(
                    pxxUIProvider
                )
            )

            // The setting button goes through setOnSingleClickListener instead of a plain click
            // listener.
            setOnSingleClickListener(binding.toolsSetting, View.OnClickListener {
                pxxUIProvider.notifySetting(
                    binding.toolsSetting
                )
            })
            // applyUiConfig runs again on every config change delivered while the lifecycle is
            // active.
            pxxUIProvider.observeConfig(context as LifecycleOwner, object : ConfigDataListener {
                override fun onConfigChanged(pxxUiConfig: BaseConfig) {
                    applyUiConfig(pxxUiConfig)
                }
            })
            // The panel is given the same provider as the toolbar.
            whiteboardView.attachProvider(pxxUIProvider)
            postDelayed(NoOpRunnable, 1000)
        }
    }

    private object NoOpRunnable : Runnable {
        override fun run() {
        }
    }

    /**
     * Each button's visibility comes from its own flag. When pen is hidden, the secondary button
     * and container are hidden as well. When pen is visible, those two are not shown again here
     * and keep their earlier visibility.
     */
    fun applyUiConfig(config: BaseConfig) {
        ThemeApplier.setViewVisible(binding.toolsSetting, config.toolsConfig.setting.visible)
        ThemeApplier.setViewVisible(binding.toolsChatContainer, config.toolsConfig.chat.visible)
        ThemeApplier.setViewVisible(binding.toolsUserList, config.toolsConfig.userList.visible)
        ThemeApplier.setViewVisible(binding.toolsHandUp, config.toolsConfig.handUp.visible)
        ThemeApplier.setViewVisible(binding.toolsPen, config.toolsConfig.pen.visible)
        ThemeApplier.setViewVisible(binding.toolsBottomSwitch, config.toolsConfig.bottomSwitch.visible)
        if (config.toolsConfig.pen.visible.not()) {
            ThemeApplier.setViewVisible(binding.toolsSecondToolsContanier, false)
            ThemeApplier.setViewVisible(binding.secondToolsContainer, false)
        }
    }

    override fun getView(): View {
        return this
    }

    /**
     * Forwards every check change on the chat toggle to notifyChat.
     */
    private class ToggleCheckListener( private val provider:PxxUiDataProvider) : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            provider.notifyChat(buttonView)
        }
    }

    /**
     * 用户列表
     */
    private class UserListCheckListener(private val provider:PxxUiDataProvider) :
        CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            provider.notifyUserList(buttonView)
        }
    }

    /**
     * Forwards every check change on the hand-up button to notifyHandUp.
     */
    private class HandUpCheckListener(private val provider:PxxUiDataProvider) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            provider.notifyHandUp(buttonView)
        }
    }

    /**
     * i1 is the selected image and i2 the unselected one; both ids are passed through
     * getBoardResId before loading. The selected state is added first because a StateListDrawable
     * uses the first state that matches.
     */
    fun createStateDrawable(i1: Int, i2: Int): StateListDrawable {
        val stateDrawable = StateListDrawable()
        stateDrawable.addState(
            intArrayOf(android.R.attr.state_selected),
            resources.getDrawable(ServiceLocator.getResourceResolver().getBoardResId(context, i1))
        )
        stateDrawable.addState(
            intArrayOf(-android.R.attr.state_selected),
            resources.getDrawable(ServiceLocator.getResourceResolver().getBoardResId(context, i2))
        )
        return stateDrawable
    }

    /**
     * Widths and heights are 0 before layout, so call this only after the view has been measured.
     * The container turns -90 degrees about a point on its bottom edge. Example: container 400
     * wide with main tools 80 wide gives pivotX 320 and translationX 80.
     */
    fun rotateLayout() {
        binding.container.pivotX = (binding.container.width - binding.mainToolsContainer.width).toFloat()
        binding.container.pivotY = binding.container.height.toFloat()
        binding.container.rotation = -90f
        binding.container.translationX = binding.mainToolsContainer.width.toFloat()

        // Each button is turned +90 degrees to cancel the container's -90, so icons stay upright.
        binding.toolsSetting.rotation = 90f
        binding.toolsChatContainer.rotation = 90f
        binding.toolsUserList.rotation = 90f
        binding.toolsHandUp.rotation = 90f
        binding.toolsPen.rotation = 90f
        binding.toolsSecondToolsContanier.rotation = 90f

        (binding.secondToolsContainer.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
            resources.getDimension(R.dimen.second_tools_margin).toInt()
        (binding.secondToolsContainer.layoutParams as ViewGroup.MarginLayoutParams).rightMargin =
            resources.getDimension(R.dimen.second_tools_margin).toInt()
    }

    /**
     * x and y are screen coordinates, matching getGlobalVisibleRect. The check returns at the
     * first view that contains the point and returns false for an empty list.
     */
    fun isInIgnoredView(x: Int, y: Int) : Boolean{
        val rect = Rect()
        ignoreView.forEach {
            it.getGlobalVisibleRect(rect)
            if (rect.contains(x, y)) {
                return true
            }
        }
        return false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val rect = Rect()
        // Raw coordinates are used so they match the global rects checked below.
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()
        binding.secondToolsContainer.getGlobalVisibleRect(rect)
        // The panel closes only when it is visible and the touch lands outside both the panel
        // container and the ignored views.
        if (whiteboardView.visibility == View.VISIBLE && !rect.contains(x, y) &&!isInIgnoredView(x, y)) {
            whiteboardView.visibility = View.GONE
            binding.secondToolsContainer.visibility = View.GONE
            binding.toolsPen.isSelected = false
            binding.toolsSecondTools.isSelected = false
        }
        // The event is never taken here, so child views still receive the touch that closed the
        // panel.
        return super.onInterceptTouchEvent(event)
    }
}
