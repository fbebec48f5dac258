/*
 * Web-view fragment registered under an ARouter path; after base setup it applies immersive
 * styling to the page container only while the feature toggle is off.
 */
package com.jalnelia.aclass.fragment;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.common.web.ui.BaseWebViewFragment;
import com.luck.picture.lib.R;
import com.velnovio.base.utils.ImmersiveUtils;
import com.velnovio.proxy.ServiceLocator;

@Route(path = "/pxx/h5page")
public class H5PageFragment extends BaseWebViewFragment {


    @Override protected void initView(View rootView) {
        super.initView(rootView);
        if (!ServiceLocator.getFeatureToggle().isEnabled()) {
            ImmersiveUtils.INSTANCE.applyImmersive(rootView.findViewById(R.id.h5_container),getActivity());
        }
    }
}
