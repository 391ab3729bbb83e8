package app.http

import app.internal.Util
import java.io.IOException
import java.net.ProtocolException
import okhttp3.Interceptor
import okhttp3.Response
import okio.Okio

/** Writes the request to the server and reads its response. */
class CallServerInterceptor(private val forWebSocket: Boolean) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Throws ClassCastException for any other chain type, and the exchange must already be
        // set.
        val realChain = chain as RealInterceptorChain
        val exchange = realChain.exchange
        val request = realChain.request
        val requestBody = request.body()
        val sentRequestMillis = System.currentTimeMillis()
        exchange!!.writeRequestHeaders(request)
        var invokeStartEvent = true
        var responseBuilder: Response.Builder? = null
        if (HttpMethod.permitsRequestBody(request.method()) && requestBody != null) {
            // If there's a "Expect: 100-continue" header on the request, wait for a "HTTP/1.1 100
            // Continue" response before transmitting the request body. If we don't get that, return
            // what we did get (such as a 4xx response) without ever transmitting the request body.
            if ("100-continue".equals(request.header("Expect"), ignoreCase = true)) {
                exchange.flushRequest()
                // A null builder here means the server sent 100 Continue. A non-null builder is
                // the early final response, so the body is never sent.
                responseBuilder = exchange.readResponseHeaders( /*expectContinue=*/true)
                exchange.responseHeadersStart()
                // The start event has already fired, so the later reads must not fire it again.
                invokeStartEvent = false
            }
            if (responseBuilder == null) {
                // The duplex sink is left open so the body can keep writing, which is why
                // finishRequest is skipped below.
                if (requestBody.isDuplex) {
                    // Prepare a duplex body so that the application can send a request body later.
                    exchange.flushRequest()
                    val bufferedRequestBody = Okio.buffer(
                        exchange.createRequestBody(request,  /*duplex*/true))
                    requestBody.writeTo(bufferedRequestBody)
                } else {
                    // Write the request body if the "Expect: 100-continue" expectation was met.
                    val bufferedRequestBody = Okio.buffer(
                        exchange.createRequestBody(request,  /*duplex*/false))
                    requestBody.writeTo(bufferedRequestBody)
                    // Closing the non-duplex sink marks the body as fully written.
                    bufferedRequestBody.close()
                }
            } else {
                // The server answered before any body was sent, so the exchange is told there is
                // none.
                exchange.noRequestBody()
                if (!exchange.connection().isMultiplexed) {
                    // If the "Expect: 100-continue" expectation wasn't met, prevent the HTTP/1 connection
                    // from being reused.
                    exchange.noNewExchangesOnConnection()
                }
            }
        } else {
            exchange.noRequestBody()
        }
        if (requestBody == null || !requestBody.isDuplex) {
            exchange.finishRequest()
        }
        if (responseBuilder == null) {
            // With expectContinue false, a null here surfaces as an exception.
            responseBuilder = exchange.readResponseHeaders( /*expectContinue=*/false)!!
            if (invokeStartEvent) {
                exchange.responseHeadersStart()
                invokeStartEvent = false
            }
        }
        var response = responseBuilder
            .request(request)
            .handshake(exchange.connection().handshake())
            .sentRequestAtMillis(sentRequestMillis)
            .receivedResponseAtMillis(System.currentTimeMillis())
            .build()
        var code = response.code()
        // Only one unsolicited 100 is skipped. A second 100 would be returned as the response.
        if (code == 100) {
            // server sent a 100-continue even though we did not request one.
            // try again to read the actual response
            responseBuilder = exchange.readResponseHeaders( /*expectContinue=*/false)!!
            if (invokeStartEvent) {
                exchange.responseHeadersStart()
            }
            // The builder is mutable, so these calls change it even though the return value is
            // dropped.
            responseBuilder.request(request)
                .handshake(exchange.connection().handshake())
                .sentRequestAtMillis(sentRequestMillis)
                .receivedResponseAtMillis(System.currentTimeMillis())
            response = responseBuilder.build()
            code = response.code()
        }
        exchange.responseHeadersEnd(response)
        // A 101 upgrade keeps the raw stream for the socket, so only an empty body is attached.
        response = if (forWebSocket && code == 101) {
            // Connection is upgrading, but we need to ensure interceptors see a non-null response
            // body.
            response.newBuilder()
                .body(Util.EMPTY_RESPONSE).build()
        } else {
            response.newBuilder()
                .body(exchange.openResponseBody(response))
                .build()
        }
        // "Connection: close" on either the request or the response stops reuse of this
        // connection.
        if (("close".equals(response.request().header("Connection"), ignoreCase = true)
                    ) || "close".equals(response.header("Connection"), ignoreCase = true)
        ) {
            exchange.noNewExchangesOnConnection()
        }
        // 204 and 205 must carry no body. An unknown length (-1) or a missing body passes.
        if ((code == 204 || code == 205) && (response.body()?.contentLength() ?: -1L) > 0L) {
            throw ProtocolException(
                "HTTP " + code + " had non-zero Content-Length: " + response.body()?.contentLength()
            )
        }
        return response
    }

}
