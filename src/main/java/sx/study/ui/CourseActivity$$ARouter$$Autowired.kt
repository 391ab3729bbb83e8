/*
 * Fills a CourseActivity's course from the launching intent's "study_course" parcelable extra,
 * keeping the current value when the extra is missing.
 */
package sx.study.ui

import com.alibaba.android.arouter.facade.template.ISyringe

public class `CourseActivity$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: CourseActivity = target as CourseActivity
    substitute.course = substitute.intent.getParcelableExtra("study_course") ?: substitute.course
  }
}
