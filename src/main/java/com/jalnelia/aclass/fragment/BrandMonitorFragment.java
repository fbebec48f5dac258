/*
 * Shows a monitoring screen whose title and image depend on the "brand" string in the fragment
 * arguments. initView wires the back button and, when that argument is present and non-empty,
 * calls bindBrand, which maps four brand keys to a name and a drawable and gives "TOUPIN" its own
 * title and icon.
 */
package com.jalnelia.aclass.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.luck.picture.lib.R;

@Route(path = "/pxx/BRAND_MONITOR")
public class BrandMonitorFragment extends BaseWebFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_brand_monitor;
    }

    private void onBackClick(View v) {
        activity4.finish();
    }

    private void bindBrand(TextView titleText, ImageView image, String brand) {
        String brandName = "";
        Integer imageRes = null;
        // Keys match case-sensitively; any other value leaves brandName empty and imageRes null.
        switch (brand) {
            case "huawei":
                brandName = getString(R.string.str_brand_huawei);
                imageRes = R.drawable.img_monitor_huawei;
                break;
            case "vivo":
                brandName = getString(R.string.str_brand_vivo);
                imageRes = R.drawable.img_monitor_vivo;
                break;
            case "oppo":
                brandName = getString(R.string.str_brand_oppo);
                imageRes = R.drawable.img_monitor_oppo;
                break;
            case "xiaomi":
                brandName = getString(R.string.str_brand_xiaomi);
                imageRes = R.drawable.img_monitor_xiaomi;
                break;
            default:
                break;
        }
        // Tested after the switch, which has no TOUPIN case, so this value gets a fixed title and
        // icon instead of the formatted text.
        if (brand.equals("TOUPIN")) {
            titleText.setText(R.string.str_touping);
            image.setImageResource(R.drawable.icn_touping);
        } else {
            // For an unknown brand the format receives an empty name, and the image view keeps
            // whatever drawable the layout gave it.
            titleText.setText(String.format(getString(R.string.str_monitor_device), brandName));
            if (imageRes != null) {
                image.setImageResource(imageRes);
            }
        }
    }

    @Override
    protected void initView(View view) {
        TextView titleText = view.findViewById(R.id.common_title);
        ImageView image = view.findViewById(R.id.iv_image);
        view.findViewById(R.id.common_back).setOnClickListener(this::onBackClick);
        Bundle args = getArguments();
        if (args != null) {
            String brand = args.getString("brand");
            if (!TextUtils.isEmpty(brand)) {
                bindBrand(titleText, image, brand);
            }
        }
    }
}
