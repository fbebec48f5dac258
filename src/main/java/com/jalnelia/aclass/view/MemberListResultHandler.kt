/*
 * Installs a success callback that refills the passed list in place with the members whose
 * isIdentity6 is set, refreshes the view's adapter, and shows online over total, such as 3/5 for
 * three online of five; a null result or null member list leaves the list empty.
 */
package com.jalnelia.aclass.view

import com.luck.picture.lib.R
import com.velnovio.data_module.ResultBuilder
import com.velnovio.data_module.enitiy.CourseMember
import com.velnovio.data_module.enitiy.CourseMemberList

class MemberListResultHandler(private val memberListView: CourseMemberListView, private val memberList: MutableList<CourseMember>) {
    fun onMemberListResult(observeState: ResultBuilder<CourseMemberList>) {
        observeState.onSuccess = { value ->
            memberList.clear()
            memberList.addAll(value?.memberList?.filter {
                it.isIdentity6 }
                ?: emptyList()
            )
            val count = memberList.count { it.isOnline }
            memberListView.adapter.notifyDataSetChanged()
            memberListView.binding.countView.text =
                memberListView.resources.getString(
                    R.string.course_member_stu_count, "$count/" + memberList.size)
        }
    }
}
