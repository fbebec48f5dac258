package com.base.view;

import android.content.Context;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.base.common.BaseLayouts;
import com.base.common.ViewIds;
import com.scwang.smartrefresh.layout.api.i;
import com.scwang.smartrefresh.layout.impl.c;

/**
 * Pull-to-refresh header that plays a looping Lottie animation while refreshing.
 */
public class LottieRefreshHeader extends c {
    LottieAnimationView animationView;

    public LottieRefreshHeader(Context context) {
        this(View.inflate(context, BaseLayouts.refreshHeader,null));
    }

    public LottieRefreshHeader(View contentView) {
        super(contentView);
        animationView = (LottieAnimationView) f_3.findViewById(ViewIds.refreshAnimation);
        // The asset path is relative to the assets folder and must exist, or loading fails.
        animationView.setAnimation("Animation/refresh_header.json");
        animationView.r(true);
    }

    @Override
    public void c(i refreshLayout, int height, int maxDragHeight) {
        super.c(refreshLayout, height, maxDragHeight);

        // Starts the animation as the refresh begins; the finish callback below stops it before
        // the parent computes its return value.
        animationView.t();
    }

    @Override
    public int n(i refreshLayout, boolean success) {

        animationView.s();
        return super.n(refreshLayout, success);
    }

}
