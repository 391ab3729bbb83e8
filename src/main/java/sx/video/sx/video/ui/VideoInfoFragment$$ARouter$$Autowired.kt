/*
 * Sets a VideoInfoFragment's video from its "video" parcelable argument; a missing arguments
 * bundle or entry leaves the field unchanged.
 */
package sx.video.sx.video.ui

import com.alibaba.android.arouter.facade.template.ISyringe

public class `VideoInfoFragment$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: VideoInfoFragment = target as VideoInfoFragment
    val arguments = substitute.arguments ?: return
    substitute.video = arguments.getParcelable("video") ?: substitute.video
  }
}
