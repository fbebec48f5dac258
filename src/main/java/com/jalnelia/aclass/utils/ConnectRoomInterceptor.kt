/*
 * Route interceptor that lets every navigation through except the two course-room paths. For
 * those, it reads the ConnectCourse extra; when the course has a non-empty reason and
 * YKApplication holds a main activity, it shows a dialog titled with that reason on the main
 * thread. Confirm continues the navigation and cancel interrupts it. With no reason or no main
 * activity the navigation continues at once.
 */
package com.jalnelia.aclass.utils

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.base.view.MessageDialog
import com.luck.picture.lib.R
import com.velnovio.data_module.enitiy.ConnectCourse
import com.velnovio.utils.ThreadUtils
import com.jalnelia.aclass.YKApplication
import com.jalnelia.aclass.activity.MainActivity

/**
 * Path拦截器
 * 跳转到直播间
 */
@Interceptor(name = "connectRoom", priority = 5)
class ConnectRoomInterceptor : IInterceptor {
    override fun init(context: Context) {
    }

    /**
     * With a null postcard the method returns without calling the callback.
     */
    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        if (postcard != null) {
            if (!(postcard.path.equals("/pxx/activity/CourseActivity") || postcard.path.equals("/pxx/activity/CourseActivityForHD"))) {
                //这里只拦截跳转至直播间的Path
                callback?.onContinue(postcard)
            } else {
                // Assumes a "courseInfo" extra of type ConnectCourse is present; a missing or
                // different value makes this line throw.
                val course: ConnectCourse = postcard.extras
                    .getSerializable("courseInfo") as ConnectCourse
                val application: YKApplication = YKApplication.getInstance()
                val mainActivity: MainActivity? = application.mainActivity //获取MainActivity
                if (!TextUtils.isEmpty(course.reason) && mainActivity != null) {
                    ThreadUtils.postToMainThread(object : Runnable {
                        override fun run() { //展示弹窗
                            val dialog = MessageDialog(mainActivity, R.style.CommonDialog)
                            dialog.setTitleText(course.reason)
                            dialog.setConfirmListener(View.OnClickListener {
                                callback?.onContinue(postcard)
                                dialog.dismiss()
                            })
                            dialog.setCancelListener(View.OnClickListener {
                                callback?.onInterrupt(null)
                                dialog.dismiss()
                            })
                            dialog.show()
                            // If the main activity is destroyed while the dialog is showing, the
                            // dialog is dismissed without calling either callback method.
                            mainActivity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                                override fun onDestroy(owner: LifecycleOwner) {
                                    if (dialog != null && dialog.isShowing) {
                                        dialog.dismiss()
                                    }
                                }
                            })
                        }
                    })
                } else {
                    callback?.onContinue(postcard) //不需要展示弹窗
                }
            }
        }
    }
}
