package com.base.whiteboard

import com.velnovio.data_module.config.PxxUiConfig

/**
 * Receives each classroom UI config PxxUiDataProvider publishes.
 */
fun interface ConfigDataListener {
    fun onConfigChanged(config: PxxUiConfig)
}
