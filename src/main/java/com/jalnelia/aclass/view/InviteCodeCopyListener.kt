/*
 * A click listener that copies the current course session's invite code to the system clipboard
 * and then shows a centered toast, using the owning CourseMemberListView for its context and
 * string resources.
 */
package com.jalnelia.aclass.view

import android.content.ClipboardManager
import android.content.Context
import android.view.Gravity
import android.view.View
import com.base.getCourseSession
import com.jalnelia.aclass.utils.ToastUtils
import com.luck.picture.lib.R

internal class InviteCodeCopyListener(private val owner: CourseMemberListView) : View.OnClickListener {
    override fun onClick(v: View) {
        val cm = owner.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.text =getCourseSession().inviteCode
        ToastUtils.showToastTextWithOffset(
                owner.context,
                owner.resources.getString(R.string.str_invite_code_copy_success),Gravity.CENTER,0
        )
    }
}
