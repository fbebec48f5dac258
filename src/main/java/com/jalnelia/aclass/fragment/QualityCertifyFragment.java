package com.jalnelia.aclass.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.R;

/**
 * A static page that shows a certificate image and has a back button.
 */
@Route(path = "/pxx/QUALITY_CERTIFY")
public class QualityCertifyFragment extends BaseWebFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_certify;
    }

    private void onBackClick(View v) {
        activity4.finish();
    }

    @Override
    protected void initView(View view) {
        TextView title = view.findViewById(R.id.common_title);
        title.setText(R.string.str_quality_certificate);
        view.findViewById(R.id.common_back).setOnClickListener(this::onBackClick);
        ImageView image = view.findViewById(R.id.iv_certify);
        // The drawable id is boxed so Glide loads it as a resource id, tied to the host activity's
        // lifecycle.
        Glide.with(activity4).load(Integer.valueOf(R.drawable.img_certify)).into(image);
    }
}
