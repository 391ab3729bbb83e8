/*
 * Fills MaterialsFragment.courseNo from the "course_no" argument on ARouter injection, keeping the
 * current value when the key is absent; the fragment must have arguments, or the forced unwrap
 * throws.
 */
package sx.study.ui.course

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `MaterialsFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(
        SerializationService::class.java
    )
        val instance = target as MaterialsFragment
        instance.courseNo = instance.arguments!!.getString("course_no",
                instance.courseNo
            )
    }
}
