/*
 * Drives the login screens by running each repository call inside launch and publishing the
 * returned response to observers through loginResult, sendSmsResult or resetPwdResult. Password
 * login and SMS-code login both report to loginResult, so one observer handles both. Shared state
 * lives in the preference store: a successful SMS send records its time under the companion key,
 * and a failed login or failed SMS send clears the auto_login flag.
 */
package com.velnovio.login.view_model

import androidx.lifecycle.MutableLiveData
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.ApiSuccessResponse
import com.velnovio.data_module.enitiy.UserInfo
import com.velnovio.data_module.parseData
import com.velnovio.data_module.repository.LoginRepository
import com.velnovio.framework.ktx.LiveEvent
import com.velnovio.framework.viewmodel.BaseViewModel
import com.velnovio.login.utils.PhoneUtils
import com.velnovio.proxy.ServiceLocator
import com.tencent.bugly.crashreport.CrashReport

class SmsLoginViewModel : BaseViewModel() {
    companion object {
        private const val oldSendSmsTimeKey = "old_send_sms_time"

        /**
         * Exposes the private key so other code can read the send time stored by sendSms.
         */
        fun getSmsTimeKey(): String {
            return oldSendSmsTimeKey
        }
    }

    private val loginRepository: LoginRepository by lazy {
        LoginRepository()
    }

    val loginResult = MutableLiveData<ApiResponse<UserInfo?>>()
    val sendSmsResult = LiveEvent<ApiResponse<Any?>>()
    val resetPwdResult = MutableLiveData<ApiResponse<Any?>>()

    /**
     * 登录
     */
    fun login(userPhone: String, userPwd: String) {
        launch {
            val result = loginRepository.login(userPhone, userPwd)
            result.parseData {
                onSuccess = {
                    if (it != null) {
                        //登录成功记录手机号和ID到Bugly
                        val userPhoneMasked = PhoneUtils.maskPhone(it.phone)
                        // The crash-report user id is the masked phone, while the raw uid goes
                        // into user data under "userId".
                        CrashReport.setUserId(userPhoneMasked)
                        CrashReport.putUserData(ServiceLocator.getHostEnvironment().getContext(), "userId", it.uid.toString())
                    }
                }
                // A failed login turns off auto login and finishes the progress tracker.
                onFailed = { code, message ->
                    ServiceLocator.getPreferenceStore().putBoolean("auto_login", false)
                    ServiceLocator.getProgressTracker().finish()
                }
                onFailedOrError = { code, message, cause ->
                    true
                }
            }

            // Set after parseData whatever the outcome, so observers receive both successes and
            // failures.
            loginResult.value = result
        }
    }

    /**
     * 重置密码
     */
    fun resetPwd(userPhone: String, smsCode: String, password: String) {
        launch {
            val result = loginRepository.resetPwd(userPhone, smsCode, password)
            resetPwdResult.value = result
        }
    }

    /**
     * 发送验证码
     */
    fun sendSms(userPhone: String, type: String) {
        // Numbers shorter than 5 characters return silently, so sendSmsResult gets no value at
        // all.
        if (userPhone.length < 5) {
            return
        }
        launch {
            val result = loginRepository.sendSmsCode(userPhone, type)
            result.parseData {
                // Stores the current epoch milliseconds under getSmsTimeKey() only when the send
                // succeeds.
                onSuccess = {
                    //发送成功时存储发送验证码时间
                    ServiceLocator.getPreferenceStore().putLong(getSmsTimeKey(), System.currentTimeMillis())
                }
                onFailed = { code, message ->
                    ServiceLocator.getPreferenceStore().putBoolean("auto_login", false)
                    ServiceLocator.getProgressTracker().finish()
                }
            }
            sendSmsResult.setValue(result)
        }
    }

    fun smsLogin(userPhone: String, smsCode: String) {
        // Codes shorter than 4 characters are dropped without a request or a posted result.
        if (smsCode.length < 4) {
            return
        }
        launch {
            val result = loginRepository.smsCodeLogin(userPhone, smsCode)
            //验证码登录时清空密码
            if (result is ApiSuccessResponse) {
                // The safe call skips a null data, and on a success the pwd field is blanked
                // before observers see it.
                result.data?.pwd = ""
            }
            loginResult.value = result
        }
    }
}
