/*
 * Builds a home display screen as one mixed-type list in a four-column grid. Banners sit at the
 * top, navigation tiles follow them, and preview sections come last; each preview section is a
 * spacer, a title row and its content. HomeViewModel.loadAll feeds several LiveData streams, each
 * of which inserts into the shared items list with a targeted adapter notification.
 * displayRequestCount drives finishing the refresh, clearing the list and showing the error state.
 * Coupon receipt goes through CouponViewModel, and its result updates the matching coupon row in
 * place.
 */
package sx.home.ui

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.base.ext.fragmentDpToPx
import app.base.ext.setupRecyclerView
import app.base.ext.setupRefresh
import sx.common.adapter.DecorationItemViewBinder
import sx.common.adapter.TitleItemViewBinder
import sx.common.base.BaseListFragment
import sx.common.bean.goods.GoodsCourse
import sx.common.bean.goods.BannerBean
import sx.common.bean.goods.NavigationBean
import sx.common.bean.requestBody.GoodsCoursesBody
import sx.common.ext.markReceived
import sx.common.ext.navigate
import sx.common.ext.openLink
import sx.common.ext.requireLogin
import sx.common.vm.MainViewModel
import sx.home.R
import sx.home.adapter.CourseItemViewBinder
import sx.home.adapter.display.BannerItemViewBinder
import sx.home.adapter.display.CouponsItemViewBinder
import sx.home.adapter.display.NavigationItemViewBinder
import sx.home.adapter.display.SnapUpDatesItemViewBinder
import sx.home.vm.CouponViewModel
import sx.home.vm.HomeViewModel
import sx.net.bean.parseState

@Route(path = "/home/display")
class DisplayFragment : BaseListFragment<HomeViewModel>() {

    /**
     * Activity-scoped model handed to openLink by the banner and navigation click handlers. It is
     * assigned in init, before those handlers can run.
     */
    private lateinit var mainViewModel: MainViewModel
    /**
     * Assigned in init; every use goes through ?. so coupon calls do nothing while it is null.
     */
    private var couponViewModel: CouponViewModel? = null

    override fun getLayoutId(): Int = R.layout.home_fragment_display_layout

    override fun init(view: View) {
        super.init(view)
        mainViewModel = getActivityViewModel(MainViewModel::class.java)
        couponViewModel = getFragmentViewModel(CouponViewModel::class.java)
        // Binders are registered before the adapter is attached to the RecyclerView, so each item
        // class already maps to a view when the first bind happens.
        putBinders()

        val manager = GridLayoutManager(context, 4)
        // Navigation entries share a row, everything else spans the full width
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Reads the live items list at layout time. Four NavigationBean items fill one row at
            // span 1 each, while a banner list, title, spacer or course takes all 4 columns.
            override fun getSpanSize(position: Int): Int = when (items[position]) {
                is NavigationBean -> 1
                else -> 4
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setupRecyclerView(
            adapter,
            manager
        ) { position, outRect ->
            val decorationSize = fragmentDpToPx(15)
            val current = items[position]
            // The banner list and navigation tiles get no side inset, while every other row gets
            // 15dp on left and right. Every item gets the 15dp bottom gap.
            if (current !is List<*> && current !is NavigationBean) {
                outRect.left = decorationSize
                outRect.right = decorationSize
            }
            outRect.bottom = decorationSize
        }

        // Pull-to-refresh reloads everything; the count observer's value 2 then clears the old
        // rows before the new data is inserted.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).setupRefresh {
            viewModel.loadAll()
        }

    }

    private fun putBinders() {
        adapter.register(DecorationItemViewBinder.DecorationData::class.java, DecorationItemViewBinder())
        adapter.register(TitleItemViewBinder.ItemData::class.java, TitleItemViewBinder(::onRightClick))
        // The cast is needed because List::class.java has no element type. As a result, any List
        // placed in items is drawn by the banner binder, which is why prependItems stores the
        // banner list as a single item.
        @Suppress("UNCHECKED_CAST")
        adapter.register(
            List::class.java as Class<List<BannerBean>>,
            BannerItemViewBinder(requireContext(), viewLifecycleOwner) {
                // Forwards the banner's link fields to openLink, including its external URL and
                // course number.
                it.linkTypeMenu.openLink(
                    linkAppPage = it.linkAppPageMenu,
                    labelIdList = it.labelIdList,
                    url = it.externalLink,
                    courseNo = it.linkCourseNo,
                    model = mainViewModel
                )
            }
        )
        // Navigation tiles pass only the page, label list and model, with no URL or course number.
        adapter.register(NavigationBean::class.java, NavigationItemViewBinder {
            it.linkTypeMenu.openLink(
                linkAppPage = it.linkAppPageMenu,
                labelIdList = it.labelIdList,
                model = mainViewModel
            )
        })
        adapter.register(
            SnapUpDatesItemViewBinder.DateGroup::class.java,
            SnapUpDatesItemViewBinder()
        )
        adapter.register(
            CouponsItemViewBinder.CouponsData::class.java,
            CouponsItemViewBinder {
                // Receiving a coupon requires login first; the outcome arrives through the
                // receiveCouponData observer below.
                requireLogin { couponViewModel?.receiveCoupon(it.couponNo) }
            }
        )
        adapter.register(GoodsCourse::class.java, CourseItemViewBinder())
    }

