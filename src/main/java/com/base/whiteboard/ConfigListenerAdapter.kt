package com.base.whiteboard

import com.velnovio.data_module.config.PxxUiConfig
import io.reactivex.functions.Consumer

/**
 * Adapts a ConfigDataListener to an Rx Consumer, passing each published config to onConfigChanged.
 */
internal class ConfigListenerAdapter(private val listener: ConfigDataListener) : Consumer<PxxUiConfig> {
    override fun accept(t: PxxUiConfig) {
        listener.onConfigChanged(t)
    }
}
