/*
 * On click, asks the fragment's view model for the URL config of the fragment's paperType, then
 * dismisses the dialog.
 */
package com.velnovio.cloud.fragment

import android.view.View

internal class ClearAndDismissClickListener(
        private val dialog: AddFileOptionsDialog,
        private val fragment: CloudCourseSelectFileNewFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val paperType = fragment.paperType
        fragment.viewModel?.getUrlConfig(arrayOf(paperType))
        dialog.dismiss()
    }
}
