/*
 * A settings row whose right icon toggles the "eye_protect" flag. The constructor copies the
 * stored value into the icon's selected state. Each click flips that state, saves it, turns the
 * hosting BaseEyeProtectActivity's eye mode on or off, and passes the new value to the callback
 * when one is set.
 */
package com.jalnelia.aclass.adapter.holder;

import android.view.View;

import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.activity.BaseEyeProtectActivity;
import com.jalnelia.aclass.fragment.BooleanCallback;
import com.jalnelia.upload.R;

public class EyeProtectViewHolder extends MineItemViewHolder {
    private BooleanCallback listener;
    public EyeProtectViewHolder(View itemView) {
        super(itemView);
        boolean hasOpen = YKApplication.getInstance().getBoolean("eye_protect", false);
        itemView.findViewById(R.id.right_icon).setSelected(hasOpen);
        setOnClick(R.id.right_icon, v -> {
            // The new state is the inverse of what the icon currently shows, so the view holds the
            // state until the preference is written below.
            boolean selected = !v.isSelected();
            v.setSelected(selected);
            YKApplication.getInstance().putBoolean("eye_protect", selected);
            // Rows hosted in any other kind of context only store the flag and notify the
            // callback.
            if (context instanceof BaseEyeProtectActivity) {
                if (selected) {
                    ((BaseEyeProtectActivity) context).openEye();
                } else {
                    ((BaseEyeProtectActivity) context).closeEye();
                }
            }
            if (listener != null) {
                listener.onResult(selected);
            }
        });
    }


}
