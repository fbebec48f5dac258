/*
 * Sends each root cause of a Glide GlideException to the logger from ServiceLocator as its own
 * warning, numbered from 1, such as "Root cause (1 of 2) ...".
 */
package com.base.utils

import com.bumptech.glide.load.engine.GlideException
import com.velnovio.proxy.ServiceLocator

/**
 * 逐条记录 GlideException 的根本原因。
 */
fun GlideException.logRootCausesToZone() {
    val rootCauses = this.rootCauses
    val numRootCauses = rootCauses.size
    for (i in 0 until numRootCauses) {
        ServiceLocator.getLogger().logWarning("glide_execption", "Root cause (${i + 1} of $numRootCauses) ${rootCauses[i]}")
    }
}
