/*
 * Screen for switching the user's institution: initData requests the org list, and the list
 * observer builds one radio button per org, checking the one that matches the org stored in
 * UserLiveData. Confirm sends the checked button's id to updateInstitutions, and on success the
 * checked id and tag are written back into UserLiveData and posted as "org_id". The activity is
 * then finished and permission info refreshed. radioGroup and tvConfirm are lateinit and set in
 * initView, so the observers from onPostInit must not fire before initView has run.
 */
package com.jalnelia.aclass.fragment

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.DensityUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.R
import com.velnovio.data_module.enitiy.OrgData
import com.velnovio.data_module.global.UserLiveData
import com.velnovio.data_module.observeState
import com.jalnelia.aclass.view_model.MineViewModel

/**
 * 切换机构
 */
@Route(path = "/pxx/INSTITUTIONS")
class InstitutionsFragment : ActivityAwareFragment<MineViewModel, ViewDataBinding>() {
    private lateinit var radioGroup: RadioGroup
    private lateinit var tvConfirm: TextView
    /**
     * Starts as a placeholder and is overwritten from UserLiveData in populateOrgs and from the
     * checked button on success.
     */
    private var selectedOrg: OrgData.Org? = OrgData.Org(0, "")
    private lateinit var rootView2: View

    override fun getLayoutId(): Int {
        return R.layout.fragment_institutions
    }

    /**
     * Each read goes through ViewModelProvider(this), which returns the same instance for this
     * fragment, so requests and observers share one view model.
     */
    val mineViewModel: MineViewModel
        get() {
            val viewModel: MineViewModel = ViewModelProvider(this).get(MineViewModel::class.java)
            return viewModel
        }



    private fun populateOrgs(orgList: List<OrgData.Org>) {
        // Requires UserLiveData to already hold a user; the !! throws otherwise.
        selectedOrg?.orgId = UserLiveData.getInstance().value!!.orgId
        selectedOrg?.orgName = UserLiveData.getInstance().value!!.orgName
        for (org in orgList) {
            val radioButton = RadioButton(requireContext())
            // The org id doubles as the view id, so checkedRadioButtonId yields the org id
            // directly, e.g. an org with id 12 gives button id 12.
            radioButton.id = org.orgId
            // The tag keeps the name so the success handler can read it back from the checked
            // view.
            radioButton.tag = org.orgName
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPxFloat(55f)
            )
            radioButton.setPadding(0, 0, DensityUtils.dpToPxFloat(45f), 0)
            radioButton.layoutParams = layoutParams
            radioButton.setButtonDrawable(null)
            radioButton.background = ContextCompat.getDrawable(requireContext(), R.drawable.select_institutions)
            radioButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.select_institutions_color))
            radioButton.textSize = 15f
            radioButton.maxLines = 2
            radioButton.ellipsize = TextUtils.TruncateAt.END
            radioButton.gravity = Gravity.CENTER_VERTICAL
            val rbName: String = org.orgName
            radioButton.text = rbName
            // Pre-checks the user's current org.
            radioButton.isChecked = selectedOrg != null && selectedOrg!!.orgId == org.orgId
            radioGroup.addView(radioButton)
        }
    }


    override fun initData() {
        mineViewModel.getOrgList()
    }

    override fun initView(view: View) {
        rootView2 = view
        val tvTitle = view.findViewById<TextView>(R.id.common_title)!!
        view.findViewById<View>(R.id.common_back)!!.setOnClickListener { getActivity2()!!.finish() }
        tvConfirm = view.findViewById(R.id.tv_confirm)!!
        radioGroup = view.findViewById(R.id.rg_institutions)!!
        tvTitle.setText(R.string.str_switching_institutions)
        // checkedRadioButtonId is -1 when no button is checked.
        tvConfirm.setOnClickListener { mineViewModel.updateInstitutions(radioGroup.checkedRadioButtonId) }
    }

    override fun onPostInit() {
        super.onPostInit()
        mineViewModel.orgListResult.observeState(this) {
            onSuccess = {
                it?.let {
                    // An empty list hides the confirm button and leaves the group unpopulated.
                    if(it.orgList.isEmpty()) {
                        tvConfirm.visibility = View.GONE
                    }else {
                        tvConfirm.visibility = View.VISIBLE
                        populateOrgs(it.orgList)
                    }
                }

            }
            onFailedOrError = { code, message, err ->
                tvConfirm.visibility = View.GONE
                false
            }
        }
        mineViewModel.institutionsResult.observeState(this) {
            // The id and name are read from the group at the moment of success, not from the value
            // sent.
            onSuccess = {
                selectedOrg?.orgId =
                    radioGroup.checkedRadioButtonId
                selectedOrg?.orgName =
                    radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)!!.tag.toString()
                UserLiveData.getInstance().value!!.orgId = selectedOrg?.orgId!!
                UserLiveData.getInstance().value!!.orgName = selectedOrg?.orgName.toString()
                LiveEventBus.get<Int>("org_id").post(selectedOrg?.orgId!!)
                getActivity2()?.finish()
                UserLiveData.getInstance().updatePermissionInfo()
            }
        }
    }


}
