/*
 * Relays whiteboard UI events to registered UiDataListeners and publishes a BaseConfig to
 * observers tied to a lifecycle. Each notify method forwards its arguments through dispatch to
 * every listener. updateConfig picks a template from replay mode and member flags, runs the
 * registered transforms and pushes the result into a BehaviorSubject, so an observer that
 * subscribes later still gets the latest config. observeConfig ends each subscription when its
 * owner reaches ON_DESTROY. release clears the listeners and completes the subject, after which
 * configs no longer reach observers.
 */
package com.base.whiteboard

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.base.getCourseSession
import com.velnovio.data_module.config.ClientConfig
import com.velnovio.data_module.config.BaseConfig
import com.velnovio.data_module.config.template.DefaultTemplate
import com.velnovio.data_module.config.template.MinimalTemplate
import com.velnovio.data_module.config.template.ReadOnlyTemplate
import com.velnovio.data_module.config.template.StandardTemplate
import com.velnovio.data_module.enitiy.CourseMember
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * UI Data Callback Providers
 */
class PxxUiDataProvider {

    /**
     * Listeners are called in the order they were added. Duplicates are allowed, so a listener
     * added twice gets each event twice.
     */
    private val uiDataListeners: MutableList<UiDataListener> = mutableListOf()
    private val configDataLister: MutableList<ConfigDataListener> = mutableListOf()
    /**
     * Replays the latest config to each new subscriber. Before the first updateConfig, a new
     * observer receives nothing.
     */
    private val configDataSubject = BehaviorSubject.create<BaseConfig>()
    private val flow: Flow<BaseConfig> = flowOf(ClientConfig())

    /**
     * Applied in insertion order by updateConfig, each one getting the previous one's output.
     * release does not clear this list.
     */
    private val transforms = mutableListOf<(BaseConfig) -> BaseConfig>()

    /**
     * Runs the given action on every registered UI listener, over a copy of the list: leaving the
     * room releases the boards, whose listeners are removed while the exit is dispatched.
     */
    private fun dispatch(action: (UiDataListener.() -> Unit)?) {
        uiDataListeners.toList().forEach {
            action?.invoke(it)
        }
    }


    fun addListener(listener: UiDataListener) {
        uiDataListeners.add(listener)
    }

    fun removeListener(listener: UiDataListener) {
        // Removes only the first matching entry. Removing an absent listener does nothing.
        uiDataListeners.remove(listener)
    }

    fun observeConfig(lifecycleOwner: LifecycleOwner, listener: ConfigDataListener) {
        // A new ContextUiDataLifeCycle is made per call, so each subscription ends on its own
        // owner's ON_DESTROY.
        configDataSubject.takeUntil(ContextUiDataLifeCycle(lifecycleOwner)).subscribe(ConfigListenerAdapter(listener))
    }

    fun addTransform(transform: (BaseConfig) -> BaseConfig) {
        transforms.add(transform)
    }


    /**
     * 相机
     *
     * @param v
     */
    fun notifyCamera(v: View?) {
        dispatch { onCamera(v) }
    }

    /**
     * 改变UI
     */
    fun updateConfig(member: CourseMember?) {
        var config: BaseConfig = ClientConfig()
        // Replay mode overrides every member flag and skips the transforms.
        if (getCourseSession().isReplayMode()) {
            config = MinimalTemplate()
            configDataSubject.onNext(config)
            return
        }
        // Later checks overwrite earlier ones, so Identity6 beats Identity12, which beats
        // Identity9. For example, a member with both isIdentity9 and isIdentity6 gets
        // StandardTemplate. A null member keeps ClientConfig.
        if (member != null && member.isIdentity9()) {
            config = ReadOnlyTemplate()
        }
        if (member != null && member.isIdentity12) {
            config = DefaultTemplate()
        }

        if (member != null && member.isIdentity6) {
            config = StandardTemplate()
        }
        // Runs on the chosen template before the transforms. If both bits are set, onInit runs
        // before onRelease.
        if (member != null && member.isStateBit16) {
            config.onInit()
        }
        if (member != null && member.isStateBit64()) {
            config.onRelease()
        }
        //配置拦截
        transforms.forEach {
            // With transforms A then B added, the emitted config is B(A(config)).
            config = it.invoke(config)
        }

        // Emitted even when it equals the previous config, because the subject does no
        // deduplication.
        configDataSubject.onNext(config)
    }

