/*
 * Sets FakeLiveActivity.playParams from the "play_params" parcelable extra, keeping its current
 * value when absent.
 */
package sx.live.ui

import com.alibaba.android.arouter.facade.template.ISyringe

public class `FakeLiveActivity$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: FakeLiveActivity = target as FakeLiveActivity
    substitute.playParams = substitute.intent.getParcelableExtra("play_params") ?: substitute.playParams
  }
}
