/*
 * Base class for screens that use a ViewModel and data binding. onCreate runs a fixed sequence: it
 * registers a DestroyComponentObserver, calls preInit, inflates the layout with or without
 * binding, optionally makes the status bar transparent, then calls setupWindow, initView and
 * initData. Subclasses supply the layout id and initView, and can override the empty hooks.
 */
package com.velnovio.framework.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import com.velnovio.base.observers.DestroyComponentObserver
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * activity基类
 */
abstract class BaseVMActivity<VM : ViewModel, DB : ViewDataBinding>(
    private val useDataBinding: Boolean = true,
    private val immersiveStatusBar: Boolean = false,
) : BaseActivity(), DestroyComponentObserver.DestroyCallback {
    /**
     * Assigned only when useDataBinding is true and getLayoutId returns a non-null id; reading it
     * in any other case throws UninitializedPropertyAccessException.
     */
    lateinit var mBinding: DB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 注册销毁观察者
        lifecycle.addObserver(DestroyComponentObserver())
        // Runs before any content view is set, so this hook must not touch views or mBinding.
        preInit()
        // If getLayoutId returns null, no content view is set.
        getLayoutId()?.let { layoutId ->
            if (useDataBinding) {
                mBinding = DataBindingUtil.setContentView<DB>(this, layoutId).also {
                    // Setting the lifecycle owner lets LiveData used in binding expressions update
                    // the views while this activity is active.
                    it.lifecycleOwner = this
                }
            } else {
                setContentView(layoutId)
            }
        }
        EmptyCoroutineContext + Dispatchers.Main
        GlobalScope.launch(Dispatchers.Main) {

        }
        if (immersiveStatusBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                // LAYOUT_FULLSCREEN lets the content draw under the status bar. LIGHT_STATUS_BAR
                // asks for dark status bar icons, which takes effect on API 23 and above.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On API 19 and 20, the translucent flag is the only way used here to draw under
                // the status bar.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
        // Runs after the status bar flags, so a subclass's window changes override them.
        setupWindow()
        initView(savedInstanceState)
        initData(savedInstanceState)
    }

    override fun destroy() {
    }

    open fun setupWindow() {

    }

    open fun preInit() {

    }

    open fun initData(savedInstanceState: Bundle?) {

    }

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun getLayoutId(): Int?
}
