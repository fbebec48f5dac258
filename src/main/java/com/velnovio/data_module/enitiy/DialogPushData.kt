package com.velnovio.data_module.enitiy

/**
 * Event posted when the course setting dialog closes.
 */
class DialogPushData : BaseEntity()
