/*
 * Feeds the panel's member rows through the multi-provider adapter: getViewType() maps each member
 * to TYPE_USER or TYPE_ADMIN, and the provider registered for that type binds the row.
 */
package com.jalnelia.aclass.view.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.jalnelia.aclass.view.holder.AdminUserInfoHolder;
import com.jalnelia.aclass.view.holder.UserInfoHolder;
import com.velnovio.data_module.enitiy.CourseMember;

import java.util.List;

/**
 * Online member list of the member panel: assistants (identity 12) use the admin row, everyone
 * else the student row. The list is the caller's, refilled in place.
 */
public class MemberListAdapter extends MultipleItemRvAdapter<CourseMember, BaseViewHolder> {
    public static final int TYPE_USER = 0;
    public static final int TYPE_ADMIN = 1;

    public MemberListAdapter(List<CourseMember> data) {
        super(data);
        // finishInitialize() is what runs registerItemProvider() and wires the providers in, so it
        // has to follow super(data).
        finishInitialize();
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new UserInfoHolder());
        mProviderDelegate.registerProvider(new AdminUserInfoHolder());
    }

    @Override
    protected int getViewType(CourseMember member) {
        // A null member falls back to TYPE_USER; identity 12 gives TYPE_ADMIN (1), and any other
        // value, such as 0, gives TYPE_USER (0).
        return member != null && member.getIdentity() == 12 ? TYPE_ADMIN : TYPE_USER;
    }
}
