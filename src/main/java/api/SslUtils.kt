/*
 * Builds the TLS pieces an HTTP client needs from the platform's default trust store.
 * initTrustManager takes the first X509 trust manager the default factory yields, and
 * initSSLSocketFactory wraps a fresh one of those in a TLS context, so each call makes new
 * objects.
 */
package api

import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * The platform's default trust store, as the SSLSocketFactory + X509TrustManager pair OkHttp takes.
 */
object SslUtils {

    @JvmStatic
    fun initTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the system's default trusted certificates.
        factory.init(null as KeyStore?)
        // first() throws NoSuchElementException if the factory yields no X509TrustManager.
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    @JvmStatic
    fun initSSLSocketFactory(): SSLSocketFactory {
        val context = SSLContext.getInstance("TLS")
        // Null key managers mean no client certificate is offered; a null SecureRandom takes the
        // default.
        context.init(null, arrayOf(initTrustManager()), null)
        return context.socketFactory
    }
}
