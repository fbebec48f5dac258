/*
 * Maps a CloudDiverFile to small integer codes, and maps file-type numbers to icon drawables.
 * resolveOpenState checks the transfer status first and then the resource type, and it shows a
 * centered long toast through ToastUtils whenever it returns 6. getFileType classifies the same
 * file without any toast. iconResIdForExtension feeds FileUtils.getFileTypeByExtension into
 * iconResIdForType, so the numbers 1 to 9 must mean the same thing in both.
 */
package com.base.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.DrawableRes
import com.base.common.DrawableIds
import com.base.common.StringIds
import com.velnovio.data_module.enitiy.CloudDiverFile

object CommonUtils {

    /**
     * 根据文件的传输状态和资源类型得到打开方式，无法打开时弹出提示。
     *
     * @param file CloudDiverFile
     * @param content Context
     * @return 打开方式
     */
    fun resolveOpenState(file: CloudDiverFile?, content: Context): Int {
        // This check runs before any resource type test, so transStatus 3 yields 6 and the
        // unavailable toast even for a type that would otherwise open, such as resourceType 2.
        if (file != null && file.transStatus == 3) {
            ToastUtils.showToastResourceAt(
                content.applicationContext,
                StringIds.file_status_unavailable,
                Toast.LENGTH_LONG,
                Gravity.CENTER
            )
            return 6
        }
        // These codes differ from getFileType's. ResourceType 2, 3 or 4 returns 3 here but 4
        // there, and a media file with resourceType 8 returns 4 here but 3 there.
        if (file != null && file.resourceType == 2
            || file != null && file.resourceType == 3
            || file != null && file.resourceType == 4
        ) {
            return 3
        } else if (file != null && file.resourceType == 8) {
            if (file.transStatus == 1) {
                ToastUtils.showToastResourceAt(
                    content.applicationContext,
                    StringIds.file_disabled,
                    Toast.LENGTH_LONG,
                    Gravity.CENTER
                )
                return 6
            } else if (file.isMediaType()) {
                return 4
            } else {
                ToastUtils.showToastResourceAt(
                    content.applicationContext,
                    StringIds.file_type_not_supported,
                    Toast.LENGTH_LONG,
                    Gravity.CENTER
                )
                return 6
            }
        } else {
            // Reached for a null file and for any resourceType other than 2, 3, 4 or 8, with no
            // toast.
            return 5
        }
    }

    /**
     * How a cloud file joins the class in progress: 3 as a media object on the page (image, audio, video), 4 as a
     * courseware page (PDF, Word, PPT, H5), 5 not supported.
     */
    fun getFileType(file: CloudDiverFile?, content: Context): Int {
        return when {
            file == null -> 5
            // This is tested before the resourceType range, so a file that isMediaType reports as
            // media gets 3 even if its resourceType is 2 to 4 or 7.
            file.isMediaType() -> 3
            file.resourceType in 2..4 || file.resourceType == 7 -> 4
            else -> 5
        }
    }

    @DrawableRes
    fun iconResIdForType(type: Int): Int {
        // The numbers follow FileUtils.getFileTypeByExtension: "Lesson.PDF" gives 2 and so
        // ic_file_pdf. Its -1 (no dot) and 0 (unknown extension) both fall to ic_file_other.
        val resIdNormal: Int
        when (type) {
            1 -> {
                resIdNormal = DrawableIds.ic_file_bs
            }

            2 -> {
                resIdNormal = DrawableIds.ic_file_pdf
            }

            3 -> {
                resIdNormal = DrawableIds.ic_file_word
            }

            4 -> {
                resIdNormal = DrawableIds.ic_file_ppt
            }

            5 -> {
                resIdNormal = DrawableIds.ic_file_audio
            }

            6 -> {
                resIdNormal = DrawableIds.ic_file_video
            }

            7 -> {
                resIdNormal = DrawableIds.ic_file_html
            }

            8 -> {
                resIdNormal = DrawableIds.ic_file_image
            }

            9 -> {
                resIdNormal = DrawableIds.ic_file_cp
            }

            else -> {
                resIdNormal = DrawableIds.ic_file_other
            }
        }
        return resIdNormal
    }

    @DrawableRes
    fun iconResIdForExtension(extension: String?): Int {
        return iconResIdForType(FileUtils.getFileTypeByExtension(extension!!))
    }
}
