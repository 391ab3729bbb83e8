/*
 * Copies the launching intent's "course_no" string into a VideoCacheActivity's courseNo, leaving
 * the field unchanged when the extra is absent.
 */
package sx.study.ui.cache

import com.alibaba.android.arouter.facade.template.ISyringe

public class `VideoCacheActivity$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: VideoCacheActivity = target as VideoCacheActivity
    substitute.courseNo = substitute.intent.getStringExtra("course_no") ?: substitute.courseNo
  }
}
