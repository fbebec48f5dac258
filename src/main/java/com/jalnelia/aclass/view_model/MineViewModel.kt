/*
 * Runs account actions against LoginRepository in coroutines started by the base launch. The
 * organisation list, institution change and account cancellation publish their ApiResponse through
 * LiveData fields that the screen observes. Nickname change and avatar upload instead pass their
 * result to a caller-supplied ResultBuilder block, through parseData on the main dispatcher. The
 * avatar upload first decodes a scaled bitmap from the path, then re-encodes it as PNG bytes
 * before sending.
 */
package com.jalnelia.aclass.view_model

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.base.view.BitmapUtils
import com.drariza.rtc.pellemex.RecorderLog
import com.jalnelia.upload.util.MD5
import com.velnovio.data_module.ResultBuilder
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.OrgData
import com.velnovio.data_module.enitiy.PhotoUpload
import com.velnovio.data_module.parseData
import com.velnovio.data_module.repository.LoginRepository
import com.velnovio.framework.viewmodel.BaseViewModel
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MineViewModel : BaseViewModel() {
    /**
     * The repository is built on first use, so a view model whose methods are never called never
     * creates it.
     */
    private val loginRepository by lazy {
        LoginRepository()
    }
    /**
     * Each field keeps only the latest response, so a second call replaces the earlier value
     * instead of queuing it.
     */
    val orgListResult   = MutableLiveData<ApiResponse<OrgData?>>()
    val institutionsResult   = MutableLiveData<ApiResponse<Any?>>()
    val cancellationResult   = MutableLiveData<ApiResponse<Any?>>()

    fun cancellation() {
        launch {
            cancellationResult.value = loginRepository.cancellation()
        }
    }

    fun getOrgList() {
        launch {
            orgListResult.value = loginRepository.getOrgList()
        }
    }

    fun updateInstitutions(ordId:Int) {
        launch {
            institutionsResult.value = loginRepository.updateInstitutions(ordId)
        }
    }

    fun updateUserName(nick_name: String, listenerBuilder: (ResultBuilder<*>.() -> Unit)) {
        launch {
            val result = loginRepository.updateUserName(nick_name)
            withContext(Dispatchers.Main) {
                result.parseData(listenerBuilder)
            }
        }
    }

    fun userPhotoUpload(path: String, listenerBuilder: (ResultBuilder<PhotoUpload>.() -> Unit)) {
        launch {
            val bitmap = BitmapUtils.decodeScaledBitmap(path)
            val baos = ByteArrayOutputStream()
            // If decoding fails, only a warning is logged and the coroutine ends, so the listener
            // block is never invoked for that call.
            if (bitmap == null) {
                RecorderLog.logWarn("MineViewModel", "userPhotoUpload  bitmap==null path :" + path)
                return@launch
            }
            bitmap.compress(Bitmap.CompressFormat.PNG, 60, baos)
            val imgName = "avatar" + "_" + System.currentTimeMillis()
            val body = baos.toByteArray()
            // the uploaded file name is the MD5 of a timestamped avatar name
            val md5 = MD5.md5Bin(imgName.toByteArray())
            val result = loginRepository.userPhotoUpload(body, md5)
            withContext(Dispatchers.Main) {
                result.parseData(listenerBuilder)
            }
        }
    }
}
