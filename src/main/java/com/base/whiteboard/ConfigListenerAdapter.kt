/*
 * Adapts a ConfigDataListener into an RxJava Consumer, so each emitted config reaches
 * onConfigChanged unchanged.
 */
package com.base.whiteboard

import com.velnovio.data_module.config.BaseConfig
import io.reactivex.functions.Consumer

internal class ConfigListenerAdapter(private val listener: ConfigDataListener) : Consumer<BaseConfig> {
    override fun accept(t: BaseConfig) {
        listener.onConfigChanged(t)
    }
}
