/*
 * Wraps a payload with a status code, a message and an optional error. isSuccess holds only when
 * code is exactly 0, so a null code counts as failure.
 */
package com.velnovio.data_module.enitiy

open class ApiResponse<out T>(
    open val data: T? = null,
    open val code: Int? = null,
    open var msg: String? = null,
    open var error: Throwable? = null
) : BaseEntity() {
    val isSuccess: Boolean
        get() = code != null && code == 0

    override fun toString(): String {
        return "ApiResponse(data=$data, code=$code, msg=$msg, error=$error)"
    }
}
