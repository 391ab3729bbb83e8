/*
 * Full-screen pager for an array of image URLs passed in by start. Each page becomes a
 * BigPhotoFragment or a PhotoFragment, depending on the big_photo flag and the URL. initWindow
 * makes the status bar transparent with light mode and hides the navigation bar in immersive mode.
 */
package sx.common.ui

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.wechat.StatusBarHelper
import sx.base.BaseViewModel
import app.base.ext.getActivity
import app.base.ext.setupPager
import sx.common.R
import sx.common.base.BaseActivity

class PhotoActivity: BaseActivity<BaseViewModel>() {

    companion object {

        /**
         * The array is stored as a string-array extra and read back by getStringArrayExtra. The
         * fade is applied only when getActivity finds an activity behind the context.
         */
        fun start(context: Context, urls: Array<String>, bigPhoto: Boolean) {
            val i = Intent(context,  PhotoActivity::class.java)
            i.putExtra("urls", urls)
            i.putExtra("big_photo", bigPhoto)
            context.startActivity(i)
            context.getActivity()?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_activity_photo



    override fun init() {
        // A missing extra or a null intent means normal photo pages.
        val bigPhoto = intent?.getBooleanExtra("big_photo", false) ?: false
        // Without a urls extra no adapter is set and the pager stays empty.
        intent?.getStringArrayExtra("urls")?.let {
            val adapter = object: FragmentStateAdapter(supportFragmentManager, lifecycle) {
                override fun getItemCount(): Int {
                    return it.size
                }
                override fun createFragment(position: Int): Fragment {
                    val url = it[position]
                    return if(bigPhoto) {
                        // With bigPhoto set, "a.png" opens a BigPhotoFragment, while any URL that
                        // contains "gif" anywhere, such as "b.gif?x=1", opens a PhotoFragment. The
                        // bitmap path would show only one frame of an animation.
                        if(!url.contains("gif")) {
                            BigPhotoFragment.newInstance(url)
                        }
                        else {
                            PhotoFragment.newInstance(url)
                        }
                    } else {
                        PhotoFragment.newInstance(url)
                    }
                }
            }
            val viewPager = findViewById<ViewPager2>(R.id.view_pager)
            viewPager.setupPager(adapter, 2)
        }
    }

    override fun initWindow() {
        StatusBarHelper.setTransparent(this)
        StatusBarHelper.setLightMode(this)
        window.attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
        // Reassigning the attributes pushes the changed flags back to the window. Editing the
        // returned object alone does not apply them.
        window.attributes = window.attributes
    }

}
