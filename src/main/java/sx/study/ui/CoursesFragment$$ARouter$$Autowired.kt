/*
 * Fills a CoursesFragment's courseType from its "course_type" serializable argument; with no
 * arguments bundle, or no such entry, the field keeps its value.
 */
package sx.study.ui

import com.alibaba.android.arouter.facade.template.ISyringe
import sx.common.CourseType

public class `CoursesFragment$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: CoursesFragment = target as CoursesFragment
    val arguments = substitute.arguments ?: return
    substitute.courseType = arguments.getSerializable("course_type") as CourseType? ?: substitute.courseType
  }
}