    /**
     * 聊天
     *
     * @param toolsHandUp
     */
    fun notifyChat(toolsHandUp: View) {
        dispatch { onChat(toolsHandUp) }
    }

    /**
     * 画笔颜色
     *
     * @param newColor
     */
    fun notifyColorChange(view: View?, newColor: Byte) {
        dispatch { onColorChange(view, newColor) }
    }

    /**
     * 擦除画笔
     */
    fun notifyErase() {
        dispatch { onErase() }
    }

    /**
     * 退出课程
     */
    fun notifyExitCourse() {
        dispatch { onExitCourse() }
    }

    /**
     * 结束课程
     */
    fun notifyFinishCourse() {
        dispatch { onFinishCourse() }
    }

    /**
     * 举手
     *
     * @param view
     */
    fun notifyHandUp(view: View) {
        dispatch { onHandUp(view) }
    }


    /**
     * 画笔菜单展开
     *
     * @param activeAppliance
     */
    fun notifyPenSelector(view: View?, activeAppliance: WhiteboardApplianceType) {
        dispatch { onPenSelector(view, activeAppliance) }
    }

    /**
     * 画笔形状
     *
     * @param writemodePen
     */
    fun notifyPenShape(v: View?, writemodePen: WhiteboardApplianceType) {
        dispatch { onPenShape(v, writemodePen) }
    }

    fun release() {
        uiDataListeners.clear()
        configDataLister.clear()
        // After completion, further updateConfig calls are ignored and new observers receive only
        // the completion.
        configDataSubject.onComplete()
    }

    /**
     * 设置面板
     *
     * @param view
     */
    fun notifySetting(view: View) {
        dispatch { onSetting(view) }
    }

    /**
     * 工具箱展开
     *
     * @param isToolExpand
     */
    fun notifyToolsExpand(isToolExpand: Boolean) {
        dispatch { onToolsExpand(isToolExpand) }
    }

    /**
     * 用户列表
     *
     * @param toolsHandUp
     */
    fun notifyUserList(toolsHandUp: View) {
        dispatch { onUserList(toolsHandUp) }
    }

    /**
     * Has empty implementations of every callback, so a subclass overrides only the events it
     * needs.
     */
    open class NoOpUiDataListener : UiDataListener {

        override fun onHandUp(view: View) {
        }

        override fun onCamera(view: View?) {
        }

        override fun onUserList(view: View) {
        }

        override fun onSetting(view: View) {
        }

        override fun onPenShape(view: View?, type: WhiteboardApplianceType) {
        }

        override fun onErase() {
        }

        override fun onChat(view: View) {
        }

        override fun onColorChange(view: View?, newColor: Byte) {
        }

        override fun onPenSelector(view: View?, type: WhiteboardApplianceType) {
        }

        override fun onExitCourse() {
        }

        override fun onToolsExpand(isToolExpand: Boolean) {
        }

        override fun onFinishCourse() {
        }
    }

    /**
     * Serves as the takeUntil trigger: it signals its observer when the owner reaches ON_DESTROY.
     * The lifecycle observer is registered at construction and is never removed.
     */
    open class ContextUiDataLifeCycle(private val activity: LifecycleOwner) :
        ObservableSource<Any> {

        private var emitter: Observer<in Any>? = null

        init {
            activity.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        emit()
                    }
                }
            })
        }

        override fun subscribe(observer: Observer<in Any>) {
            // A second subscribe replaces the first, so only the most recent observer gets the
            // signal.
            this.emitter = observer
        }

        fun emit() {
            // Does nothing if no observer has subscribed yet.
            emitter?.onNext(Any())
        }
    }
}
