/*
 * Fills SubclassActivity.classify from the intent's "classify" parcelable extra; without that
 * extra the field keeps its current value.
 */
package sx.home.ui.classify

import com.alibaba.android.arouter.facade.template.ISyringe

public class `SubclassActivity$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: SubclassActivity = target as SubclassActivity
    substitute.classify = substitute.intent.getParcelableExtra("classify") ?: substitute.classify
  }
}
