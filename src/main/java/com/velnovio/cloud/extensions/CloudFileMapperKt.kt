/*
 * Converts between cloud drive file entities and page messages. fromCloudFile fills a page meta
 * message from a file, and applyPageMeta copies a meta message's path, id and addresses back onto
 * a file. toCourseMediaObject builds a board detail for image or playable media.
 */
@file:JvmName("CloudFileMapperKt")

package com.velnovio.cloud.extensions

import com.common.entity.protomsg.CwPageMetaMsg
import com.common.entity.protomsg.CwPageStateMsg
import com.velnovio.data_module.enitiy.CloudDiverFile

fun CwPageMetaMsg.fromCloudFile(file: CloudDiverFile) {
    cw_name = file.fileName
    // Resource types 2 through 8 pass through unchanged; any other value, such as 1 or 9, becomes
    // -1.
    cw_type = when (file.resourceType) {
        2 -> 2
        3 -> 3
        4 -> 4
        5 -> 5
        6 -> 6
        7 -> 7
        8 -> 8
        else -> -1
    }
    cw_netpath = file.filePath
    cw_file_id = file.fileId

    // Types 5 and 6 take their address from getPlayableUrl; every other type keeps the raw
    // fileUrl.
    if (cw_type == 6 || cw_type == 5) {
        cw_ori_url = file.getPlayableUrl()
    } else {
        cw_ori_url = file.fileUrl
    }

    cw_conv_url = file.transUrl
    cw_package_url = file.transZipUrl
}

fun CloudDiverFile.applyPageMeta(meta: CwPageMetaMsg) {
    // a page without a file (board, H5 address) has no path or converted addresses
    filePath = meta.cw_netpath ?: ""
    fileId = meta.cw_file_id
    fileUrl = meta.cw_ori_url ?: ""
    transUrl = meta.cw_conv_url ?: ""
    transZipUrl = meta.cw_package_url ?: ""
    cwId = meta.cw_id
}

fun CloudDiverFile.toCourseMediaObject(): CwPageStateMsg.DetailBoard {
    // The board comes from POOLS.acquire, not a constructor, and only the fields matching its
    // object_type are set below.
    val board: CwPageStateMsg.DetailBoard = CwPageStateMsg.DetailBoard.POOLS.acquire()
    // Resource type 8 becomes object type 2, which gets a path and angle 0. Types 5 and 6 keep
    // their value and get name, url and reset playback fields. Anything else is -1 and gets only
    // object_type.
    board.object_type = when (resourceType) {
        8 -> 2
        5 -> 5
        6 -> 6
        else -> -1
    }

    if (board.object_type == 2) {
        board.path = fileUrl
        board.angle = 0
    }

    if (board.object_type == 6 || board.object_type == 5) {
        board.name = fileName
        board.url = fileUrl
        board.pos = 0
        board.play = false
        board.key = 0
    }

    return board
}
