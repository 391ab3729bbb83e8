/*
 * Shows one course's detail page as a single mixed-type list and runs its collect, free-claim and
 * paid purchase flows. init registers the row binders, sets up a two-span grid with scroll-driven
 * navigation chips, wires the observers and then requests the course. A course result rebuilds the
 * list from scratch: header image, an optional snap-up bar with a countdown, info and
 * introduction. It then requests the catalogue, which is inserted at catalogueIndex, and the
 * recommendations, which are appended page by page. Paying goes from buy click to coupons, pay
 * dialog, optional price recalculation, order, WeChat or Alipay, payment check, and finally a
 * reload; items, page, catalogueIndex, titlePosition, scrollState and the timer are shared across
 * these callbacks.
 */
package sx.home.ui.course

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.home_course_detail_activity_layout.*
import app.base.ext.Format
import app.base.ext.convertDateFormat
import app.base.ext.hide
import app.base.ext.isFutureDate
import app.base.ext.isPastDate
import app.base.ext.formatDuration
import app.base.ext.parseMillis
import app.base.ext.getContextColor
import app.base.ext.dpToPx
import app.base.ext.getScreenWidth
import app.base.ext.setRoundBackground
import app.base.ext.setTopDrawable
import app.base.ext.show
import app.base.ext.setVisibleOrGone
import app.base.ext.setupRecyclerView
import app.base.ext.setupRefreshAndLoadMore
import app.base.ext.lastTime
import sx.common.AppGlobal
import sx.common.adapter.RichTextItemViewBinder
import sx.common.adapter.TitleItemViewBinder
import sx.common.base.BaseListActivity
import sx.common.bean.CourseChapter
import sx.common.bean.goods.CourseGuide
import sx.common.bean.goods.CouponBean
import sx.common.bean.goods.GoodsCourse
import sx.common.bean.order.GoodsOrderInfo
import sx.common.bean.video.Video
import sx.common.ext.callPhone
import sx.common.ext.setPurchaseButton
import sx.common.ext.requireLogin
import sx.common.ext.observeCode
import sx.home.R
import sx.home.adapter.CourseItemViewBinderForGrid
import sx.home.adapter.courseDetail.ActivityItemViewBinder
import sx.home.adapter.courseDetail.CourseCatalogueChapterItemViewBinder
import sx.home.adapter.courseDetail.CourseCatalogueVideoItemViewBinder
import sx.home.adapter.courseDetail.CourseDetailInfoItemViewBinder
import sx.home.adapter.courseDetail.ImageItemViewBinder
import sx.home.adapter.courseDetail.NavigationItemBinder
import sx.home.dialog.CouponSelectorDialog
import sx.home.vm.CouponViewModel
import sx.home.vm.CourseViewModel
import sx.net.bean.ResultState
import sx.net.bean.parseState
import sx.pay.PayDialog
import sx.pay.PayViewModel
import app.wechat.CaptchaCountdown
import app.wechat.WeChatApi

/**
 * 课程详情
 */
@SuppressLint("NotifyDataSetChanged")
@Route(path = "/home/course_detail")
class CourseDetailActivity : BaseListActivity<CourseViewModel>() {

    /**
     * Filled from the "course_no" intent extra by the ARouter inject in init; when it stays null,
     * init skips all list setup and requests.
     */
    @JvmField
    @Autowired(name = "course_no")
    var courseNo: String? = null

    // 推荐的标题
    private val recommendTitle = TitleItemViewBinder.ItemData("课程推荐", style = Typeface.DEFAULT_BOLD)

    // 目录导航
    private val navigationItems = ArrayList<NavigationItemBinder.Data>()

    /**
     * Shares the navigationItems list instance, so updateNavigation and onNavigation change that
     * list in place and then notify this adapter.
     */
    private val navAdapter by lazy {
        MultiTypeAdapter().apply {
            items = navigationItems
            register(NavigationItemBinder.Data::class.java, NavigationItemBinder(this@CourseDetailActivity::onNavigation))
        }
    }

