/*
 * Sets a RecommendFragment's courseNo from its "course_no" argument; Bundle.getString falls back
 * to the current value when the key is absent or null.
 */
package sx.study.ui.course

import com.alibaba.android.arouter.facade.template.ISyringe

public class `RecommendFragment$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: RecommendFragment = target as RecommendFragment
    val arguments = substitute.arguments ?: return
    substitute.courseNo = arguments.getString("course_no", substitute.courseNo)
  }
}
