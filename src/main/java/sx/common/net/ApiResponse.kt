/*
 * Wraps a server reply of code, text and data, and counts it as a success only when code equals
 * 200.
 */
package sx.common.net

import sx.net.bean.BaseResponse

data class ApiResponse<T>(
    val code: Int,
    val text: String?,
    val data: T
) : BaseResponse<T> {
    override val isSuccess: Boolean get() = code == 200

    override val content: T get() = data

    override val errorCode: Int get() = code

    override val msg: String? get() = text

}
