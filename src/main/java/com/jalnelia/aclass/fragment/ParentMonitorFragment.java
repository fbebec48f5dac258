/*
 * Lists phone brands as tappable rows and opens the brand monitor screen for the tapped brand.
 * initView picks a two-brand or four-brand list from the app config, and addBrandItems inflates
 * one row per string id. Each row's tag holds its string id, so onClick can map it to a brand key
 * in the Bundle it passes to /pxx/BRAND_MONITOR.
 */
package com.jalnelia.aclass.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.common.extensions.ArouterExtensions;
import com.luck.picture.lib.R;
import com.velnovio.proxy.ServiceLocator;
import com.jalnelia.aclass.adapter.holder.BaseViewHolder;

@Route(path = "/pxx/PARENT_MONITOR")
public class ParentMonitorFragment extends BaseWebFragment implements View.OnClickListener {
    int[] brandIds;

    /**
     * The tag set on each row is its string resource id, which onClick switches on. A divider
     * follows every row except the last.
     */
    private void addBrandItems() {
        for (int tit = 0; tit < brandIds.length; tit++) {
            String brandName = getString(brandIds[tit]);
            View view = View.inflate(getContext(), R.layout.layout_monitor, null);
            BaseViewHolder viewHolder = new BaseViewHolder(view);
            brandContainer.addView(viewHolder.getItemView());

            viewHolder.setText2(R.id.item_name, brandName);
            viewHolder.getItemView().setTag(brandIds[tit]);
            viewHolder.getItemView().setOnClickListener(this);

            if (tit < brandIds.length - 1) {
                View lineView = getLayoutInflater().inflate(R.layout.item_div_line, brandContainer, false);
                brandContainer.addView(lineView);
            }
        }
    }

    private void onBackClick(View view) {
        activity4.finish();
    }

    LinearLayout brandContainer;

    @Override
    protected void initView(View view) {
        if (ServiceLocator.getAppConfig().isReducedBrandList()) {
            brandIds = new int[]{R.string.str_brand_huawei, R.string.str_brand_xiaomi};
        } else {
            brandIds = new int[]{R.string.str_brand_huawei, R.string.str_brand_xiaomi, R.string.str_brand_vivo, R.string.str_brand_oppo};
        }
        ((TextView) view.findViewById(R.id.common_title)).setText(R.string.str_parents_monitor);

        view.findViewById(R.id.common_back).setOnClickListener(this::onBackClick);
        brandContainer = (LinearLayout) view.findViewById(R.id.brand_container);
        addBrandItems();
    }

    @Override
    public void onClick(View v) {
        // The tag holds the string id set by addBrandItems. An id outside the four cases leaves
        // the bundle without a brand key, and navigation still happens.
        int id = (int) v.getTag();
        Bundle bundle = new Bundle();

        switch (id) {
            case R.string.str_brand_huawei:
                bundle.putString("brand", "huawei");
                break;
            case R.string.str_brand_xiaomi:
                bundle.putString("brand", "xiaomi");
                break;
            case R.string.str_brand_vivo:
                bundle.putString("brand", "vivo");
                break;
            case R.string.str_brand_oppo:
                bundle.putString("brand", "oppo");
                break;
        }

        ArouterExtensions.navigate(ARouter.getInstance(), activity4, "/pxx/BRAND_MONITOR", bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_parent_monitor;
    }

}
