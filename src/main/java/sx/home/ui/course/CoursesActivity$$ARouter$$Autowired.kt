/*
 * Sets CoursesActivity.requestBody from the "params" parcelable extra, keeping the current value
 * when the intent lacks it.
 */
package sx.home.ui.course

import com.alibaba.android.arouter.facade.template.ISyringe

public class `CoursesActivity$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: CoursesActivity = target as CoursesActivity
    substitute.requestBody = substitute.intent.getParcelableExtra("params") ?: substitute.requestBody
  }
}
