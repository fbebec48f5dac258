package com.velnovio.data_module.enitiy

/**
 * Value markers for member state fields.
 */
object StateInfo {
    /**
     * Marks an Int holding a member's microphone state.
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
    annotation class MicStateType
}
