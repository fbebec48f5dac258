/*
 * An image view that maps each setImageResource id through the resource resolver's board lookup
 * before showing it; its setImageState override simply delegates to the superclass.
 */
package com.jalnelia.aclass.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.velnovio.proxy.ServiceLocator

class CustomBoardImageView : AppCompatImageView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun setImageResource(resId: Int) {
        val themeRes =  ServiceLocator.getResourceResolver().getBoardResId(context, resId)
        super.setImageResource(themeRes)
    }
    override fun setImageState(state: IntArray?, merge: Boolean) {
        super.setImageState(state, merge)
    }
}
