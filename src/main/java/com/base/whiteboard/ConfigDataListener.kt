/*
 * A fun interface, so Kotlin callers can register a lambda that takes the BaseConfig.
 */
package com.base.whiteboard

import com.velnovio.data_module.config.BaseConfig

/**
 * Receives each classroom UI config PxxUiDataProvider publishes.
 */
fun interface ConfigDataListener {
    fun onConfigChanged(config: BaseConfig)
}
