package sx.common.net

import sx.net.bean.BaseResponse

data class ApiResponse<T>(
    val code: Int,
    val text: String?,
    val data: T
) : BaseResponse<T> {
    /**
     * Only code 200 counts as success; any other value, including other 2xx codes, is an error.
     */
    override fun isSuccess(): Boolean = code == 200

    override fun getContent(): T {
        return data
    }

    override fun getErrorCode(): Int {
        return code
    }

    override fun getMsg(): String? {
        return text
    }

}
