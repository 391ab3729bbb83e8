/*
 * Copies the launching intent's "course_no" string into a FileCacheActivity's courseNo, leaving
 * the field unchanged when the extra is absent.
 */
package sx.study.ui.cache

import com.alibaba.android.arouter.facade.template.ISyringe

public class `FileCacheActivity$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: FileCacheActivity = target as FileCacheActivity
    substitute.courseNo = substitute.intent.getStringExtra("course_no") ?: substitute.courseNo
  }
}
