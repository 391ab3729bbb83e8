/*
 * Describes a server reply: payload, status code defaulting to 200, message and success flag.
 */
package sx.net.bean

import androidx.annotation.Keep

@Keep
interface BaseResponse<out T> {
     val content: T
     val errorCode: Int get() = 200
     val msg: String?
     val isSuccess: Boolean
}
