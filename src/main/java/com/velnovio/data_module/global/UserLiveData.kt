/*
 * Holds the logged-in user as a shared LiveData singleton whose getValue never returns null.
 * Password and token logins call LoginRepository in a coroutine on the main dispatcher and pass
 * the result to an optional callback. When data comes back, they store the user and tag crash
 * reports with a masked phone and the uid. updatePermissionInfo copies refreshed permission fields
 * onto the current user and republishes it to observers.
 */
package com.velnovio.data_module.global

import androidx.lifecycle.MutableLiveData
import com.velnovio.data_module.parseData
import com.velnovio.data_module.parseDataNoToast
import com.velnovio.data_module.enitiy.UserInfo
import com.velnovio.data_module.repository.LoginRepository
import com.velnovio.framework.executors.AppExecutors
import com.velnovio.proxy.ServiceLocator
import com.velnovio.data_module.ResultBuilder
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserLiveData : MutableLiveData<UserInfo>() {
    private val loginRepository by lazy { LoginRepository() }

    companion object{
        private var instance1: UserLiveData? = null

        fun getInstance(): UserLiveData {
            val instance = instance1 ?: UserLiveData()
            instance1 = instance
            return instance
        }
    }

    /**
     * When nothing is set, this returns a new empty UserInfo, which is not stored, so callers can
     * read fields without null checks.
     */
    override fun getValue(): UserInfo {
        return super.getValue() ?: UserInfo()
    }

    /**
     * Before any login succeeds, this checks hasUid on that empty default.
     */
    fun isPermitted() = value.hasUid()

    fun updateLoginUserPwd(userPhone:String,pwd:String,onResultData:((ResultBuilder<UserInfo>)->Unit)?){
        // Runs on the main dispatcher, which is what lets the lines below assign value directly,
        // as LiveData requires.
        GlobalScope.launch(AppExecutors.dispatchers.main) {
            val result = loginRepository.login(userPhone, pwd)
            result.parseData {
                onResultData?.invoke(this)
            }

            // The callback gets the result before value is updated here.
            result.data?.run {
                value =  this

                CrashReport.setUserId(maskPhone(phone))
                CrashReport.putUserData(ServiceLocator.getHostEnvironment().getContext(),"userId",uid.toString())
            }
        }
    }

    fun updateLoginUserToken(userPhone:String,token:String,onResultData:((ResultBuilder<UserInfo>)->Unit)?){
        GlobalScope.launch(AppExecutors.dispatchers.main) {
            val result = loginRepository.loginToken(userPhone, token)
            // Same flow as the password login, except the result is parsed with parseDataNoToast.
            result.parseDataNoToast {
                onResultData?.invoke(this)
            }

            result.data?.run {
                value =  this

                CrashReport.setUserId(maskPhone(phone))
                CrashReport.putUserData(ServiceLocator.getHostEnvironment().getContext(),"userId",uid.toString())
            }
        }
    }

    fun updatePermissionInfo(){
        GlobalScope.launch(AppExecutors.dispatchers.main) {
            val result = loginRepository.updateUserPermission()
            result.parseData {}

            result.data?.run {
                // Only these five permission fields are overwritten; every other field of the
                // current user is kept.
                value.apply {
                    vipEndTime = this@run.vipEndTime
                    monitor =  this@run.monitor
                    trialCourseStatus = this@run.trialCourseStatus
                    classPerm = this@run.classPerm
                    netdiskPerm = this@run.netdiskPerm
                }
                // postValue republishes the modified user so observers are notified.
                postValue(value)
            }
        }
    }

    // Keeps only the first three and the last four characters
    private fun maskPhone(mobile: String): String {
        // Anything shorter than 11 characters is returned unmasked.
        if (mobile.length < 11) {
            return mobile
        }
        // For example, "13812345678" gives "138" plus "5678", which is "1385678".
        val start = mobile.substring(0, 3)
        val end = mobile.substring(mobile.length-4, mobile.length)

        return start+end
    }

}
