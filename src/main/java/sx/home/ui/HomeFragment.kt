/*
 * Shows a home screen with a tab strip over a ViewPager2: the first page is a fixed featured page
 * and each later page shows one category loaded through HomeViewModel. onViewReady registers
 * observers for category and popup data plus a login-state listener. onReady shows loading, wires
 * the pager to the tabs, requests categories and hands the popup request to requireLogin. When
 * categories arrive, the list is rebuilt with the featured entry first, the adapter refreshes and
 * tab 0 is restyled. A popup image opens a link when tapped and reports taps and dismissals
 * through the view model.
 */
package sx.home.ui

import android.annotation.SuppressLint
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alibaba.android.arouter.facade.annotation.Route
import dialog.onDismiss
import kotlinx.android.synthetic.main.home_fragment_layout.*
import app.base.ext.init
import app.base.ext.getFragmentColor
import app.base.ext.setNoDoubleClick
import app.base.ext.styleTabs
import app.base.ext.setupPager
import sx.common.base.BaseFragment
import sx.common.bean.DialogInfo
import sx.common.bean.HomeDialogAction
import sx.common.bean.goods.Classify
import sx.common.ext.imageDialog
import sx.common.ext.navigate
import sx.common.ext.navigateToFragment
import sx.common.ext.observeLoginState
import sx.common.ext.openLink
import sx.common.ext.requireLogin
import sx.common.util.AppCache
import sx.common.vm.MainViewModel
import sx.home.R
import sx.home.vm.HomeViewModel
import sx.net.bean.ResultState
import sx.net.bean.parseState

@Route(path = "/home/home")
class HomeFragment : BaseFragment<HomeViewModel>()
{
    private var mainViewModel: MainViewModel? = null

    /**
     * Kept at index 0 of classifyList; createFragment never reads it and always opens the display
     * page for position 0.
     */
    private val featuredClassify = Classify(groupName = "精选")
    /**
     * Shared by the adapter's item count, the tab titles and onClassifyResult. It is changed in
     * place, so the references already handed out keep seeing the current entries.
     */
    private val classifyList = arrayListOf<Classify>()

    //主界面-精选-分类
    private val fragmentAdapter: FragmentStateAdapter by lazy {
        object : FragmentStateAdapter(childFragmentManager, lifecycle) {
            override fun getItemCount() = classifyList.size
            override fun createFragment(position: Int): Fragment {
                // Later positions pass the Classify at that same index as the "classify"
                // parcelable, so the list order decides page content.
                return if (position == 0)
                    navigateToFragment("/home/display")
                else
                    navigateToFragment("/home/display_courses") {
                        withParcelable("classify", classifyList[position])
                    }
            }
        }
    }

    override fun getLayoutId() = R.layout.home_fragment_layout

    override fun onReady()
    {
        showLoading()
        initViewPager()
        viewModel.requestClassify()
        // Categories are requested unconditionally, but the popup request runs only inside
        // requireLogin's block.
        requireLogin(null) {
            viewModel.requestHomeDialogInfo()
        }
    }

    override fun getLoadingTarget(): View = view_pager

    override fun init(view: View)
    {
        mainViewModel = getActivityViewModel(MainViewModel::class.java)
        iv_menu.setNoDoubleClick {
            mainViewModel?.selectItemOne()
        }
        //跳转搜索界面
        search_bar.setNoDoubleClick {
            navigate("/home/search")
        }
    }

    //分类结果
    private fun onClassifyResult(state: ResultState<List<Classify>>?)
    {
        showContent()
        // Rebuilding from empty keeps exactly one featured entry first on every result. A failure,
        // null or empty list leaves a single tab, while a success with 3 categories gives 4 pages.
        classifyList.clear()
        classifyList.add(featuredClassify)
        state?.parseState(onSuccess = {
            if (it?.isNotEmpty() == true) classifyList.addAll(it)
        })
        fragmentAdapter.notifyDataSetChanged()
        // The 22f/17f sizes and colour below match those given to init, so tab 0 is
        // styled as the selected tab.
        view_pager.setCurrentItem(0)
        //手动设置首个Tab样式
        tab_layout.styleTabs(0,
            22f,
            17f,
            getFragmentColor(R.color.colorPrimary))
    }

    //首页弹框数据
    private fun onDialogResult(state: ResultState<DialogInfo?>)
    {
        state.parseState(onSuccess = {
            it?.let { info ->
                showPopImageDialog(info)
            }
        })
    }

    //首页弹框
    private fun showPopImageDialog(info: DialogInfo)
    {
        val dialogUrl = info.dialogPicture
        // With no picture, no dialog is shown and nothing is reported.
        if (dialogUrl.isNullOrEmpty()) return
        // The result can arrive after the fragment is detached, when context is null.
        val context = this.context ?: return
        val imageDialog = context.imageDialog(viewLifecycleOwner, dialogUrl) {
            //点击[图片]跳转
            info.linkTypeMenu.openLink(
                info.linkAppPageMenu,
                info.labelIdList,
                info.externalLink,
                info.dialogTitle,
                info.linkCourseNo,
                mainViewModel)
            //对外开放接口-首页弹框点击上报
            viewModel.pushDialogOperate(HomeDialogAction(AppCache.userId, info.dialogNo, 1))
        }
        //弹框被消失
        imageDialog?.onDismiss {
            //对外开放接口-首页弹框消失上报
            viewModel.pushDialogOperate(HomeDialogAction(AppCache.userId, info.dialogNo, 2))
        }?.show()
    }

    //ViewPager
    private fun initViewPager()
    {
        view_pager.setupPager(fragmentAdapter)
        // The titles come from each Classify's groupName. onClassifyResult reapplies the same
        // sizes and colour for tab 0.
        tab_layout.init(vp = view_pager,
            titles = classifyList,
            selectedTextSize = 22f,
            unselectedTextSize = 17f,
            selectedTextColor = getFragmentColor(R.color.colorPrimary)) { it.groupName }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewReady(view: View)
    {
        // Bound to viewLifecycleOwner, so delivery stops when the view is destroyed.
        viewModel.classifyData.observe(viewLifecycleOwner, ::onClassifyResult)
        viewModel.dialogInfoData.observe(viewLifecycleOwner, ::onDialogResult)
        //注册登录状态监听器
        observeLoginState {
            // onReady runs again from here only while isReady() is false.
            if (!isReady()) onReady()
        }
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

}
