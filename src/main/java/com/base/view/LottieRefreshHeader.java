/*
 * Refresh header for SmartRefreshLayout that plays a looping Lottie animation from assets during a
 * refresh. The context constructor inflates the refreshHeader layout and hands it to the wrapper;
 * onStartAnimator starts playback and onFinish pauses it before delegating.
 */
package com.base.view;

import android.content.Context;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.base.common.BaseLayouts;
import com.base.common.ViewIds;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.impl.RefreshHeaderWrapper;

public class LottieRefreshHeader extends RefreshHeaderWrapper {
    LottieAnimationView animationView;

    public LottieRefreshHeader(Context context) {
        this(View.inflate(context, BaseLayouts.refreshHeader,null));
    }

    public LottieRefreshHeader(View contentView) {
        super(contentView);
        // mWrappedView is set by the super constructor, so the lookup must follow it; the layout
        // must hold refreshAnimation as a LottieAnimationView or the cast fails.
        animationView = (LottieAnimationView) mWrappedView.findViewById(ViewIds.refreshAnimation);
        animationView.setAnimation("Animation/refresh_header.json");
        animationView.loop(true);
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        super.onStartAnimator(refreshLayout, height, maxDragHeight);

        animationView.playAnimation();
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {

        // Pausing happens before super.onFinish, so playback is already stopped when the wrapper's
        // result is returned.
        animationView.pauseAnimation();
        return super.onFinish(refreshLayout, success);
    }

}
