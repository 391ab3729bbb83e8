/*
 * One zoomable PhotoView page for a single image URL. A base64 PNG data URI is decoded and loaded
 * through Glide as a drawable, and any other string goes to the loadImage extension. A tap closes
 * the host activity with a fade, debounced by the top-level lastTime shared with BigPhotoFragment.
 */
package sx.common.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Base64
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView
import sx.base.BaseViewModel
import app.base.ext.lastTime
import sx.common.R
import sx.common.base.BaseFragment
import sx.common.ext.loadImage

//点击关闭
class PhotoFragment: BaseFragment<BaseViewModel>() {

    class CloseOnClickListener(
        private val interval: Long,
        private val fragment: PhotoFragment)  : View.OnClickListener {

        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            val elapsedTime = currentTime - lastTime
            // The same debounce as BigPhotoFragment applies: a lastTime of 0 or a gap of at least
            // interval (500 ms here) accepts the tap, and the tap becomes the new lastTime.
            if (lastTime == 0L || elapsedTime >= interval) {
                lastTime = currentTime
                fragment.activity?.finish()
                fragment.activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_fragment_photo

    override fun init(view: View) {
        arguments?.getString("url")?.let {
            // Only PNG data URIs are recognized here. "data:image/jpeg;base64,..." falls to the
            // else branch as a whole string.
            if(it.startsWith("data:image/png;base64,")) {
                // The prefix guarantees a comma, so index 1 is the base64 payload.
                val url = Base64.decode(it.split(",")[1], Base64.DEFAULT)
                Glide.with(this).asDrawable()
                    .placeholder(R.mipmap.icon_default)
                    .load(url)
                    .into(object: CustomTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                // The view is looked up when the resource arrives rather than
                                // captured earlier.
                                val imageView = requireView().findViewById<PhotoView>(R.id.image)
                                imageView.setImageDrawable(resource)
                            }
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })
            }
            else {
                val imageView = requireView().findViewById<PhotoView>(R.id.image)
                // Plain addresses are passed unchanged to loadImage.
                imageView.loadImage(it)
            }
        }

        val imageView = requireView().findViewById<PhotoView>(R.id.image)
        // The close listener is attached even when the url argument is absent.
        imageView.setOnClickListener(CloseOnClickListener(500, this))
    }

    companion object {

        /**
         * The url is kept in arguments so it is restored if the fragment is recreated.
         */
        fun newInstance(url: String) : PhotoFragment {
            val fragment = PhotoFragment()
            val args = Bundle()
            args.putString("url", url)
            fragment.arguments = args
            return fragment
        }

    }
}
