/*
 * Wraps the account endpoints of CloudApiService (logins, SMS codes, password reset, permissions,
 * profile, organization and photo changes, account removal) as suspend functions. Each method
 * passes its request to awaitCall, which supplies the final argument of the service call, and runs
 * that inside executeHttp, so every result comes back as an ApiResponse of the endpoint's type.
 * The only state is the lazily built service, which all calls on one instance share.
 */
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
     * Built on first use by Kotlin's default synchronized lazy, so concurrent first calls still
     * create one service per repository; each repository instance builds its own
     * BaseRetrofitClient.
     */
    private val service: CloudApiService by lazy {
        BaseRetrofitClient().getService(CloudApiService::class.java)
    }

    suspend fun login(phone: String, password: String): ApiResponse<UserInfo> =
        executeHttp { awaitCall { service.loginWithPassword(phone, password, it) } }

    suspend fun loginToken(uid: String, token: String): ApiResponse<UserInfo> =
        executeHttp { awaitCall { service.loginWithToken(uid, token, it) } }

    suspend fun keepAlive(): ApiResponse<@JvmSuppressWildcards UserInfo> =
        executeHttp { awaitCall { service.keepAlive(it) } }

    suspend fun smsCodeLogin(phone: String, code: String): ApiResponse<UserInfo> =
        executeHttp { awaitCall { service.loginWithSmsCode(phone, code, it) } }

    /**
     * The payload is typed Any?, so callers can only inspect the ApiResponse itself, not a typed
     * body; type is forwarded unchanged.
     */
    suspend fun sendSmsCode(phone: String, type: String): ApiResponse<Any?> =
        executeHttp { awaitCall { service.sendSmsCode(phone, type, it) } }

    suspend fun resetPwd(phone: String, code: String, newPassword: String): ApiResponse<Any?> =
        executeHttp { awaitCall { service.resetPassword(phone, code, newPassword, it) } }

    suspend fun updateUserPermission(): ApiResponse<UserPermissionInfo> =
        executeHttp { awaitCall { service.getUserPermission(it) } }


    suspend fun updateUserName(nickName: String): ApiResponse<Any?>{
        return executeHttp { awaitCall { service.updateUser(nickName, it) } }
    }

    suspend fun cancellation(): ApiResponse<Any>{
        return executeHttp { awaitCall { service.unregister("8888", it) } }
    }
    suspend fun getOrgList(): ApiResponse<OrgData>{
        return executeHttp { awaitCall { service.getOrgList(it) } }
    }

    suspend fun updateInstitutions(orgId:Int): ApiResponse<Any>{
        return executeHttp { awaitCall { service.updateOrg(orgId, it) } }
    }

    suspend fun userPhotoUpload( byteArray:ByteArray,name:String): ApiResponse<PhotoUpload>{
        // The sent file name is the given name with .png appended, e.g. name "u42" is uploaded as
        // "u42.png"; the bytes go out unchanged as the request body.
        return executeHttp { awaitCall { service.uploadUserPhoto("$name.png",byteArray.toRequestBody("Content-Type, application/json".toMediaTypeOrNull()), it) } }
    }

}
