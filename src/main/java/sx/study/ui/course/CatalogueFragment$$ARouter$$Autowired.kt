/*
 * Sets a CatalogueFragment's course from its "study_course" parcelable argument; a missing bundle
 * or entry leaves the field unchanged.
 */
package sx.study.ui.course

import com.alibaba.android.arouter.facade.template.ISyringe

public class `CatalogueFragment$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: CatalogueFragment = target as CatalogueFragment
    val arguments = substitute.arguments ?: return
    substitute.course = arguments.getParcelable("study_course") ?: substitute.course
  }
}
