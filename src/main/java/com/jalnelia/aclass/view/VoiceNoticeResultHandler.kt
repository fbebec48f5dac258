/*
 * Installs a success callback on the voice notice request that shows a toast confirming the notice
 * was sent.
 */
package com.jalnelia.aclass.view

import com.luck.picture.lib.R
import com.velnovio.data_module.ResultBuilder
import com.velnovio.framework.ktx.toast
import com.velnovio.model.BaseResponse

class VoiceNoticeResultHandler(private val listView: CourseMemberListView) {
    fun onVoiceNoticeResult(observeState: ResultBuilder<BaseResponse>) {
        observeState.onSuccess = {
            observeState.toast(
                listView.context,
                listView.context.getString(R.string.has_send_voice_notice)
            )
        }

    }
}
