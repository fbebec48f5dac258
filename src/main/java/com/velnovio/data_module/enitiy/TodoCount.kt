/*
 * Wraps a single count, which defaults to 0 when not given.
 */
package com.velnovio.data_module.enitiy

data class TodoCount(val count: Int = 0) : BaseEntity()
