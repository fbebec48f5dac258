/*
 * A CardView whose setBackgroundResource passes the requested resource through the resource
 * resolver's board lookup and applies the returned id instead.
 */
package com.jalnelia.aclass.view

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import com.velnovio.proxy.ServiceLocator

class CustomBoardCardView : CardView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun setBackgroundResource(resid: Int) {
        val themeRes =  ServiceLocator.getResourceResolver().getBoardResId(context, resid)
        super.setBackgroundResource(themeRes)
    }
}
