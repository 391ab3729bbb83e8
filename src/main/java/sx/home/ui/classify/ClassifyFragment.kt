/*
 * Shows a two-pane category browser. A classify request through the view model yields a list of
 * Classify; the first entry is dropped and the rest fill the left list. The right list shows the
 * children of whichever left item is selected, and tapping a child opens the subclass screen with
 * that Classify. Both panes are backed by lists that their adapters share, so every change clears
 * or refills those lists and then calls notifyDataSetChanged. Saving interest labels, or a
 * non-zero login change while the fragment is not ready, requests the classify data again.
 */
package sx.home.ui.classify

import android.annotation.SuppressLint
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.home_classify_fragment_layout.*
import app.base.ext.copyList
import app.base.ext.lastTime
import app.base.ext.applyGridSpan
import app.base.ext.setupRecyclerView
import sx.common.base.BaseFragment
import sx.common.bean.goods.Classify
import sx.common.bean.user.Label
import sx.common.ext.labelsDialog
import sx.common.ext.navigate
import sx.common.ext.observeLoginChanges
import sx.home.R
import sx.home.adapter.classify.ClassifyItemViewBinder
import sx.home.adapter.classify.ParentItemViewBinder
import sx.home.vm.ClassifyViewModel
import sx.net.bean.ResultState
import sx.net.bean.parseState

@SuppressLint("NotifyDataSetChanged")
@Route(path = "/home/classify")
class ClassifyFragment : BaseFragment<ClassifyViewModel>() {

    private val leftAdapter = MultiTypeAdapter()
    private val rightAdapter = MultiTypeAdapter()

    //大分类列表集合
    private val leftItems = ArrayList<ParentItemViewBinder.ParentType>()

    //子分类集合
    private val rightItems = ArrayList<Any>()

    override fun getLayoutId(): Int = R.layout.home_classify_fragment_layout

    override fun getLoadingTarget(): View = container

    override fun init(view: View) {
        //500毫秒内的重复点击不再跳转 防止重复打开搜索页
        search_bar.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            // lastTime is the imported top-level value, not a field of this fragment, so the 500
            // ms window is measured from the last write to it by any code that sets it.
            if (currentTime - lastTime < 500L) return@setOnClickListener else {
                lastTime = currentTime
                navigate("/home/search")
            }
        }


        // The adapter holds this same list instance, so later clear and add calls on leftItems
        // change what it shows once notified.
        leftAdapter.items = leftItems
        // 左侧列表Item的注册
        leftAdapter.register(ParentItemViewBinder.ParentType::class.java, ParentItemViewBinder(::onParentItemSelected))
        //设置左侧视图Adapter
        left_recycler_view.setupRecyclerView(leftAdapter)
        left_recycler_view.applyGridSpan()

        rightAdapter.items = rightItems
        rightAdapter.register(Classify::class.java, ClassifyItemViewBinder {
            navigate("/home/subclass") { withParcelable("classify", it) }
        })
        //设置右侧视图Adapter
        right_recycler_view.setupRecyclerView(rightAdapter)
        right_recycler_view.applyGridSpan()
    }

    override fun onViewReady(view: View) {
        viewModel.classifyData.observe(viewLifecycleOwner) {
            onClassifyStateChanged(it)
        }
        viewModel.favoriteData.observe(viewLifecycleOwner) {
            showInterestDialog(it)
        }
        viewModel.favoriteUpdateData.observe(viewLifecycleOwner) {
            onSettingStateChanged(it)
        }
        observeLoginChanges {
            // Only a non-zero value while the fragment is not ready triggers a reload.
            if (!isReady() && it != 0) onRetry()
        }
    }

    private fun onClassifyStateChanged(state: ResultState<List<Classify>>) {
        hideLoadingDialog()

        // Clearing both lists before parsing means an empty or failed result leaves both panes
        // empty instead of showing stale rows.
        leftItems.clear()
        rightItems.clear()

        state.parseState({ list ->
            if (list.isNullOrEmpty()) showEmpty()
            else {
                showContent()
                /**拷贝集合 移除首项时不影响原数据集合*/
                val categoryList = list.copyList()
                // For example, 3 categories leave 2 on the left, and a single category leaves
                // none, which shows the empty state.
                categoryList.removeAt(0)

                if (categoryList.isEmpty()) showEmpty() else fillLeftItems(categoryList)
            }
        }, { showError() })

        leftAdapter.notifyDataSetChanged()
        rightAdapter.notifyDataSetChanged()
    }

    /**
     * 首先填充左侧数据集合 再选中第一项
     */
    private fun fillLeftItems(list: List<Classify>) {
        list.forEach { leftItems.add(ParentItemViewBinder.ParentType(it)) }
        // fillLeftItems is only reached with a non-empty list right after leftItems was cleared,
        // so index 0 is the first new parent and it starts selected.
        onParentItemSelected(leftItems[0])
    }

    /**选中父类列表 遍历集合 selectItem与遍历的Item相同时选中 不相同时取消选中状态*/
    private fun onParentItemSelected(item: ParentItemViewBinder.ParentType) {
        leftItems.forEach {
            // The check is by identity, and only items that are already selected are reset, so
            // exactly the tapped item ends up selected.
            if (item === it) it.isSelected = true else if (it.isSelected) it.isSelected = false
        }
        // 设置右侧子列表
        rightItems.clear()
        val childList = item.classify.childList
        // A null or empty child list leaves the right pane empty.
        if (childList.isNullOrEmpty().not()) rightItems.addAll(childList!!)

        leftAdapter.notifyDataSetChanged()
        rightAdapter.notifyDataSetChanged()
    }

    private fun showInterestDialog(list: List<Label>?) {
        if (list.isNullOrEmpty()) return
        // Nothing is shown for a null or empty label list, and the dialog gets its own mutable
        // copy of the labels.
        context?.labelsDialog(viewLifecycleOwner, list.toMutableList(),
                "设置兴趣爱好",
                onSave = { viewModel.updateMemberLabels(it) })?.show()
    }

    private fun onSettingStateChanged(state: ResultState<Any>) {
        // On failure, the server message is shown, or the fallback text when that message is null.
        state.parseState({
            //设置成功后重新请求分类接口
            onRetry()
        }, { showToast(it.msg ?: "设置失败，请重试") })
    }

    override fun onReady() {
        showLoading()
        viewModel.requestClassify()
    }

    /**
     * Does the same as onReady, so every reload path shows loading before requesting.
     */
    override fun onRetry() {
        showLoading()
        viewModel.requestClassify()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