    /**
     * Tags 4 and 5 match those set on the coupon and snap-up title rows. Untagged titles are
     * course sections: the title is matched against preview names to find the labelIdList. If two
     * previews share a name, navigate runs once for each.
     */
    private fun onRightClick(data: TitleItemViewBinder.ItemData) = when (data.tag) {
        4 -> navigate("/home/coupon_receive")
        5 -> navigate("/home/snap_up")
        else -> {
            viewModel.previewData.value?.forEach {
                if (data.title == it.name) {
                    navigate("/home/courses") {
                        withParcelable(
                            "params",
                            GoodsCoursesBody(labelIdList = it.labelIdList)
                        )
                    }
                }
            }
        }
    }

    override fun getLoadingTarget(): View =
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)

    override fun onReady() {
        // Starts the refresh animation; loadAll is also called directly to fetch the data.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).autoRefresh()
        viewModel.loadAll()
    }

    override fun onRetry() {
        // Shows the loading state on the refresh layout before reloading.
        showLoading()
        viewModel.loadAll()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewReady(view: View) {
        with(viewLifecycleOwner) {
            // Only 0, 2 and -1 are handled; any other count is ignored.
            viewModel.displayRequestCount.observe(this) {
                when (it) {
                    0 -> requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).finishRefresh()
                    2 -> {
                        showContent()
                        // Clearing here means every data observer that follows rebuilds from an
                        // empty list. The whole list is notified because all rows were removed at
                        // once.
                        items.clear()
                        adapter.notifyDataSetChanged()
                    }

                    -1 -> if (items.isEmpty()) showError()
                }
            }
            viewModel.bannerData.observe(this) {
                // Banners always go to index 0, ahead of whatever has already arrived.
                prependItems(it)
            }
            viewModel.navigationData.observe(this) {
                // The navigation tiles are placed after the banner row when one exists.
                appendItems(it)
            }
            viewModel.previewData.observe(this) { list ->
                list?.forEach { preview ->
                    val size = items.size
                    // With linkType 1, only linkApppage 4 (coupons) and 5 (snap-up) add rows; any
                    // other page adds nothing. Every other linkType shows courseList.
                    if (preview.linkType == 1) {
                        when (preview.linkApppage) {
                            4 -> {
                                preview.couponList?.let {
                                    if (it.isNotEmpty()) {
                                        items.add(
                                            DecorationItemViewBinder.DecorationData(
                                                10,
                                                R.drawable.bg_f6_radius_5
                                            )
                                        )
                                        items.add(
                                            TitleItemViewBinder.ItemData(
                                                title = preview.name,
                                                rightText = "更多",
                                                tag = 4
                                            )
                                        )
                                        items.add(CouponsItemViewBinder.CouponsData(it))
                                    }
                                }
                            }
                            5 -> {
                                preview.activityList?.let {
                                    if (it.isNotEmpty()) {
                                        items.add(
                                            DecorationItemViewBinder.DecorationData(
                                                10,
                                                R.drawable.bg_f6_radius_5
                                            )
                                        )
                                        // The snap-up title has no title text; it shows the
                                        // right-hand drawable instead.
                                        items.add(
                                            TitleItemViewBinder.ItemData(
                                                rightDrawable = R.mipmap.icon_snap_up_title,
                                                rightText = "更多",
                                                tag = 5
                                            )
                                        )
                                        items.add(SnapUpDatesItemViewBinder.DateGroup(it))
                                    }
                                }
                            }
                        }
                    } else {
                        preview.courseList?.let {
                            if (it.isNotEmpty()) {
                                items.add(
                                    DecorationItemViewBinder.DecorationData(
                                        10,
                                        R.drawable.bg_f6_radius_5
                                    )
                                )
                                items.add(
                                    TitleItemViewBinder.ItemData(
                                        title = preview.name,
                                        rightText = "更多"
                                    )
                                )
                                // Each course becomes its own full-width row, so a course section
                                // adds 2 + n rows.
                                items.addAll(it)
                            }
                        }
                    }
                    // An empty or missing list adds nothing, so no notification is sent.
                    if (items.size > size) adapter.notifyItemRangeInserted(
                        size,
                        items.size - size
                    )
                }
            }
            couponViewModel?.receiveCouponData?.observe(this) { response ->
                response.parseState(
                    { couponNo ->
                        run {
                            // Only the first coupon group is searched for the received coupon
                            items.forEachIndexed { index, item ->
                                when (item) {
                                    is CouponsItemViewBinder.CouponsData -> {
                                        // markReceived changes the bean in place, and
                                        // notifyItemChanged rebinds only the row holding this
                                        // coupon group.
                                        item.data.forEach {
                                            if (it.couponNo == couponNo) {
                                                it.markReceived()
                                                adapter.notifyItemChanged(index)
                                                return@run
                                            }
                                        }
                                        // Leaves the scan once the first coupon group has been
                                        // checked, even when no coupon in it matched.
                                        return@run
                                    }
                                }
                            }
                        }
                    },
                    {
                        // Falls back to a fixed message when the failure carries no msg.
                        showToast(it.msg ?: "领取失败，请重试")
                    }
                )
            }
        }
    }

    private fun prependItems(list: List<*>?) {
        list ?: return
        if (list.isNotEmpty()) {
            // The whole banner list is stored as one item, so it forms one row drawn by the List
            // binder.
            items.add(0, list)
            adapter.notifyItemInserted(0)
        }
    }

    private fun appendItems(list: List<Any>?) {
        list ?: return
        if (list.isNotEmpty()) {
            // This keeps the order the same whatever order the data arrives in. If the banner came
            // first, items[0] is a List, so start is 1. If navigation came first, start is 0, and
            // a later banner is then prepended ahead of it.
            val start = if (items.isNotEmpty() && items[0] is List<*>) 1 else 0
            items.addAll(start, list)
            adapter.notifyItemRangeInserted(start, list.size)
        }
    }

}
