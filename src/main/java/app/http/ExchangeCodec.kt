/*
 * Declares what a caller does over one connection: write headers, stream a body through a Sink,
 * flush and finish the request, then read headers and open the body Source.
 */
package app.http

import java.io.IOException
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RealConnection
import okio.Sink
import okio.Source

/**
 * Writes HTTP requests and reads HTTP responses on a connection.
 */
interface ExchangeCodec {
    @Throws(IOException::class)
    fun writeRequestHeaders(request: Request)

    @Throws(IOException::class)
    fun createRequestBody(request: Request, contentLength: Long): Sink?

    @Throws(IOException::class)
    fun flushRequest()

    @Throws(IOException::class)
    fun finishRequest()

    /**
     * With expectContinue true, a null result tells the caller to send the request body, while a
     * builder is used as the final response.
     */
    @Throws(IOException::class)
    fun readResponseHeaders(expectContinue: Boolean): Response.Builder?

    @Throws(IOException::class)
    fun openResponseBody(response: Response): Source

    @Throws(IOException::class)
    fun reportedContentLength(response: Response): Long

    fun connection(): RealConnection

    fun cancel()
}
