/*
 * Forwards each checked-state change of the button it is attached to, to the provider's setting
 * notification.
 */
package com.velnovio.eduui.whiteboard

import android.widget.CompoundButton
import com.base.whiteboard.PxxUiDataProvider

internal class SettingCheckListener(private val provider: PxxUiDataProvider) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        provider.notifySetting(buttonView)
    }
}
