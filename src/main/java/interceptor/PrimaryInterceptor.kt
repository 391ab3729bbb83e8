package interceptor

import okhttp3.Interceptor
import okhttp3.Response
import sx.common.util.AppCache

/**
 * Adds the logged-in user's token as the "token" header. A request that already carries its own
 * token header (the hwlive calls) keeps it.
 */
class PrimaryInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = AppCache.token
        if (token.isNullOrEmpty() || request.header("token") != null) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("token", token).build())
    }
}
