/*
 * Shows one image at its original resolution in a zoomable subsampling view. The url argument is
 * either a plain address or a base64 PNG data URI, and Glide decodes both to a bitmap. A tap
 * finishes the host activity with a fade, and the top-level lastTime debounces the taps.
 */
package sx.common.ui

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Base64
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import sx.base.BaseViewModel
import app.base.ext.lastTime
import sx.common.R
import sx.common.base.BaseFragment

class BigPhotoFragment: BaseFragment<BaseViewModel>() {

    /**
     * lastTime is the shared top-level variable from app.base.ext, which PhotoFragment's listener
     * also uses, so taps on both kinds of page share one debounce window.
     */
    class CloseOnClickListener(
        private val interval: Long,
        private val fragment: BigPhotoFragment)  : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            val elapsedTime = currentTime - lastTime
            // With an interval of 500, lastTime 1000 and a tap at 1300, the elapsed 300 is too
            // short and the tap is ignored. A tap at 1600 closes the activity. A lastTime of 0
            // means no tap has been accepted yet.
            if (lastTime == 0L || elapsedTime >= interval) {
                lastTime = currentTime
                fragment.activity?.finish()
                fragment.activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_fragment_big_photo

    override fun init(view: View) {
        val url = arguments?.getString("url")
        url?.let {
            // base64 图片先解码为字节数组再加载
            val source: Any = if(it.startsWith("data:image/png;base64,")) {
                // The prefix check guarantees a comma, so index 1 is the payload after it.
                Base64.decode(it.split(",")[1], Base64.DEFAULT)
            } else {
                it
            }
            // SIZE_ORIGINAL stops Glide from downscaling to the view, so zooming keeps full
            // detail. DiskCacheStrategy.ALL caches both the source data and the decoded result.
            Glide.with(this).asBitmap()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.icon_default)
                .load(source)
                .into(object: CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val imageView = requireView().findViewById<SubsamplingScaleImageView>(R.id.image)
                        // ImageSource.bitmap hands the whole decoded bitmap to the view rather
                        // than a file it could tile from.
                        imageView.setImage(ImageSource.bitmap(resource))
                    }
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }

        val imageView = requireView().findViewById<SubsamplingScaleImageView>(R.id.image)
        // The listener is attached even when no url argument exists, so an empty page can still be
        // closed.
        imageView.setOnClickListener(CloseOnClickListener(500, this))
    }

    companion object {

        /**
         * Keeping the url in arguments means it is restored when the system recreates the
         * fragment.
         */
        fun newInstance(url: String) : BigPhotoFragment {
            val fragment = BigPhotoFragment()
            val args = Bundle()
            args.putString("url", url)
            fragment.arguments = args
            return fragment
        }

    }
}
