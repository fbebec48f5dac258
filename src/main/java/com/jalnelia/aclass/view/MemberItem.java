/*
 * Ties a head stage slot's container and head view to the member currently shown in it. Only the
 * member can change, so setMember puts a different member into the same slot and view.
 */
package com.jalnelia.aclass.view;

import android.widget.FrameLayout;

import com.velnovio.data_module.enitiy.CourseMember;

/**
 * One slot of the head stage: the member shown, the slot's container in the stage bar and the
 * member's head view (video, name, badges) inside it.
 */
public class MemberItem {
    private CourseMember member;
    private final FrameLayout container;
    private final UserHeadView presenter;

    public MemberItem(CourseMember member, FrameLayout container, UserHeadView presenter) {
        this.member = member;
        this.container = container;
        this.presenter = presenter;
    }

    public CourseMember getMember() {
        return member;
    }

    public void setMember(CourseMember member) {
        this.member = member;
    }

    public FrameLayout getContainer() {
        return container;
    }

    public UserHeadView getPresenter() {
        return presenter;
    }
}
