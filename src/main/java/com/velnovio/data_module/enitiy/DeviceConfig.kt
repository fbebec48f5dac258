/*
 * Wraps one configuration string, param, which is empty by default.
 */
package com.velnovio.data_module.enitiy

data class DeviceConfig(
    val param: String = "",
) : BaseEntity()
