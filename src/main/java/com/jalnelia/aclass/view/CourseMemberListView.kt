/*
 * Shows the current course's members in a list, with the course code and, in group mode, a member
 * count. refresh() clears the adapter and asks the shared CourseSessionViewModel for the member
 * list. The observer on courseMemberListLiveData appends each result. In group mode it also
 * appends one summary row per group and counts members. Tapping the course code copies the course
 * id to the clipboard. The context is cast to both ViewModelStoreOwner and LifecycleOwner, so the
 * host must implement both.
 */
package com.jalnelia.aclass.view

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.getCourseSession
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.luck.picture.lib.R
import com.velnovio.data_module.enitiy.CourseMember
import com.velnovio.data_module.parseData
import com.velnovio.data_module.repository.CourseSessionRepository
import com.velnovio.framework.ktx.setOnSingleClickListener
import com.velnovio.framework.ktx.toast
import com.lanrivex.res.databinding.ViewCourseMemberListLayoutBinding
import com.jalnelia.aclass.view.holder.CourseMemberItemProvider
import com.jalnelia.aclass.view_model.CourseSessionViewModel

/**
 * 查看课程成员
 */
class CourseMemberListView(context: Context) : FrameLayout(context) {
    var binding: ViewCourseMemberListLayoutBinding
    private val repository = CourseSessionRepository()

    var viewModel: CourseSessionViewModel

    var adapter: MultipleItemRvAdapter<CourseMember, BaseViewHolder>

    init {
        binding = ViewCourseMemberListLayoutBinding.inflate(LayoutInflater.from(context), this, true)
        // Read once at construction: the grouping below and the label visibility keep this value
        // even if the session's mode changes later.
        val isGroupMode = getCourseSession().isGroupMode()
        // Scoped to the host context, so other code that resolves CourseSessionViewModel from the
        // same owner gets this same instance.
        viewModel = ViewModelProvider(context as ViewModelStoreOwner).get(CourseSessionViewModel::class.java)
        binding.courseMemberRefresh.setOnSingleClickListener {
            refresh()
        }
        var courseMemberList: MutableList<CourseMember> = mutableListOf()
        adapter = CourseMemberAdapter(courseMemberList)
        binding.listView.layoutManager = LinearLayoutManager(context)
        binding.listView.adapter = adapter
        // The adapter holds courseMemberList as its data: each successful load appends to it once,
        // and refresh() clears it.
        viewModel.courseMemberListLiveData.observe(context as LifecycleOwner) { response -> response.parseData {
            onSuccess = { data ->
                val value = data?.memberList ?: emptyList()
                if (value.isNotEmpty()) {
                    // Individual members go in first and the group summary rows built below are
                    // appended after them. For members A (group X, identity 1), B (group X,
                    // identity 2) and C (group Y, identity 2), the list becomes A, B, C, a row for
                    // X and a row for Y.
                    adapter.addData(value)
                    var count = 0
                    if (isGroupMode) {
                        // Tracks group names that already have a summary row. The first member
                        // seen for a group is copied, so renaming the copy to the leader label
                        // leaves that member's own row untouched.
                        val listGroupName = mutableMapOf<String, Boolean>()

                        val groupMembers = mutableListOf<CourseMember>()
                        value.forEach {
                            if (it.hasGroupName) {
                                if (!listGroupName.containsKey(it.groupName)) {
                                    val groupMember = it.copy()
                                    val isIdentity = (it.identity and 2) == 2
                                    if (isIdentity) {
                                        groupMember.nickName = context.getString(R.string.group_leader)
                                    }
                                    groupMembers.add(groupMember)
                                    listGroupName[it.groupName] = true
                                } else {
                                    // A later member with bit 2, of a group whose summary row
                                    // lacks bit 2, overwrites that row's whole identity and
                                    // nickName; after that the row is skipped for the group.
                                    val item = groupMembers.firstOrNull { groupMember ->
                                        groupMember.groupName == it.groupName
                                    }
                                    item?.let { itemGroup ->
                                        val isIdentity = (itemGroup.identity and 2) != 2 && (it.identity and 2) == 2
                                        if (isIdentity) {
                                            itemGroup.identity = it.identity
                                            itemGroup.nickName = context.getString(R.string.group_leader)

                                            val index = groupMembers.indexOf(itemGroup)
                                            if (index != -1) {
                                                groupMembers[index] = itemGroup
                                            }
                                        }
                                    }
                                }
                            }
                            // Every member in the batch is counted unless its identity has the 4
                            // or 8 bit set; identities 1, 4 and 9 give a count of 1.
                            if (((it.identity and 4) == 4) || (it.identity and 8) == 8) {
                            } else {
                                count++
                            }
                        }
                        adapter.addData(groupMembers)
                    }
                    // Replaces the label with this batch's count. Outside group mode the count
                    // stays 0, but the label is hidden.
                    binding.userGroup.text = "($count)"
                    adapter.notifyDataSetChanged()
                }
            }

            onFailed = { _, _ ->
            }
        } }
        // Copies the session's course id, not the label text. With an empty id nothing is copied
        // and no toast shows.
        binding.courseCode.setOnClickListener {
            val courseCode = getCourseSession().courseId()
            if (TextUtils.isEmpty(courseCode)) {
                return@setOnClickListener
            }
            val appContext = context.applicationContext as Application
            val clipboard = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("simple text", courseCode)
            clipboard.setPrimaryClip(clipData)
            toast(context, context.getString(R.string.code_copy_success))
        }

        if (isGroupMode) {
            binding.userGroup.visibility = View.VISIBLE
        } else {
            binding.userGroup.visibility = View.GONE
        }

        // Feedback for voice notices started from the row provider's call button, which requests
        // them on the same view model class. Failures toast the error message, or an empty string
        // when there is none.
        viewModel.voiceNoticeLiveData.observe(context as LifecycleOwner) { response -> response.parseData {
            VoiceNoticeResultHandler(this@CourseMemberListView).onVoiceNoticeResult(this)
            onFailed = { _, errorMessage ->
                this@CourseMemberListView.toast(context, errorMessage ?: "")
            }
        } }
    }

    /**
     * Clears the existing rows before requesting, so the appended result does not sit beside stale
     * members. The label and the request both use the session's current course id.
     */
    fun refresh() {
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        binding.courseCode.text = resources.getString(R.string.course_member_course_code, getCourseSession().courseId())
        val courseId = getCourseSession().courseId()
        viewModel.getCourseMemberList(courseId)
    }


    /**
     * Multi-type adapter with a single type: getViewType maps every item to 0, which matches
     * CourseMemberItemProvider.viewType(). finishInitialize() is called once in init so the
     * provider from registerItemProvider is set up before binding.
     */
    class CourseMemberAdapter(data: MutableList<CourseMember>?) :
        MultipleItemRvAdapter<CourseMember, BaseViewHolder>(data) {
        init {
            finishInitialize()
        }

        override fun getViewType(t: CourseMember?): Int {
            return 0
        }

        override fun registerItemProvider() {
            mProviderDelegate.registerProvider(CourseMemberItemProvider())
        }
    }
}
