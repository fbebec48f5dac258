/*
 * Data holder pairing an integer command with string header entries.
 */
package com.base.common.web.entity

import com.velnovio.data_module.enitiy.BaseEntity

data class CmdObject(
    var cmd: Int,
    var header: Map<String, String>
) : BaseEntity()
