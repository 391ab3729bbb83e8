package network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.ConcurrentHashMap

/**
 * Builds one OkHttpClient and one Retrofit per base URL through the two hooks, and caches each
 * service per class and base URL.
 */
abstract class BaseNetworkApi {

    private val services = ConcurrentHashMap<String, Any>()

    private val client: OkHttpClient by lazy { configureClient(OkHttpClient.Builder()).build() }

    protected abstract fun configureClient(builder: OkHttpClient.Builder): OkHttpClient.Builder

    protected abstract fun configureRetrofit(builder: Retrofit.Builder): Retrofit.Builder

    @Suppress("UNCHECKED_CAST")
    fun <T> getApi(service: Class<T>, baseUrl: String): T =
        services.getOrPut(service.name + "@" + baseUrl) {
            configureRetrofit(Retrofit.Builder().baseUrl(baseUrl).client(client))
                .build()
                .create(service)
        } as T
}