    // 页码
    private var page = 0

    // 课程目录标题下标
    private var catalogueIndex = 0

    // 导航的标题下标
    private var titlePosition = 0

    // 滚动状态：导航跳转后为0，随后首次滚动置1，再次滚动清除选中后置-1
    private var scrollState = 0

    /**
     * Resolved lazily from provider(), so the instance is only created when first used, normally
     * by observeViewModels.
     */
    private val payViewModel by lazy {
        provider().get(PayViewModel::class.java)
    }

    private val couponViewModel by lazy {
        provider().get(CouponViewModel::class.java)
    }

    /**
     * onPaySelected creates the order, whose result arrives in onPayOrderState. onCouponClick
     * opens the coupon picker; a chosen coupon triggers a price recalculation that is handled in
     * onPriceCalculated.
     */
    private val payDialog by lazy {
        PayDialog(this).apply {
            onPaySelected = { goods, coupon, payType, price ->
                this@CourseDetailActivity.showLoadingDialog()
                payViewModel.createOrderInfo(goods.courseNo, coupon?.couponNo, price, payType)
            }
            onCouponClick = { goods, coupons ->
                couponDialog.showCoupons(coupons).apply {
                    // The listener is reassigned on the picker returned by every showCoupons call,
                    // so it always captures the goods of the latest click.
                    listener = { coupon ->
                        // 选中后，重新计算价格
                        this@CourseDetailActivity.showLoadingDialog()
                        payViewModel.requestRealPriceAfterSelectCoupon(goods.courseNo, coupon)
                    }
                }
            }
        }
    }

    private val couponDialog by lazy {
        CouponSelectorDialog(this)
    }

    // 需登录且课程信息已加载；支付回调时不再请求
    private fun showGuideInfo(isPayEvent: Boolean = false) {
        // Does nothing until the course state is Success with data. With isPayEvent true the
        // consultant request is skipped, so a successful payment does not start a consultant
        // lookup.
        requireLogin {
            (viewModel.courseInfoData.value as? ResultState.Success)?.data
                    ?: return@requireLogin
            if (!isPayEvent) {
                viewModel.requestConsultantUid()
            }
        }
    }


    override fun getLayoutId() = R.layout.home_course_detail_activity_layout

    /**
     * Loading and error views from the base class cover the refresh layout.
     */
    override fun getLoadingTargetView(): View = smart_refresh_layout

    // 抢购倒计时
    private var snapUpItem: ActivityItemViewBinder.ActivityItem? = null
    /**
     * Holds the one running snap-up timer; it is cancelled on every new course result and in
     * onDestroy.
     */
    private var countDownTimer: CaptchaCountdown? = null

    /**
     * Set in init; onDestroy reports the elapsed milliseconds as the browse duration.
     */
    private var startTime = 0L

