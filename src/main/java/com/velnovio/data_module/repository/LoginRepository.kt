package com.velnovio.data_module.repository

import com.velnovio.data_module.BaseRemoteRepository
import com.velnovio.data_module.BaseRetrofitClient
import com.velnovio.data_module.api.CloudApiService
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.OrgData
import com.velnovio.data_module.enitiy.PhotoUpload
import com.velnovio.data_module.enitiy.UserInfo
import com.velnovio.data_module.enitiy.UserPermissionInfo
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class LoginRepository : BaseRemoteRepository() {

    /**
     * Created on first use and then reused, so building the Retrofit service costs nothing until a
     * request is made.
     */
    private val service: CloudApiService by lazy {
        BaseRetrofitClient().getService(CloudApiService::class.java)
    }

    /**
     * Every call goes through executeHttp, so callers receive an ApiResponse rather than handling
     * the raw service call themselves.
     */
    suspend fun login(phone: String, password: String): ApiResponse<UserInfo> =
        executeHttp { service.loginWithPassword(phone, password) }

    suspend fun loginToken(uid: String, token: String): ApiResponse<UserInfo> =
        executeHttp { service.loginWithToken(uid, token) }

    suspend fun keepAlive(): ApiResponse<UserInfo> =
        executeHttp { service.keepAlive() }

    suspend fun smsCodeLogin(phone: String, code: String): ApiResponse<UserInfo> =
        executeHttp { service.loginWithSmsCode(phone, code) }

    suspend fun sendSmsCode(phone: String, type: String): ApiResponse<Any?> =
        executeHttp { service.sendSmsCode(phone, type) }

    suspend fun resetPwd(phone: String, code: String, newPassword: String): ApiResponse<Any?> =
        executeHttp { service.resetPassword(phone, code, newPassword) }

    suspend fun updateUserPermission(): ApiResponse<UserPermissionInfo> =
        executeHttp { service.getUserPermission() }


    suspend fun updateUserName(nickName: String): ApiResponse<Any?>{
        return executeHttp { service.updateUser(nickName) }
    }

    suspend fun cancellation(): ApiResponse<Any?>{
        // The fixed argument is sent on every call, so this takes no input from the caller.
        return executeHttp { service.unregister("8888") }
    }
    suspend fun getOrgList(): ApiResponse<OrgData>{
        return executeHttp { service.getOrgList() }
    }

    suspend fun updateInstitutions(orgId:Int): ApiResponse<Any?>{
        return executeHttp { service.updateOrg(orgId) }
    }

    /**
     * The ".png" suffix is always appended, so pass the name without an extension; "avatar" is
     * sent as "avatar.png".
     */
    suspend fun userPhotoUpload( byteArray:ByteArray,name:String): ApiResponse<PhotoUpload>{
        // The whole image is held in memory as one request body.
        return executeHttp { service.uploadUserPhoto("$name.png",byteArray.toRequestBody("Content-Type, application/json".toMediaTypeOrNull())) }
    }

}
