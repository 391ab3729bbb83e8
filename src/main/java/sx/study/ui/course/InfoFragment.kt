/*
 * Shows a course's rich-text description in a list, for the course number passed in the fragment
 * arguments. init injects courseNo and wires the adapter. onReady asks CourseViewModel for the
 * info. The observer in onViewReady turns the result into at most one rich-text row plus a
 * content, empty or error state. onRetry simply repeats onReady.
 */
package sx.study.ui.course

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import app.base.ext.setupRecyclerView
import sx.common.adapter.RichTextItemViewBinder
import sx.common.base.BaseListFragment
import sx.net.bean.parseState
import sx.study.R
import sx.study.vm.CourseViewModel
import com.alibaba.android.arouter.launcher.ARouter

@SuppressLint("NotifyDataSetChanged")
@Route(path = "/study/courses_info")
class InfoFragment : BaseListFragment<CourseViewModel>() {

    @Autowired(name = "course_no")
    @JvmField
    var courseNo: String? = null

    override fun getLayoutId(): Int {
        return R.layout.study_fragment_course_info_layout
    }

    override fun onReady() {
        val courseNo = courseNo ?: return
        if (courseNo.isEmpty()) {
            return
        }
        showLoading()
        viewModel.requestCourseInfo(courseNo)
    }

    override fun onRetry() {
        onReady()
    }

    override fun getLoadingTarget(): View {
        return requireView().findViewById(R.id.recycler_view)
    }

    override fun init(view: View) {
        // Injection runs first so courseNo is filled from the arguments before the null and empty
        // checks below; with no course number the binder and RecyclerView are never set up.
        ARouter.getInstance().inject(this)
        super.init(view)
        val courseNo = courseNo ?: return
        if (courseNo.isEmpty()) {
            return
        }
        adapter.register(RichTextItemViewBinder.RichTextData::class.java,
            RichTextItemViewBinder()
        )
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setupRecyclerView(adapter)
    }

    override fun onViewReady(view: View) {
        // Items are cleared on every result and the adapter is notified even on error. A success
        // with null data leaves the list empty without calling showEmpty, so no state view is
        // switched for that case.
        viewModel.detailInfoData.observe(viewLifecycleOwner) { resultState ->
            items.clear()
            resultState.parseState({ data ->
                if (data == null) {
                    return@parseState
                }
                val content = data.content
                if (!content.isNullOrEmpty()) {
                    showContent()
                    items.add(RichTextItemViewBinder.RichTextData(content))
                } else {
                    showEmpty()
                }
            }, {
                showError()
            })
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
