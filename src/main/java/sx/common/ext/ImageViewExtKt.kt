/*
 * Loads an image into an ImageView with Glide. toGlideModel turns strings that start with "http"
 * into an MGlideUrl model and passes null, empty and other strings through unchanged. The size
 * override and the fallback drawables are set on the same request before into() starts the load.
 */
package sx.common.ext

import android.annotation.SuppressLint
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import sx.common.R
import sx.common.bean.MGlideUrl

/**
 * 通用图片加载
 * @param url 图片地址
 * @param width 宽度 px
 * @param height 高度 px
 * @param placeholder 占位图
 * @param error 错误图
 */
@SuppressLint("CheckResult")
fun ImageView.loadImage(url: String?,
                        width: Int = 0,
                        height: Int = 0,
                        @DrawableRes placeholder: Int? = null,
                        @DrawableRes error: Int? = null) {
    val request = Glide.with(this)
            .load(url.toGlideModel())

    if (width > 0 && height > 0) request.override(width, height)
    // For placeholder and error alike, null means the shared default icon, 0 means no drawable,
    // and any other id is used as given.
    when (placeholder) {
        null -> request.placeholder(R.mipmap.icon_default)
        0 -> {}
        else -> request.placeholder(placeholder)
    }

    when (error) {
        null -> request.error(R.mipmap.icon_default)
        0 -> {}
        else -> request.error(error)
    }

    request.into(this)
}

fun String?.toGlideModel(): Any? =
        when {
            isNullOrEmpty() -> this
            startsWith("http") -> MGlideUrl(this!!)
            else -> this
        }
