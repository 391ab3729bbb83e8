/*
 * A request outcome: success with data, or error with an AppException and tag.
 */
package sx.net.bean

sealed class ResultState<out T> {
    data class Success<out T>(val data: T) : ResultState<T>()
    data class Error(val error: AppException, var tag: Any? = null) : ResultState<Nothing>()
}
