/*
 * Copies the "course_no" intent extra into CourseDetailActivity.courseNo when the activity calls
 * ARouter inject.
 */
package sx.home.ui.course

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `CourseDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = `object` as CourseDetailActivity
        // When there are no extras or no such key, the current courseNo is kept.
        substitute.courseNo = substitute.intent.extras?.getString("course_no", substitute.courseNo)
                ?: substitute.courseNo
    }
}
