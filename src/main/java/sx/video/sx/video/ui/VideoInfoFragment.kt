/*
 * Shows a video's title in a scrollable panel. The video arrives as a route argument, and ARouter
 * injects it into the video field.
 */
package sx.video.sx.video.ui

import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import sx.base.BaseViewModel
import app.base.ext.setupScrollView
import sx.common.base.BaseFragment
import sx.common.bean.video.Video
import sx.video.R

/**
 * 视频详细资料
 */
@Route(path = "/video/video_info")
class VideoInfoFragment : BaseFragment<BaseViewModel>() {

    override fun getLayoutId() = R.layout.video_fragment_video_info

    @JvmField
    @Autowired
    var video: Video? = null

    override fun init(view: View) {
        // Injection has to run before video is read below; otherwise video stays null and the
        // title is never set.
        ARouter.getInstance().inject(this)

        val scrollView = requireView().findViewById<ScrollView>(R.id.scroll_view)
        scrollView.setupScrollView()

        // With no video, the title keeps whatever text the layout defines.
        if (video != null) {
            requireView().findViewById<TextView>(R.id.tv_title).text = video?.fileName
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
