/*
 * Sets up the shared OkHttp client and Retrofit builder by overriding the two builder hooks of
 * BaseNetworkApi. configureClient adds a disk cache, persistent cookies, two interceptors,
 * timeouts, an HTTP/1.1-only protocol list and custom SSL settings. configureRetrofit adds Gson
 * parsing. The companion keeps one lazily created instance and a base URL that is read once from
 * AppCache.
 */
package sx.common.net

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import api.SslUtils
import com.google.gson.GsonBuilder
import interceptor.PrimaryInterceptor
import interceptor.SecondaryInterceptor
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Protocol
import network.BaseNetworkApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.base.ext.getCacheFile
import sx.common.base.BaseApp
import sx.common.util.AppCache
import java.util.Collections
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

class NetWorkApi : BaseNetworkApi() {

    override fun configureClient(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder.run {
        // The cache size works out to 1024 * 1024 * 200 = 209,715,200 bytes, stored in the folder
        // that getCacheFile returns for "net".
        cache(
            Cache(
                BaseApp.appContext.getCacheFile("net"),
                1024L * 1024L * 200L// 设置缓存 200M,可以自己调整
            )
        )
        // SetCookieCache holds cookies in memory, and SharedPrefsCookiePersistor writes them to
        // SharedPreferences, so cookies survive an app restart.
        cookieJar(
            PersistentCookieJar(
                SetCookieCache(),
                SharedPrefsCookiePersistor(BaseApp.appContext)
            )
        )
        // OkHttp runs application interceptors in the order they are added, so PrimaryInterceptor
        // sees each request before SecondaryInterceptor does.
        addInterceptor(PrimaryInterceptor())
        addInterceptor(SecondaryInterceptor())
        connectTimeout(10, TimeUnit.SECONDS)
        readTimeout(5, TimeUnit.SECONDS)
        writeTimeout(5, TimeUnit.SECONDS)
        // Only HTTP/1.1 is offered, so HTTP/2 is never negotiated with the server.
        protocols(
            Collections.singletonList(
                Protocol.HTTP_1_1
            )
        )
        hostnameVerifier { s: String?, sslSession: SSLSession? -> verifyHost(s, sslSession) }
        sslSocketFactory(
            SslUtils.initSSLSocketFactory(),
            SslUtils.initTrustManager()
        )
        this
    }

    override fun configureRetrofit(builder: Retrofit.Builder): Retrofit.Builder = builder.run {
        addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
        this
    }

    /**
     * Hands the check to the platform's default HTTPS hostname verifier.
     */
    private fun verifyHost(s: String?, sslSession: SSLSession?): Boolean {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession)
    }

    companion object {
        /**
         * SYNCHRONIZED makes concurrent first calls to getInstance create only one instance.
         */
        private val networkApi: Lazy<NetWorkApi> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NetWorkApi() }

        fun getInstance(): NetWorkApi {
            return networkApi.value
        }

        /**
         * The value is read on first use only, so a later change to AppCache.baseUrl is not seen,
         * and a null value becomes an empty string.
         */
        private val BASE_URL: Lazy<String> = lazy {
            AppCache.baseUrl.orEmpty()
        }

        fun getBaseUrl(): String {
            return BASE_URL.value
        }
    }

}
