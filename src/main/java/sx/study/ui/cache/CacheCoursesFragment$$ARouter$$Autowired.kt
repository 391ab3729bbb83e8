/*
 * Sets a CacheCoursesFragment's cacheType from its "cache_type" argument, the value
 * DownloadsTest's courses helper matches on; a missing bundle or entry leaves the field as it was.
 */
package sx.study.ui.cache

import com.alibaba.android.arouter.facade.template.ISyringe
import sx.common.CacheType

public class `CacheCoursesFragment$$ARouter$$Autowired` : ISyringe {
  public override fun inject(target: Any?) {
    val substitute: CacheCoursesFragment = target as CacheCoursesFragment
    val arguments = substitute.arguments ?: return
    substitute.cacheType = arguments.getSerializable("cache_type") as CacheType? ?: substitute.cacheType
  }
}
