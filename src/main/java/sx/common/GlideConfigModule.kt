/*
 * Configures Glide app-wide: images fetched by GlideUrl go through an OkHttp client with its own
 * timeouts, and decoding defaults to RGB_565.
 */
package sx.common

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import java.io.InputStream
import java.util.concurrent.TimeUnit
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import okhttp3.OkHttpClient

@GlideModule
class GlideConfigModule : AppGlideModule(){
    private fun requestOptions(): RequestOptions {
        // PREFER_RGB_565 uses 2 bytes per pixel instead of 4 where the image has no alpha.
        return RequestOptions()
            .format(DecodeFormat.PREFER_RGB_565)
    }

    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry
    ) {
        // Allows 15 s to connect and 10 s per read or write; retryOnConnectionFailure lets OkHttp
        // retry a failed connection attempt.
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(client)
        )
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDefaultRequestOptions { requestOptions() }
    }


    /**
     * Returning false stops Glide scanning AndroidManifest for module declarations.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
