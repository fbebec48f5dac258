/*
 * Holds eleven public, final view references for a user or course card, each assigned once by the
 * protected constructor. Arguments are stored by position into fields with different names, for
 * example nameView into tvCourseTitle, dateView into tvBeginTime and topDividerView into
 * viewCourseLine. The class has no inflate factory, so a subclass must supply the views.
 */
package com.lanrivex.res.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.velnovio.base.view.CircleImageView;

public abstract class UserCardBinding extends ViewDataBinding {
    public final ConstraintLayout rootLayout;
    public final CircleImageView avatarImage;
    public final ImageView badgeImage;
    public final TextView tvCourseTitle;
    public final TextView tvBeginTime;
    public final TextView tvCourseDuration;
    public final TextView tvTeacher;
    public final TextView tvPlayback;
    public final TextView tvReport;
    public final View viewCourseLine;
    public final View bottomDividerView;
    /**
     * sourceId goes straight to ViewDataBinding. Because the fields are final, changing a
     * parameter's position changes which field the subclass's view ends up in.
     */
    protected UserCardBinding(Object bindingComponent, View root, int sourceId
            , ConstraintLayout rootLayout
            , CircleImageView avatarImage
            , ImageView badgeImage
            , TextView nameView
            , TextView dateView
            , TextView levelView
            , TextView followView
            , TextView replyView
            , TextView contentView
            , View topDividerView
            , View bottomDividerView
    ) {
        super(bindingComponent, root, sourceId);
        this.rootLayout = rootLayout;
        this.avatarImage = avatarImage;
        this.badgeImage = badgeImage;
        this.tvCourseTitle = nameView;
        this.tvBeginTime = dateView;
        this.tvCourseDuration = levelView;
        this.tvTeacher = followView;
        this.tvPlayback = replyView;
        this.tvReport = contentView;
        this.viewCourseLine = topDividerView;
        this.bottomDividerView = bottomDividerView;
    }

}
