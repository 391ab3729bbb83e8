/*
 * Formats millisecond timestamps as 24-hour hours:minutes text and, as the data-binding adapter
 * for the imageUrl attribute, loads an image into an ImageView through Glide with a circle crop.
 */
package com.baijiayun.liveshow.ui

import android.annotation.SuppressLint
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.baijiayun.glide.Glide
import com.baijiayun.glide.load.resource.bitmap.CircleCrop
import com.baijiayun.glide.request.RequestOptions
import java.text.SimpleDateFormat
import java.util.Locale

class DatabindingUtils {
    @SuppressLint("ConstantLocale")
    companion object{
        /**
         * Built on first use, so the default locale is read only once and later locale changes are
         * not picked up.
         */
        private val simpleDataFormat by lazy {
            SimpleDateFormat("HH:mm", Locale.getDefault())
        }

        fun formatTime(time: Long): String{
            return simpleDataFormat.format(time)
        }

        @JvmStatic
        @BindingAdapter("imageUrl")
        fun loadImg(imageView: ImageView, imageUrl: String?){
            val requestOptions = RequestOptions.bitmapTransform(CircleCrop()).error(R.drawable.bjls_ic_baijiayun_logo)
            // A null URL starts no load, so the view keeps whatever it already shows.
            imageUrl?.let {
                Glide.with(imageView.context)
                        .load(imageUrl)
                        .apply(requestOptions)
                        .into(imageView)

            }
        }
    }
}
