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
import k2.a_2
import okhttp3.OkHttpClient

@GlideModule
class GlideConfigModule : a_2(){
    /**
     * PREFER_RGB_565 prefers 2 bytes per pixel over 4 and drops alpha.
     */
    private fun requestOptions(): m2.c_2 {
        return m2.c_2()
            .i(DecodeFormat.PREFER_RGB_565)
    }

    override fun a(
        context: Context,
        glide: Glide,
        registry: Registry
    ) {
        val client = OkHttpClient.Builder()
            .e(15, TimeUnit.SECONDS)
            .T(10, TimeUnit.SECONDS)
            .W(10, TimeUnit.SECONDS)
            .U(true)
            .c()
        // Registers OkHttpUrlLoader.Factory with the client built above, with InputStream as the
        // data class.
        registry.r(
            a2.b_2::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(client)
        )
    }

    override fun b(context: Context, builder: GlideBuilder) {
        builder.b{ requestOptions() }
    }


    override fun c(): Boolean {
        return false
    }
}
