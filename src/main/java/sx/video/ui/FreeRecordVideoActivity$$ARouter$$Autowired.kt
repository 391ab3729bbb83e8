/*
 * Fills a FreeRecordVideoActivity's playParams from the launching intent's "play_params"
 * parcelable extra, keeping the current value when it is missing.
 */
package sx.video.ui

import com.alibaba.android.arouter.facade.template.ISyringe

public class `FreeRecordVideoActivity$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: FreeRecordVideoActivity = target as FreeRecordVideoActivity
    substitute.playParams = substitute.intent.getParcelableExtra("play_params") ?: substitute.playParams
  }
}
