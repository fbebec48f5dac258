/*
 * Exposes the cloud-storage calls of CloudApiService as suspend functions, each running its
 * request inside executeHttp and passing the lambda argument of awaitCall as the last service
 * parameter. Most methods forward their arguments unchanged, while delete, move and URL-config
 * first build a JSON request body with org.json.
 */
package com.velnovio.data_module.repository

import com.velnovio.data_module.BaseRemoteRepository
import com.velnovio.data_module.BaseRetrofitClient
import com.velnovio.data_module.api.CloudApiService
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.ClientUrlConfig
import com.velnovio.data_module.enitiy.CloudList
import com.velnovio.data_module.enitiy.CloudMoveFilResponse
import com.velnovio.data_module.enitiy.CloudOperationFile
import com.velnovio.data_module.enitiy.MoveCloudFolderResponse
import com.velnovio.data_module.enitiy.SearchCloudFileResponse
import com.velnovio.data_module.enitiy.UpdateCloudCourseware
import com.velnovio.data_module.enitiy.UploadCloudFileResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * 云存储
 */
class CloudRepository : BaseRemoteRepository() {

    /**
     * Built on first access and reused for every later call. Kotlin's default lazy mode is
     * synchronized, so concurrent first calls still create one service.
     */
    private val service: CloudApiService by lazy {
        BaseRetrofitClient().getService(CloudApiService::class.java)
    }

    suspend fun addDir(pid: Int, name: String): ApiResponse<Any> {
        return executeHttp {
            awaitCall { service.createCloudDir(pid, name, it) }
        }
    }

    /**
     * 删除文件夹及文件
     */
    suspend fun deleteFileAndDir(files: List<CloudOperationFile>?) = executeHttp {
        val parentJson = JSONObject()
        val childArray = JSONArray()
        // A null list adds no entries. Each file becomes an object with its type and id, for
        // example {"type":1,"id":7}.
        files?.forEach {
            val childJson = JSONObject()
            childJson.put("type", it.type)
            childJson.put("id", it.id)
            childArray.put(childJson)
        }
        // With null or empty files the "list" key is left out entirely, so the body sent is {}.
        if (childArray.length() > 0) {
            parentJson.put("list", childArray)
        }
        val body = parentJson.toString().toRequestBody("application/json; charset=UTF-8".toMediaType())
        awaitCall { service.deleteCloudFile(body, it) }
    }

    /**
     * 云文件夹
     */
    suspend fun dirCd(dirId: Int) = executeHttp {
        awaitCall { service.browseCloudDir(dirId, it) }
    }

    /**
     * Every whitelist string becomes one element of the "key" array, kept in array order.
     */
    suspend fun getUrlConfig(whitelists: Array<String>) = executeHttp {
        val parentJson = JSONObject()
        val childArray = JSONArray()
        whitelists.forEach {
            childArray.put(it)
        }
        // Unlike the file lists, "key" is always written, so an empty array sends {"key":[]}.
        parentJson.put("key", childArray)
        // toMediaTypeOrNull yields null only for an unparsable type, and this literal parses.
        val body = parentJson.toString().toRequestBody("application/json".toMediaTypeOrNull())
        awaitCall { service.getClientUrlConfig(body, it) }
    }

    /**
     * 文件移动
     */
    suspend fun moveDirList(parentId: Int) = executeHttp {
        awaitCall { service.listMoveFolders(parentId, it) }
    }

    /**
     * 移动文件夹及文件
     */
    suspend fun moveFileAndDir(files: List<CloudOperationFile>?, destId: Int) = executeHttp {
        val parentJson = JSONObject()
        val childArray = JSONArray()
        files?.forEach {
            val childJson = JSONObject()
            childJson.put("type", it.type)
            childJson.put("id", it.id)
            childArray.put(childJson)
        }
        // The same object builder as deleteFileAndDir. Here a null list still sends a body,
        // {"dest_dir_id":destId}.
        if (childArray.length() > 0) {
            parentJson.put("list", childArray)
        }
        // Written after "list", so the destination is present even when no files are given.
        parentJson.put("dest_dir_id", destId)
        val body = parentJson.toString().toRequestBody("application/json; charset=UTF-8".toMediaType())
        awaitCall { service.moveCloudFile(body, it) }
    }

    suspend fun rename(id: Int, type: Int, name: String) = executeHttp {
        awaitCall { service.renameCloudFile(id, type, name, it) }
    }

    /**
     * 云文件搜索
     */
    suspend fun searchCloudFile(fileName: String) = executeHttp {
        awaitCall { service.searchCloudFiles(fileName, it) }
    }

    suspend fun coursewareUpdate(id: Int, sid: String, status: Int) = executeHttp {
        awaitCall { service.updateCourseware(id, sid, status, it) }
    }

    /**
     * 上传文件
     */
    suspend fun uploadFile(dirId: Int, name: String, sid: String, type: Long) = executeHttp {
        // The Long type is passed through unchanged, with no narrowing to Int.
        awaitCall { service.uploadCloudFile(dirId, name, sid, type, it) }
    }

}
