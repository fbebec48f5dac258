/*
 * Builds the whiteboard toolbar and wires it to a PxxUiDataProvider. The constructor inflates the
 * layout and fetches a WhiteboardViewModel scoped to the context. attachProvider then installs the
 * pen menu, the click listeners, a config observer and a subscription to the view model's item
 * stream. Color, shape and appliance picks arriving on that stream update the toolbar icons and
 * decide when the pen menu closes; while a shape tool is active, a BitFlagHelper waits for both a
 * shape and a color pick. attachProvider is expected to run once, since it adds the pen menu as a
 * child of secondToolsContainer.
 */
package com.velnovio.eduui.whiteboard

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.evdedex.edu.component.whiteboard.WhiteboardView
import com.base.utils.ThemeApplier
import com.base.whiteboard.ConfigDataListener
import com.base.whiteboard.PxxUiDataProvider
import com.base.whiteboard.WhiteboardApplianceType
import com.velnovio.data_module.config.BaseConfig
import com.velnovio.eduui.Defaults
import com.velnovio.eduui.common.BaseUiView
import com.velnovio.eduui.helper.BitFlagHelper
import com.velnovio.eduui.whiteboard.adpater.ApplianceInfo
import com.velnovio.eduui.whiteboard.adpater.PenColorInfo
import com.velnovio.eduui.whiteboard.adpater.PenShapeInfo
import com.velnovio.framework.ktx.setOnSingleClickListener
import com.velnovio.proxy.ServiceLocator
import com.lanrivex.res.databinding.BoardFragmentBinding

open class WhiteboardToolsView(context: Context) : BaseUiView(context) {
    /**
     * Inflated with attachToParent true, so the layout root becomes a child of this FrameLayout.
     */
    protected var binding: BoardFragmentBinding
    /**
     * Pen menu panel, added to secondToolsContainer in attachProvider; its visibility drives the
     * container visibility and the selection state of both buttons.
     */
    private val penMenu = WhiteboardView(context)
    var viewModel: WhiteboardViewModel
    /**
     * Taps on these buttons do not collapse the pen menu in onInterceptTouchEvent, so their own
     * click listeners decide the toggle.
     */
    var ignoreView: List<View>

    /**
     * Bit 2 is the marker, bit 0 is set by a shape pick and bit 1 by a color pick, so with a shape
     * tool active the menu closes only once both have arrived (value 7) since the last reset.
     */
    var shapeColorDoubleClickHelper = BitFlagHelper(2)

    init {
        //绑定ui
        binding = BoardFragmentBinding.inflate(LayoutInflater.from(context), this, true)

        // The context must be a ViewModelStoreOwner or the cast throws; views under the same owner
        // get the same view model.
        viewModel = ViewModelProvider(context as ViewModelStoreOwner).get(WhiteboardViewModel::class.java)
        ignoreView = listOf(binding.toolsPen, binding.toolsSecondToolsContanier)

    }

