/*
 * Fills a RecordVideoActivity's playParams from the launching intent's "play_params" parcelable
 * extra, keeping the current value when it is missing.
 */
package sx.video.ui

import com.alibaba.android.arouter.facade.template.ISyringe

public class `RecordVideoActivity$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: RecordVideoActivity = target as RecordVideoActivity
    substitute.playParams = substitute.intent.getParcelableExtra("play_params") ?: substitute.playParams
  }
}
