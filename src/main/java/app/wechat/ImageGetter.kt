/*
 * Supplies images for Html.fromHtml in a TextView. getDrawable returns an empty Holder at once and
 * loads the bitmap with Glide; when it arrives the bitmap is scaled, placed in the holder, and the
 * text is set again so the view lays out with the image.
 */
package app.wechat

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * 富文本图片加载：图片加载完成后按宽度（或不超过最大宽度）等比缩放，再刷新文本
 */
class ImageGetter(private val view: TextView) : Html.ImageGetter {
    /**
     * 0 means unset; a fixed width wins over maxWidth.
     */
    private var width = 0
    private var maxWidth = 0

    fun setWidth(width: Int) {
        this.width = width
    }

    fun setMaxWidth(maxWidth: Int) {
        this.maxWidth = maxWidth
    }

    /**
     * Html takes the returned drawable's bounds at once, so they stay empty until the load
     * completes.
     */
    override fun getDrawable(source: String?): Drawable {
        val holder = Holder()
        Glide.with(view).asBitmap().load(source).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // With width 0, maxWidth 600 and a 1200x800 bitmap, w is 600 and h is 400; a
                // maxWidth at or above the bitmap's width keeps the natural width.
                val w = if (width > 0) width else if (maxWidth in 1 until resource.width) maxWidth else resource.width
                // Multiplied before dividing, so integer division loses less.
                val h = resource.height * w / resource.width
                holder.drawable = BitmapDrawable(view.resources, resource).apply { setBounds(0, 0, w, h) }
                holder.setBounds(0, 0, w, h)
                // Setting the same text again makes the view lay out anew with the holder's new
                // bounds.
                view.text = view.text
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
        return holder
    }

    /** Stands in the text for the image until it has loaded. */
    private class Holder : Drawable() {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
