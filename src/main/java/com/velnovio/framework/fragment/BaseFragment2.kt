/*
 * Builds the fragment's view inside a new FrameLayout root, inflating the layout from getLayoutId
 * either through DataBinding, when usesDataBinding returns true, or as a plain view. onCreateView
 * must run before onViewCreated. onViewCreated sets the binding's lifecycle owner and then calls
 * the init hooks in a fixed order. The root consumes clicks and gets status bar padding when
 * isStatusBarEnabled allows it.
 */
package com.velnovio.framework.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import com.velnovio.utils.statusbar.StatusBarHelper

/**
 * @param [VM] ViewModel
 * @param [DB] DataBinding
 */
abstract class BaseFragment2<VM : ViewModel, DB : ViewDataBinding> : BaseFragment() {

    /** 视图缓存 */
    private var viewCache: HashMap<Any, Any>? = null


    /** 数据绑定器 */
    protected lateinit var mBinding: DB


    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no attached context, the base class builds the view instead.
        context?.let { ctx ->
            rootView = FrameLayout(ctx)
            val layoutId = getLayoutId()
            if (usesDataBinding()) {
                // attachToParent is false because the binding root is added to rootView, not to
                // group.
                mBinding = DataBindingUtil.inflate(inflater, layoutId, group, false)
                rootView.addView(mBinding.root)
            } else if (layoutId != 0) {
                // A layout id of 0 gives an empty root, as in BaseFragment.
                val tempView: View? = inflater.inflate(layoutId, group, false)
                rootView.addView(tempView)
            }
            if (isStatusBarEnabled()) {
                StatusBarHelper.applyStatusBarPadding(rootView)
            }
            rootView.setOnClickListener(EmptyClickListener) // 消费点击事件, 防止事件穿透到下层视图
            return rootView
        }
        return super.onCreateView(inflater, group, savedInstanceState)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        /** 获取布局Id */
        val layoutId = getLayoutId()

        // This uses the same flag as the inflation, since mBinding is never assigned otherwise and
        // reading it would throw UninitializedPropertyAccessException. The lifecycle owner lets
        // layout expressions observe LiveData.
        if(usesDataBinding()){
            mBinding.lifecycleOwner = this
        }

        // The order is listeners, initView, marking viewCreated, initData, onPostInit, and only
        // then the superclass callback.
        initListener()

        /** 初始化视图 */
        initView(rootView)
        // 标识视图已加载
        viewCreated = true

        /** 初始化数据 */
        initData()

        /** 后续初始化 */
        onPostInit()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * 生命周期中的后续初始化行为
     * @return [Unit]
     */
    open fun onPostInit() {

    }

    /**
     * 是否启用DataBinding
     * @return [Boolean]
     */
    open fun usesDataBinding(): Boolean {
        return false
    }

    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }

    /**
     * 清理视图缓存
     * @return [Unit]
     */
    open fun clearViewCache(){
        viewCache?.clear()
    }

    /**
     * Empties viewCache after the view hierarchy is torn down; a null cache is skipped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }



}
