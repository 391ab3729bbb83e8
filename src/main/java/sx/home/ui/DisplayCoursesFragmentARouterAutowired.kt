/*
 * When ARouter injects the fragment, reads the "classify" Parcelable from its arguments into the
 * classify field.
 */
package sx.home.ui

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `DisplayCoursesFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val target = `object` as DisplayCoursesFragment
        // Throws if the fragment has no arguments bundle, and leaves classify null when the key is
        // missing.
        target.classify = target.arguments!!.getParcelable("classify")
    }
}