    override fun init() {
        // Injection runs first so that courseNo holds the intent extra before the null check below
        // reads it.
        ARouter.getInstance().inject(this)
        super.init()
        // 记录开始浏览时间
        startTime = System.currentTimeMillis()

        // The local copy lets the refresh and load-more lambdas capture a non-null course number.
        val no = courseNo
        if (no != null) {
            // 注册 adapter
            adapter.run {
                register(ImageItemViewBinder.ImageItem::class.java, ImageItemViewBinder())
                register(ActivityItemViewBinder.ActivityItem::class.java, ActivityItemViewBinder())
                register(CourseDetailInfoItemViewBinder.CourseDetailInfoItem::class.java, CourseDetailInfoItemViewBinder())
                register(TitleItemViewBinder.ItemData::class.java, TitleItemViewBinder())
                register(RichTextItemViewBinder.RichTextData::class.java, RichTextItemViewBinder())
                // Chapter rows toggle their lessons through onCatalogueSelect. The video binder
                // gets a lambda returning the loaded course, or null while none is loaded.
                register(CourseChapter::class.java, CourseCatalogueChapterItemViewBinder(this@CourseDetailActivity::onCatalogueSelect))
                register(Video::class.java, CourseCatalogueVideoItemViewBinder {
                    (viewModel.courseInfoData.value as? ResultState.Success)?.data
                })
                register(GoodsCourse::class.java, CourseItemViewBinderForGrid())
            }
            recycler_view.run {
                setupRecyclerView(this@CourseDetailActivity.adapter, GridLayoutManager(this@CourseDetailActivity, 2).apply {
                    spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        // With two spans, each recommended course takes one span so they sit two
                        // per row; every other row spans the full width.
                        override fun getSpanSize(position: Int) = when (items[position]) {
                            is GoodsCourse -> 1
                            else -> 2
                        }
                    }
                }) { position, outRect ->
                    val item = items[position]
                    // A 15 dp gap, applied differently for each row type below.
                    val offset = dpToPx(15)
                    when (item) {
                        is TitleItemViewBinder.ItemData -> {
                            // 获取推荐课程的下标
                            if (item === recommendTitle) {
                                // titlePosition is only updated here, as decoration is computed,
                                // and the GoodsCourse branch measures its column from it.
                                titlePosition = position
                            }
                            outRect.top = offset
                            outRect.bottom = offset
                            outRect.left = offset
                        }
                        is CourseChapter, is Video -> {
                            outRect.left = offset
                            outRect.right = offset
                        }
                        is GoodsCourse -> {
                            // position - 标题位置 - 1
                            val realPosition = position - titlePosition - 1
                            outRect.bottom = offset
                            // Alternates columns counted from the recommend title. With the title
                            // at 8, position 9 gives realPosition 0, so left 15 and right 7 (15/2
                            // in integers); position 10 gives 1, so left 7 and right 15.
                            if (realPosition % 2 == 0) {
                                outRect.left = offset
                                outRect.right = offset / 2
                            } else {
                                outRect.left = offset / 2
                                outRect.right = offset
                            }
                        }
                        is ImageItemViewBinder.ImageItem -> {
                            // 存在抢购信息时，主图底部使用负间距
                            if (snapUpItem != null) {
                                // A negative 60 dp bottom pulls the next row, the snap-up bar at
                                // index 1, up over the bottom of the image.
                                outRect.bottom = -dpToPx(60)
                            }
                        }
                    }
                }
                itemAnimator.apply {
                    if (this != null) {
                        // A zero change duration stops the per-second notifyItemChanged(1) from
                        // SnapUpTimer from cross-fading the bar.
                        this.changeDuration = 0
                    }
                }
                // 滚动时动态设置navigation_bar的显示状态
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // The bar is visible only once the list has left its top and at least one
                        // title exists.
                        navigation_bar.setVisibleOrGone(recycler_view.canScrollVertically(-1) && navigationItems.isNotEmpty())
                        // 导航跳转引起的滚动之后，再次滚动时清除选中
                        if (this@CourseDetailActivity.scrollState == 1) {
                            // onNavigation sets the state to 0. The jump's own scroll moves it to
                            // 1, the next scroll clears every chip and sets -1, and it stays -1
                            // until the next chip tap.
                            this@CourseDetailActivity.scrollState = -1
                            navigationItems.forEach {
                                it.isSelected = false
                            }
                            navAdapter.notifyDataSetChanged()
                        } else if (this@CourseDetailActivity.scrollState == 0) {
                            this@CourseDetailActivity.scrollState = 1
                        }
                    }
                })
            }
            // 监听智能刷新
            smart_refresh_layout.setupRefreshAndLoadMore(
                    {
                        // A pull to refresh reloads the course. Load more pre-increments page, so
                        // after a course load (page 1) the first load more asks for page 2.
                        viewModel.requestCourseInfo(no)
                    },
                    {
                        viewModel.requestRecommendCourse(no, ++page)
                    }
            )
            // 注册 navAdapter
            navigation_recycler_view.setupRecyclerView(navAdapter, LinearLayoutManager(this@CourseDetailActivity, LinearLayoutManager.HORIZONTAL, false))
            // 监听 viewModel
            observeViewModels()
            // 自动下拉刷新
            smart_refresh_layout.autoRefresh()
            // 请求课程详情
            viewModel.requestCourseInfo(no)
        }
        // Runs even when courseNo is null, so back and call still work on an empty page.
        bindClickListeners()
    }

    override fun onDestroy() {
        // When the global view model is null, no browse record is written.
        AppGlobal.viewModel?.run {
            insertBrowsRecord(System.currentTimeMillis() - startTime, courseNo)
        }
        // Cancelling stops further ticks from touching this activity's adapter after it is
        // destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    /**
     * Recomputes the remaining time from endTime on each tick instead of using
     * millisUntilFinished, clamping it at 0; on finish it reloads the course. The reload cancels
     * this timer and drops the bar once activityEndTime is no longer in the future.
     */
    private class SnapUpTimer(
            private val endTime: String,
            private val item: ActivityItemViewBinder.ActivityItem,
            private val activity: CourseDetailActivity,
            lifeTimeSeconds: Int
    ) : CaptchaCountdown(lifeTimeSeconds.toLong(), 1000) {
        override fun onFinish() {
            super.onFinish()
            activity.retryLoad()
        }

        override fun onTick(millisUntilFinished: Long) {
            // 重新获取剩余时间
            val remaining = kotlin.run {
                val duration = endTime.parseMillis() - System.currentTimeMillis()
                if (duration < 0) 0 else duration
            }
            item.countDown = formatDuration(remaining)
            // Index 1 holds the bar, because onCourseDetailState adds the image at 0 and the bar
            // right after it.
            if (activity.items.size > 1) {
                // 抢购栏在第二个位置
                activity.adapter.notifyItemChanged(1)
            }
        }
    }

    /**
     * Clears the bottom actions, shows loading and refetches; the resulting state rebuilds the
     * whole list through onCourseDetailState.
     */
    override fun retryLoad() {
        courseNo?.run {
            updateCourse(null)
            showLoading()
            viewModel.requestCourseInfo(this)
        }
    }

    // 开启计时器 或者设置文本
    private fun startSnapUpCountdown(course: GoodsCourse, item: ActivityItemViewBinder.ActivityItem) {
        // If either time is missing, countDown is left unset and no timer starts.
        val start = course.activityStartTime ?: return
        val end = course.activityEndTime ?: return
        val text: String
        // A timer only runs inside the active window; before it, the text shows the start date.
        // The extra 1000 ms rounds up: an end 90.4 s away gives lifeTime 91400 and 91 seconds.
        if (start.isPastDate() && end.isFutureDate()) {
            val currentTime = System.currentTimeMillis()
            // 剩余毫秒
            val lifeTime = end.parseMillis() - currentTime + 1000
            // 转秒
            val lifeTimeSeconds = (lifeTime / 1000).toInt()
            countDownTimer = SnapUpTimer(end, item, this, lifeTimeSeconds).apply {
                start()
            }
            // The text is set at once so the bar shows a value before the first tick.
            text = formatDuration(lifeTime)
        } else {
            text = "${start.convertDateFormat(Format.DATE_PATTERN_DATE)}开抢"
        }
        item.countDown = text
    }

    /**
     * A null course hides every bottom action and resets the collect icon; this is used while
     * reloading and on error.
     */
    private fun updateCourse(course: GoodsCourse?) {
        if (course == null) {
            contact_info.hide()
            tv_consult.hide()
            guide_info.hide()
            tv_buy.hide()
            tv_collection.hide()
            tv_collection.setTopDrawable(R.mipmap.icon_collection)
        } else {
            // The collect icon is red only when isCollected is 1. contact_info is hidden in both
            // branches, and the buy button's state comes from setPurchaseButton.
            tv_buy.setRoundBackground(getContextColor(R.color.colorPrimary), 100)
            tv_collection.apply {
                setTopDrawable(if (course.isCollected == 1) R.mipmap.icon_collection_red else R.mipmap.icon_collection)
            }.show()
            // 更新引导信息
            updateGuide(course.courseGuide)

            // 隐藏联系方式
            contact_info.hide()
            // 更新购买按钮
            course.setPurchaseButton(tv_buy)
        }
    }

    // 更新引导信息
    private fun updateGuide(guide: CourseGuide?) {
        // The consult button appears whenever a guide is flagged; the guide panel with its
        // introduction only when isAlwaysShow is also set.
        if (guide == null || !guide.isHasGuide) {
            guide_info.hide()
            tv_consult.hide()
        } else {
            tv_consult.show()
            if (guide.isAlwaysShow) {
                guide_info.show()
                tv_guide_title.text = guide.inboundIntroduction
            } else {
                guide_info.hide()
            }
        }
    }

    /**
     * Rebuilds the chips from every title row in data, in list order; null just clears them.
     */
    private fun updateNavigation(data: List<Any>?) {
        navigationItems.clear()
        data?.forEach {
            if (it is TitleItemViewBinder.ItemData) {
                navigationItems += NavigationItemBinder.Data(it.title)
            }
        }
        navAdapter.notifyDataSetChanged()
    }

    /**
     * Each listener drops a click that comes within its interval (500 ms by default) of the
     * recorded lastTime.
     */
    private fun bindClickListeners() {
        tv_back.setOnClickListener(BackClickListener(activity = this))
        arrayOf(
                tv_consult,
                tv_guide_consult
        ).forEach {
            it.setOnClickListener(GuideClickListener(activity = this))
        }
        tv_call.setOnClickListener(CallClickListener(activity = this))
        tv_collection.setOnClickListener(CollectionClickListener(activity = this))
        tv_buy.setOnClickListener(BuyClickListener(activity = this))
    }

    // 切换课程目录
    private fun onCatalogueSelect(chapter: CourseChapter) {
        // Each non-empty lesson list flips isOpen, finds the chapter by identity and then inserts
        // its lessons right after the chapter or removes them again.
        val recordingData = chapter.recordingCourseDutyVOS
        if (!recordingData.isNullOrEmpty()) {
            chapter.isOpen = !chapter.isOpen
            var index = 0
            // If the chapter is not found by identity, index stays 0 and lessons go in at position
            // 1.
            items.forEachIndexed { i, o ->
                if (o === chapter) {
                    index = i
                }
            }
            val insertIndex = index + 1
            if (chapter.isOpen) {
                items.addAll(insertIndex, recordingData)
            } else {
                items.removeAll(recordingData.toList())
            }
            adapter.notifyDataSetChanged()
        }

        val livingData = chapter.livingCourseDutyVOS
        if (!livingData.isNullOrEmpty()) {
            chapter.isOpen = !chapter.isOpen
            var index = 0
            items.forEachIndexed { i, o ->
                if (o === chapter) {
                    index = i
                }
            }
            val insertIndex = index + 1
            if (chapter.isOpen) {
                items.addAll(insertIndex, livingData)
            } else {
                items.removeAll(livingData.toList())
            }
            adapter.notifyDataSetChanged()
        }
    }

    // 触发选中
    private fun onNavigation(navItem: NavigationItemBinder.Data) {
        // Only the tapped chip, matched by identity, becomes selected.
        navigationItems.forEach {
            it.isSelected = navItem === it
        }
        navAdapter.notifyDataSetChanged()
        // Scrolls to each title whose text equals the chip, leaving 120 dp above it; with
        // duplicate titles the last match wins.
        items.forEachIndexed { index, o ->
            if (o is TitleItemViewBinder.ItemData && navItem.content == o.title) {
                (recycler_view.layoutManager as LinearLayoutManager)
                        .scrollToPositionWithOffset(index, dpToPx(120))
                // Reset so that the scroll caused by this jump does not clear the selection just
                // made.
                scrollState = 0
            }
        }
    }

    /**
     * Registered before the first request in init, so no result is missed.
     */
    private fun observeViewModels() {
        // 课程详情
        viewModel.courseInfoData.observe(this) { onCourseDetailState(it) }
        // 课程目录
        viewModel.courseCatalogueData.observe(this) { onChapterListState(it) }
        // 推荐课程
        viewModel.coursesData.observe(this) { onRecommendListState(it) }
        // 收藏
        viewModel.collectState.observe(this) { onCollectedState(it) }
        // 免费领取课程
        viewModel.freeCourseReceiveData.observe(this) { onBuyState(it) }

        // 计算支付价格
        payViewModel.realPriceData.observe(this) { onPriceCalculated(it) }
        // 优惠券
        couponViewModel.couponsData.observe(this) { onCouponListState(it) }
        // 订单相关 提交订单
        payViewModel.orderInfoData.observe(this) { onPayOrderState(it) }

        // 微信唤起后查询订单状态
        observeCode {
            (payViewModel.orderInfoData.value as? ResultState.Success)?.data
                    ?.payInfo?.let {
                        // On a code callback, when the last order has payInfo, its paySn is used
                        // to query the payment status, which arrives in onPayResultState.
                        showLoadingDialog()
                        payViewModel.syncPay(it.paySn)
                    }
        }

        // 查询订单状态
        payViewModel.payResultData.observe(this) { onPayResultState(it) }
    }

    // 解析课程详情
    private fun onCourseDetailState(state: ResultState<GoodsCourse>) {
        // The list and the chips are rebuilt from nothing for both success and error.
        items.clear()
        updateNavigation(null)

        state.parseState<GoodsCourse?>({ course ->
            showContent()
            updateCourse(course)
            course?.run {
                // Page resets to 1 for the new course. The recommendations are appended later, and
                // the catalogue is inserted at catalogueIndex when it arrives.
                page = 1
                // 请求推荐的课程
                viewModel.requestRecommendCourse(courseNo, page)
                // 课程目录
                viewModel.requestCatalogue(course)

                // 添加顶部图片
                items.add(ImageItemViewBinder.ImageItem(getScreenWidth(), course))
                // 重置倒计时
                countDownTimer?.cancel()
                // The old timer is dropped before a new one may start, so at most one timer ticks.
                countDownTimer = null
                snapUpItem = null
                // 针对抢购显示顶部内容
                if (isSnapUp) {
                    // 保证抢购没有过期才显示
                    val endTime = activityEndTime
                    // The bar is added only for a snap-up course whose end is still in the future,
                    // at index 1 as SnapUpTimer expects.
                    if (endTime != null && endTime.isFutureDate()) {
                        val item = ActivityItemViewBinder.ActivityItem(course)
                        items.add(item)
                        snapUpItem = item
                        // 倒计时触发
                        startSnapUpCountdown(course, item)
                    }
                }
                // 添加 课程详情
                items.add(CourseDetailInfoItemViewBinder.CourseDetailInfoItem(course))

                // 课程介绍
                val content = this.content
                // catalogueIndex is set to the count after the introduction; image, bar, info,
                // title and text give 5.
                if (content.isNullOrEmpty().not()) {
                    items.add(TitleItemViewBinder.ItemData("课程介绍", style = Typeface.DEFAULT_BOLD))
                    items.add(RichTextItemViewBinder.RichTextData(content!!))
                }
                // 记录课程目录位置
                catalogueIndex = items.size
            }
        }, {
            // On error the bottom actions are hidden and the error view is shown.
            updateCourse(null)
            showError()
        })
        adapter.notifyDataSetChanged()
    }

    // 解析课程目录
    private fun onChapterListState(state: ResultState<List<CourseChapter>>) {
        state.parseState<List<CourseChapter>?>({
            it?.run run@{
                if (isEmpty()) {
                    return@run
                }
                // Clamped to the current size. If a reload cleared the list to 3 items while
                // catalogueIndex was 5, the catalogue goes in at 3.
                val insertIndex = if (catalogueIndex <= this@CourseDetailActivity.items.size)
                    catalogueIndex else this@CourseDetailActivity.items.size
                items.add(insertIndex, TitleItemViewBinder.ItemData("课程目录", style = Typeface.DEFAULT_BOLD))
                items.addAll(insertIndex + 1, this)
                // Opens the first chapter, whose toggle also notifies the adapter when it has
                // lessons; the chips are then rebuilt to include the catalogue title.
                onCatalogueSelect(this[0])
                updateNavigation(this@CourseDetailActivity.items)
            }
        })
    }

    // 解析推荐课程
    private fun onRecommendListState(state: ResultState<List<GoodsCourse>>) {
        // Both spinners are stopped on every result, success or failure.
        smart_refresh_layout.run {
            finishRefresh()
            finishLoadMore()
        }
        state.parseState<List<GoodsCourse>?>({ list ->
            if (page == 1) {
                // A first page turns refresh and load more back on.
                smart_refresh_layout.run {
                    // 恢复下拉刷新
                    setEnableRefresh(true)
                    // 开启上拉加载
                    setEnableLoadMore(true)
                }
            }
            // 无数据或者返回数量小于 10
            if (list == null || list.isEmpty() || list.size < 10) {
                // Fewer than 10 results means the last page: a page 2 with 7 courses shows the
                // no-more footer.
                smart_refresh_layout.finishLoadMoreWithNoMoreData()
            }
            if (list != null && !list.isNullOrEmpty()) {
                // The shared recommendTitle object is added once, on page 1, and lets the
                // decoration find titlePosition by identity.
                if (page == 1) {
                    items.add(recommendTitle)
                    updateNavigation(items)
                }
                items.addAll(list)
                adapter.notifyDataSetChanged()
            }
        }, {
            // A failure stops further loading instead of retrying.
            smart_refresh_layout.finishLoadMoreWithNoMoreData()
        })
    }

    // 收藏
    private fun onCollectedState(state: ResultState<Int>) {
        state.parseState<Int?>({
            // 同步本地收藏信息
            (viewModel.courseInfoData.value as? ResultState.Success)
                    ?.data?.run {
                        // The server value (null taken as 0) is written into the cached course and
                        // the icon is updated without a refetch.
                        isCollected = it ?: 0
                        tv_collection.setTopDrawable(if (isCollected == 1) R.mipmap.icon_collection_red else R.mipmap.icon_collection)
                    }
        })
    }

    // 免费领取
    private fun onBuyState(state: ResultState<Any>) {
        // A free claim marks the cached course as bought and refreshes the bottom bar; failure
        // shows the server message or a fallback.
        dismissLoadingDialog()
        state.parseState<Any?>({
            // 刷新课程信息
            (viewModel.courseInfoData.value as? ResultState.Success)
                    ?.data?.run {
                        isBuy = 1
                        updateCourse(this)
                        // 刷新登录信息
                        AppGlobal.postLogoutState()
                    }
        }, {
                showToast(it.msg ?: "课程领取失败，请重试")
        })
    }

    // 选择优惠券后的实付价格
    private fun onPriceCalculated(state: ResultState<Pair<CouponBean, Float>>) {
        // A null pair or null price leaves both dialogs as they are; otherwise the coupon picker
        // closes and the pay dialog takes the new price.
        dismissLoadingDialog()
        state.parseState<Pair<CouponBean, Float?>?>( { pair ->
            pair ?: return@parseState
            val (coupon, price) = pair
            price?.run {
                couponDialog.dismiss()
                payDialog.applyCoupon(coupon, this)
            }
        }, { showToast(it.msg ?: "优惠券加载失败，请重试") } )
    }

    private fun onCouponListState(state: ResultState<List<CouponBean>>) {
        dismissLoadingDialog()
        // Opens the pay dialog for the loaded course with the returned coupons; nothing opens if
        // no course is loaded.
        state.parseState<List<CouponBean>?>( { couponList ->
            (viewModel.courseInfoData.value as? ResultState.Success)
                    ?.data?.run {
                        payDialog.showPayDialog(this, couponList)
                    }
        }, {
            showToast(it.msg ?: "请求失败，请重试")
        } )
    }

    private fun onPayOrderState(state: ResultState<GoodsOrderInfo>) {
        dismissLoadingDialog()
        state.parseState<GoodsOrderInfo?>({ orderInfo ->
            if (orderInfo != null) {
                // payType 1 sends the WeChat request; any other value goes to Alipay with formStr.
                // A missing payInfo or payload does nothing.
                orderInfo.payInfo?.run {
                    // 区分支付类型
                    if (orderInfo.payType == 1) {
                        wxPayVO?.let { WeChatApi.sendPayRequest(it) }
                    } else {
                        aliPayVO?.run {
                            payViewModel.aliPay(this@CourseDetailActivity, formStr)
                        }
                    }
                }
            }
        }, {
            showToast(it.msg ?: "请求失败，请重试")
        })
    }

    /**
     * payStatus 1 counts as success and runs showGuideInfo(true). The course is reloaded after
     * every result, success, failure or error.
     */
    private fun onPayResultState(state: ResultState<GoodsOrderInfo>) {
        dismissLoadingDialog()
        state.parseState<GoodsOrderInfo?>({
            if (it != null && it.payStatus == 1) {
                AppGlobal.postLogoutState()
                showGuideInfo(true)
                showToast("支付成功")
            } else {
                showToast("支付失败")
            }
        }, {
            showToast(it.msg ?: "支付结果查询失败")
        })
        // 更新课程信息
        retryLoad()
    }

    private class CollectionClickListener(
            private val interval: Long = 500,
            private val activity: CourseDetailActivity
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            // A zero lastTime lets the first click through. After a click at t, one at t+300 is
            // dropped and one at t+600 is accepted.
            if (lastTime != 0L && currentTime - lastTime < interval) {
                return
            }
            lastTime = currentTime
            requireLogin {
                (activity.viewModel.courseInfoData.value as? ResultState.Success)?.data?.run {
                    // 收藏 或者 取消收藏
                    activity.viewModel.updateCollectState(courseNo, if (isCollected == 1) 0 else 1)
                }
            }
        }
    }

    private class BuyClickListener(
            private val interval: Long = 500,
            private val activity: CourseDetailActivity
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            if (lastTime != 0L && currentTime - lastTime < interval) {
                return
            }
            lastTime = currentTime
            requireLogin {
                (activity.viewModel.courseInfoData.value as? ResultState.Success)?.data?.run {
                    activity.showLoadingDialog()
                    // sellingType 2 claims for free (result in onBuyState). Otherwise coupons are
                    // requested only when isBuy is 0, continuing in onCouponListState.
                    if (sellingType == 2) {
                        activity.viewModel.freeCourseReceive(courseNo)
                    } else {
                        if (isBuy == 0) {
                            activity.couponViewModel.requestCoupons(courseNo)
                        }
                    }
                }
            }
        }
    }

    private class CallClickListener(
            private val interval: Long = 500,
            private val activity: CourseDetailActivity
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            if (lastTime != 0L && currentTime - lastTime < interval) {
                return
            }
            lastTime = currentTime
            activity.run {
                val phone = getString(R.string.default_service_phone_number)
                // Removes every "–" from the configured service number before dialing it.
                phone.replace("–", "").callPhone(this)
            }
        }
    }


    private class BackClickListener(
            private val interval: Long = 500,
            private val activity: CourseDetailActivity
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            if (lastTime != 0L && currentTime - lastTime < interval) {
                return
            }
            lastTime = currentTime
            // Throttled like the other buttons, so a quick double tap only goes back once.
            activity.onBackPressed()
        }
    }


    // 咨询指定课程的招生顾问
    private class GuideClickListener(
            private val interval: Long = 500,
            private val activity: CourseDetailActivity
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            if (lastTime != 0L && currentTime - lastTime < interval) {
                return
            }
            lastTime = currentTime
            // After login, asks for the course's consultant through showGuideInfo.
            activity.showGuideInfo()
        }

    }

}
