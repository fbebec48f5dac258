/*
 * Forwards each checked-state change of the button it is attached to, to the provider's hand-up
 * notification.
 */
package com.velnovio.eduui.whiteboard

import android.widget.CompoundButton
import com.base.whiteboard.PxxUiDataProvider

internal class HandUpCheckListener(private val provider: PxxUiDataProvider) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        provider.notifyHandUp(buttonView)
    }
}
