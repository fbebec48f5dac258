/*
 * Backs the cloud-drive screens by running each request to CloudRepository inside a coroutine
 * started with BaseViewModel's launch. Create, course update, delete, rename, upload-info and move
 * requests hand their response to the caller's ResultBuilder block through parseData, after
 * switching to the main dispatcher. Directory, move-target, search and URL-config queries store
 * their response in a LiveData field for observers instead. Overlapping calls are not ordered, so
 * each field keeps whichever response was assigned last.
 */
package com.velnovio.cloud.viewmodel

import androidx.lifecycle.MutableLiveData
import com.velnovio.data_module.ResultBuilder
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.ClientUrlConfig
import com.velnovio.data_module.enitiy.CloudDiverFile
import com.velnovio.data_module.enitiy.CloudList
import com.velnovio.data_module.enitiy.CloudMoveFilResponse
import com.velnovio.data_module.enitiy.CloudOperationFile
import com.velnovio.data_module.enitiy.MoveCloudFolderResponse
import com.velnovio.data_module.enitiy.SearchCloudFileResponse
import com.velnovio.data_module.parseData
import com.velnovio.data_module.repository.CloudRepository
import com.velnovio.framework.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CloudViewModel : BaseViewModel() {

    /**
     * Lazy, so the repository is built on the first request rather than with the ViewModel.
     */
    private val cloudRepository by lazy { CloudRepository() }

    /**
     * Filled only by dirCd.
     */
    val dirListResult = MutableLiveData<ApiResponse<CloudList?>>()

    /**
     * Filled only by moveDirList.
     */
    val moveDirListResult = MutableLiveData<ApiResponse<MoveCloudFolderResponse?>>()

    /**
     * Filled only by searchCloudFile.
     */
    val searchResult = MutableLiveData<ApiResponse<SearchCloudFileResponse?>>()

    val fileList = MutableLiveData<List<CloudDiverFile>>()

    /**
     * 当前文件目录id
     */
    private var currentDirId = MutableLiveData<Int>()

    /**
     * 课件URL配置
     */
    val urlConfig = MutableLiveData<ApiResponse<ClientUrlConfig?>>()

    /**
     * 创建目录
     */
    fun addDir(
        parentDirId: Int,
        dir_name: String,
        listenerBuilder: ResultBuilder<*>.() -> Unit
    ) {
        launch {
            val result = cloudRepository.addDir(parentDirId, dir_name)
            // The listener's callbacks may touch views, so parsing happens on the main thread even
            // if the request itself ran elsewhere.
            withContext(Dispatchers.Main) {
                result.parseData(listenerBuilder)
            }
        }
    }

    /**
     * 课件更新
     */
    fun coursewareUpdate(
        dirId: Int,
        course_id: String,
        courseType: Int,
        listenerBuilder: ResultBuilder<*>.() -> Unit
    ) {
        launch {
            val result = cloudRepository.coursewareUpdate(dirId, course_id, courseType)
            withContext(Dispatchers.Main) {
                result.parseData(listenerBuilder)
            }
        }
    }

    /**
     * 删除
     */
    fun deleteFileAndDir(
        list: List<CloudOperationFile>?,
        listenerBuilder: ResultBuilder<*>.() -> Unit
    ) {
        launch {
            val result = cloudRepository.deleteFileAndDir(list)
            withContext(Dispatchers.Main) {
                result.parseData(listenerBuilder)
            }
        }
    }

    /**
     * 文件/目录重命名
     */
    fun rename(
        id: Int,
        type: Int,
        name: String,
        listenerBuilder: ResultBuilder<*>.() -> Unit
    ) {
        launch {
            val result = cloudRepository.rename(id, type, name)
            withContext(Dispatchers.Main) {
                result.parseData(listenerBuilder)
            }
        }
    }

    /**
     * 目录切换
     */
    fun dirCd(dirId: Int) {
        launch {
            // This assigns value directly, without the Main switch the callback methods use, so
            // launch must already run on the main thread; LiveData.setValue rejects other threads.
            dirListResult.value = cloudRepository.dirCd(dirId)
        }
    }

    /**
     * 获取上传文件信息
     */
    fun getUploadFileInfo(
        dirId: Int,
        file_name: String,
        file_md5: String,
        fileSize: Long,
        listenerBuilder: ResultBuilder<*>.() -> Unit
    ) {
        launch {
            val result = cloudRepository.uploadFile(dirId, file_name, file_md5, fileSize)
            withContext(Dispatchers.Main) {
                result.parseData(listenerBuilder)
            }
        }
    }

    /**
     * 获取URL配置
     */
    fun getUrlConfig(key: Array<String>) {
        launch {
            // The key array is passed through unchanged, and the whole response replaces the
            // previous config.
            urlConfig.value = cloudRepository.getUrlConfig(key)
        }
    }

    /**
     * 文件/目录移动
     */
    fun moveFileAndDir(
        list: List<CloudOperationFile>?, dirId: Int,
        listenerBuilder: ResultBuilder<CloudMoveFilResponse>.() -> Unit
    ) {
        // Unlike the other callback methods, the listener here is typed to CloudMoveFilResponse,
        // so its success block receives that type.
        launch {
            val result = cloudRepository.moveFileAndDir(list, dirId)
            withContext(Dispatchers.Main) {
                result.parseData(listenerBuilder)
            }
        }
    }

    /**
     * 移动目录列表
     */
    fun moveDirList(dirId: Int) {
        launch {
            moveDirListResult.value = cloudRepository.moveDirList(dirId)
        }
    }

    /**
     * 搜索云盘文件
     */
    fun searchCloudFile(keyword: String?) {
        launch {
            // orEmpty turns a null keyword into an empty string, so the repository never receives
            // null.
            searchResult.value = cloudRepository.searchCloudFile(keyword.orEmpty())
        }
    }

}
