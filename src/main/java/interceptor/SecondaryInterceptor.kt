package interceptor

import app.base.ext.logWithTag
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request and its response code (the logger writes only in debug mode).
 */
class SecondaryInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        "${request.method()} ${request.url()}".logWithTag("Http")
        val response = chain.proceed(request)
        "${response.code()} ${request.url()}".logWithTag("Http")
        return response
    }
}
