/*
 * Fills SubclassFragment's classify and courseType from its arguments bundle; with no bundle
 * nothing changes, and a missing key leaves that field as it was.
 */
package sx.home.ui.classify

import com.alibaba.android.arouter.facade.template.ISyringe
import sx.common.CourseType

public class `SubclassFragment$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: SubclassFragment = target as SubclassFragment
    val arguments = substitute.arguments ?: return
    substitute.classify = arguments.getParcelable("classify") ?: substitute.classify
    substitute.courseType = arguments.getSerializable("course_type") as CourseType? ?: substitute.courseType
  }
}