    override fun attachProvider(pxxUIProvider: PxxUiDataProvider) {
        super.attachProvider(pxxUIProvider)
        binding.secondToolsContainer.addView(penMenu)
        penMenu.setPanelVisible(false)
        // A tap hides the menu only when it is visible and already showing the second pen menu;
        // otherwise it switches to the second menu and shows it.
        binding.toolsPen.setOnClickListener {
            val hide = penMenu.visibility == View.VISIBLE && penMenu.showSecondPenMenu
            penMenu.showSecondMenu()
            penMenu.visibility = if (hide) View.GONE else View.VISIBLE
            // The container and the pen button follow the menu, and the second-tools button is
            // deselected so only one of them looks active.
            binding.secondToolsContainer.visibility = penMenu.visibility
            binding.toolsPen.isSelected = penMenu.visibility == View.VISIBLE
            binding.toolsSecondTools.isSelected = false
        }

        binding.toolsSecondToolsContanier.setOnClickListener {
            // Hides only when the menu is visible and not showing the second pen menu.
            val hide = penMenu.visibility == View.VISIBLE && !penMenu.showSecondPenMenu
            // A fresh tap starts a new shape/color round, so earlier picks no longer count toward
            // closing the menu.
            shapeColorDoubleClickHelper.reset()
            // While Select is active, this button is reported to the provider as Delete.
            if(viewModel.applianceState.value?.activeAppliance == WhiteboardApplianceType.Select){
                pxxUIProvider.notifyPenSelector(binding.toolsSecondTools, WhiteboardApplianceType.Delete)
            }
            // Only these drawing tools open the menu; any other tool, a null config or the hide
            // case sets it GONE.
            if(viewModel.applianceState.value?.activeAppliance.let {
                it == WhiteboardApplianceType.Text || it == WhiteboardApplianceType.Pen ||
                        it == WhiteboardApplianceType.Shape || it == WhiteboardApplianceType.Line ||
                        it == WhiteboardApplianceType.Arrow || it == WhiteboardApplianceType.Circle ||
                        it == WhiteboardApplianceType.Rect
            } && !hide){
                penMenu.visibility = View.VISIBLE
            }else{
                penMenu.visibility = View.GONE
            }
            binding.toolsPen.isSelected = false
            // Container visibility and button selection are synced only when restoreMenu returns
            // true.
            if (penMenu.restoreMenu()) {
                binding.secondToolsContainer.visibility = penMenu.visibility
                binding.toolsSecondTools.isSelected = penMenu.visibility == View.VISIBLE
            }
        }

        // The switch starts selected, matching the expanded main tools.
        binding.toolsBottomSwitch.isSelected = true
        binding.toolsBottomSwitch.setOnClickListener {
            // Each tap flips the state, collapses the pen panel and clears both selections before
            // reporting the new state to the provider.
            val flag =!binding.toolsBottomSwitch.isSelected
            binding.toolsBottomSwitch.isSelected =flag
            penMenu.setPanelVisible(false)
            binding.toolsBottomSwitch.setImageResource(if(flag) Defaults.bottomSwitchOnIcon else Defaults.bottomSwitchOffIcon)
            binding.mainToolsContainer.visibility = if(flag) View.VISIBLE else View.GONE
            binding.toolsPen.isSelected = false
            binding.toolsSecondTools.isSelected = false

            pxxUIProvider.notifyToolsExpand(binding.toolsBottomSwitch.isSelected)
        }

        // The context must also be a LifecycleOwner. The subscription ends when the
        // ContextUiDataLifeCycle built from it ends the stream. Because the source is a
        // BehaviorSubject, the latest item is delivered at once on subscribe.
        viewModel.uiDataSubject.takeUntil(PxxUiDataProvider.ContextUiDataLifeCycle(context as LifecycleOwner))
            .subscribe {
                it?.let { item ->
                    when (item) {
                        is PenColorInfo -> {
                            // A resource id of 0 or less means no icon, so the current image
                            // stays.
                            if (item.relateIconRes > 0) {
                                binding.toolsSecondToolsColor.setImageResource(item.relateIconRes)
                            }
                            // Shape tools wait for both picks before closing; other tools close at
                            // once and clear the flags.
                            if (isShapeToolActive()) {
                                shapeColorDoubleClickHelper.setBit(1)
                                if (shapeColorDoubleClickHelper.isFilled) {
                                    setPenMenuVisible(null, false)
                                }
                            } else {
                                shapeColorDoubleClickHelper.reset()
                                setPenMenuVisible(null, false)
                            }
                        }
                        is PenShapeInfo -> {
                            if (item.relateIconRes > 0) {
                                // The StateListDrawable is cached on the item, so repeat emissions
                                // reuse it.
                                if (item.stateDrawable == null) {
                                    item.stateDrawable = createStateDrawable(item.relateSelectIconRes, item.relateIconRes)
                                }
                                binding.toolsSecondTools.setImageDrawable(item.stateDrawable)
                            }
                            if(isShapeToolActive()){
                                shapeColorDoubleClickHelper.setBit(0)
                                if (shapeColorDoubleClickHelper.isFilled) {
                                    setPenMenuVisible(null, false)
                                }
                            }else{
                                shapeColorDoubleClickHelper.reset()
                                setPenMenuVisible(null, false)
                            }

                        }

                        is ApplianceInfo -> {
                            // A new appliance always closes the menu and starts a fresh
                            // shape/color round.
                            setPenMenuVisible(null, false)
                            shapeColorDoubleClickHelper.reset()
                           // Camera leaves the toolbar icons as they are.
                           if(item.activeAppliance != WhiteboardApplianceType.Camera){
                               if (item.relateIconRes > 0) {
                                   if (item.stateDrawable == null) {
                                       item.stateDrawable = createStateDrawable(item.relateSelectIconRes, item.relateIconRes)
                                   }
                                   binding.toolsPen.setImageDrawable(item.stateDrawable)
                               }
                               binding.toolsSecondToolsColor.visibility = if(item.activeAppliance.hasColor()) View.VISIBLE else View.GONE
                               if (item.relateSecondIconRes > 0){
                                   // Rebuilt on every emission, pairing the resolver's pressed
                                   // variant with the normal icon.
                                   binding.toolsSecondTools.setImageDrawable(createStateDrawable(ServiceLocator.getResourceResolver().getPressedResId(context,item.relateSecondIconRes), item.relateSecondIconRes))
                                   binding.toolsSecondToolsContanier.visibility = View.VISIBLE
                               }else{
                                   binding.toolsSecondToolsContanier.visibility = View.GONE
                               }

                                  // For Select, the plain resource replaces the state drawable, so
                                  // this icon does not change when selected.
                                  if(item.activeAppliance == WhiteboardApplianceType.Select){
                                      binding.toolsSecondTools.setImageResource(item.relateSecondIconRes)
                                  }


                           }

                        }
                    }
                }



            }


        // Each listener forwards the button on every checked change, whichever way it flipped.
        binding.toolsHandUp.setOnCheckedChangeListener(HandUpCheckListener(pxxUIProvider))
        binding.toolsChat.setOnCheckedChangeListener(ChatCheckListener(pxxUIProvider))
        binding.toolsUserList.setOnCheckedChangeListener(UserListCheckListener(pxxUIProvider))
        binding.toolsSetting.setOnSingleClickListener {
            pxxUIProvider.notifySetting(binding.toolsSetting)
        }
        // Each config delivered while the context's lifecycle is observed runs applyConfig.
        pxxUIProvider.observeConfig(context as LifecycleOwner, object : ConfigDataListener {
            override fun onConfigChanged(pxxUiConfig: BaseConfig) {
                applyConfig(pxxUiConfig)
            }
        })
        // The pen menu gets the same provider after this view's own wiring is done.
        penMenu.attachProvider(pxxUIProvider)
        postDelayed(EmptyRunnable, 1000)

    }
    private object EmptyRunnable : Runnable {
        override fun run() {}
    }
    private class HandUpCheckListener(private val provider: PxxUiDataProvider) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            provider.notifyHandUp(buttonView)
        }
    }

    private class ChatCheckListener(private val provider: PxxUiDataProvider) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            provider.notifyChat(buttonView)
        }
    }

    private class UserListCheckListener(private val provider: PxxUiDataProvider) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            provider.notifyUserList(buttonView)
        }
    }


     /**
      * Hiding the pen also hides both second-tool containers; showing it again does not restore
      * them here.
      */
     open fun applyConfig(config: BaseConfig) {
        ThemeApplier.setViewVisible(binding.toolsSetting, config.toolsConfig.setting.visible)
        ThemeApplier.setViewVisible(binding.toolsChatContainer, config.toolsConfig.chat.visible)
        ThemeApplier.setViewVisible(binding.toolsUserList, config.toolsConfig.userList.visible)
        ThemeApplier.setViewVisible(binding.toolsHandUp, config.toolsConfig.handUp.visible)
        ThemeApplier.setViewVisible(binding.toolsPen, config.toolsConfig.pen.visible)
        ThemeApplier.setViewVisible(binding.toolsBottomSwitch, config.toolsConfig.bottomSwitch.visible)
        if(!config.toolsConfig.pen.visible){
            ThemeApplier.setViewVisible(binding.toolsSecondToolsContanier, false)
            ThemeApplier.setViewVisible(binding.secondToolsContainer,false)
        }


    }
    /**
     * Both ids are mapped through the resolver's getBoardResId. The selected state is added first,
     * so it matches when the view is selected, and the negated entry covers every unselected
     * state.
     */
    fun createStateDrawable(selectedIconRes: Int, normalIconRes: Int): StateListDrawable {
        val stateListDrawable = StateListDrawable()
        stateListDrawable.addState(intArrayOf(android.R.attr.state_selected),resources.getDrawable(ServiceLocator.getResourceResolver().getBoardResId(context,selectedIconRes)) )
        stateListDrawable.addState(intArrayOf(-android.R.attr.state_selected), resources.getDrawable(ServiceLocator.getResourceResolver().getBoardResId(context,normalIconRes)))
        return stateListDrawable
    }
    /**
     * Expects screen-absolute coordinates to match getGlobalVisibleRect, and returns on the first
     * view that contains the point.
     */
    fun isPointInIgnoreView(x: Int, y: Int): Boolean {
        val rect = Rect()
        for (view in ignoreView) {
            view.getGlobalVisibleRect(rect)
            val contains = rect.contains(x, y)
            if (contains) {
                return true
            }
        }
        return false
    }
    /**
     * False when no config or appliance has been set yet.
     */
    fun isShapeToolActive()=viewModel.applianceState.value?.activeAppliance?.isShape() ?:false

    /**
     * Only hiding clears both button selections; showing leaves them as they are.
     */
    fun setPenMenuVisible(view:View?, visible:Boolean){
        penMenu.visibility = if (visible) View.VISIBLE else View.GONE
        if (penMenu.restoreMenu()){
            binding.secondToolsContainer.visibility = penMenu.visibility
        }
        if(!visible){
            binding.toolsSecondTools.isSelected = false
            binding.toolsPen.isSelected = false
        }
    }
    //点击画笔菜单及忽略区域以外时收起菜单
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Raw coordinates are screen-absolute, so they compare directly with the global visible
        // rect.
        val rect = Rect()
        val x = ev.rawX.toInt()
        val y = ev.rawY.toInt()
        binding.secondToolsContainer.getGlobalVisibleRect(rect)

        if ((penMenu.visibility == View.VISIBLE) && !rect.contains(x,y) && !isPointInIgnoreView(x,y)){
            penMenu.visibility = View.GONE
            binding.secondToolsContainer.visibility = View.GONE
            binding.toolsPen.isSelected = false
            binding.toolsSecondTools.isSelected = false
        }
        // Returns the default result, so the touch still reaches the children after any collapse.
        return super.onInterceptTouchEvent(ev)
    }

    override fun getView() = this
}
