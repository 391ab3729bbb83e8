/*
 * Shows a bottom-anchored dialog listing the room's gifts in a paged grid and sends the chosen one
 * through the live room. View setup wires a RecyclerView to a page scroll helper and a page
 * indicator, fills the adapter from the static gift list on LiveRoomBaseActivity, and subscribes
 * to send-button clicks. The inner adapter and the fragment share selectedPosition: taps in the
 * adapter write it, and the send handler reads it to pick the gift. Subscriptions live in a
 * CompositeDisposable that each view creation makes afresh and view destruction disposes.
 */
package com.baijiayun.liveshow.ui.toolbox.gift

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.baijiayun.livecore.models.LPLiveGiftModel
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.BaseDialogFragment
import com.baijiayun.liveshow.ui.base.BaseViewModelFactory
import com.baijiayun.liveshow.ui.base.LiveRoomBaseActivity
import com.baijiayun.liveshow.ui.base.RouterViewModel
import com.baijiayun.liveshow.ui.drawable.DrawableBuilder
import com.baijiayun.liveshow.ui.drawable.StateListDrawableBuilder
import com.baijiayun.liveshow.ui.view.HorizontalPageLayoutManager
import com.baijiayun.liveshow.ui.view.PageIndicator
import com.baijiayun.liveshow.ui.view.PageScrollHelper
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.RxUtils

import app.mainthread.AndroidSchedulers
import rx.disposables.CompositeDisposable

class GiftDialogFragment : BaseDialogFragment() {
    // Shared with the hosting activity; null while the fragment is detached
    private val routerViewModel: RouterViewModel? by lazy {
        activity?.let {
            ViewModelProvider(it, BaseViewModelFactory { RouterViewModel() }).get(RouterViewModel::class.java)
        }
    }
    /**
     * Index of the chosen gift in the adapter's items, or -1 when nothing is chosen; written by
     * item taps and read by the send handler.
     */
    private var selectedPosition = -1
    /**
     * External callback set through setOnDismissListener and run after the dialog's own dismiss
     * handling.
     */
    private var clickListener: DialogInterface.OnDismissListener? = null
    private var giftAdapter: GiftAdapter? = null
    private var disposables: CompositeDisposable? = null

    override fun getLayoutId() = R.layout.bjls_fragment_gift

    override fun init(inState: Bundle?, savedInstanceState: Bundle?) {
        hideTitleBar()
        contentBackgroundColor(
            ContextCompat.getColor(
                context!!,
                R.color.live_half_transparent
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the send-button subscription together with the view, so a click cannot reach a
        // destroyed view; onViewCreated makes a new set.
        LPRxUtils.dispose(disposables)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        clickListener?.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared on every view creation because the new adapter starts with no highlighted cell.
        selectedPosition = -1
        disposables = CompositeDisposable()
        val tvSendGift = requireView().findViewById<View>(R.id.tvSendGift) as TextView
        val sendGiftDrawable = DrawableBuilder().solidColor(
            ContextCompat.getColor(
                context!!,
                R.color.bjy_live_btn_color
            )
        )
            .cornerRadius(DisplayUtils.dip2px(context!!, 16f))
            .build()
        tvSendGift.background = sendGiftDrawable
        giftAdapter = GiftAdapter()
        if (DisplayUtils.isPad(context!!)) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                HorizontalPageLayoutManager(1, 8)
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                HorizontalPageLayoutManager(2, 4)
        }
        val scrollHelper = PageScrollHelper()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            giftAdapter
        scrollHelper.setUpRecycleView(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<PageIndicator>(R.id.recyclerViewIndicator)
            .attachToRecyclerView(
                (requireView().findViewById<View>(R.id.recyclerView) as RecyclerView),
                scrollHelper
            )
        // The indicator's observer is registered before setDatas so that it receives the
        // data-change notification setDatas triggers.
        giftAdapter?.registerAdapterDataObserver(
            requireView().findViewById<PageIndicator>(
                R.id.recyclerViewIndicator
            ).adapterDataObserver
        )
        // The adapter keeps this list itself rather than a copy, so the send handler below changes
        // entries of that shared list in place.
        giftAdapter?.setDatas(LiveRoomBaseActivity.giftModels)
        disposables?.add(
            RxUtils.clicks(requireView().findViewById<View>(R.id.tvSendGift))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val currentTime = System.currentTimeMillis()
                    // A click within giftSendTimeOut milliseconds of the last recorded one is
                    // refused; with a timeout of 3000, a click at 10000 after one at 8000 is
                    // refused because 2000 < 3000. Without a router view model the last time
                    // counts as 0.
                    if (currentTime - (routerViewModel?.lastClickTimeMillis ?: 0L) < LiveRoomBaseActivity.giftSendTimeOut) {
                        showToast("请勿频繁送礼物")
                        return@subscribe
                    }
                    // Recorded before the selection check, so even a click with no gift chosen
                    // starts a new throttle interval; the time lives in the activity-scoped view
                    // model and so carries over when the dialog is reopened.
                    routerViewModel?.lastClickTimeMillis = currentTime

                    if (selectedPosition == -1) {
                        showToast("请选择礼物")
                        return@subscribe
                    }
                    // The dialog closes before the request is built; the remaining steps use only
                    // the adapter and the view model, not the view.
                    dismissAllowingStateLoss()
                    val selectedGiftModel: LPLiveGiftModel? = giftAdapter?.getItem(selectedPosition)
                    // The chosen model is filled in place with a count of one and the sender's
                    // name, user id and avatar URL before it goes to requestSendGift.
                    selectedGiftModel?.count = 1
                    val currentUser = routerViewModel?.liveRoom?.currentUser
                    selectedGiftModel?.name = currentUser?.name
                    selectedGiftModel?.userId = currentUser?.userId
                    selectedGiftModel?.url = currentUser?.avatar
                    routerViewModel?.liveRoom?.liveShowVM?.requestSendGift(selectedGiftModel)
                })
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        this.clickListener = listener
    }

    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        val screenHeight: Int = DisplayUtils.getScreenHeightPixels(context!!)
        val windowHeight: Int
        if (!DisplayUtils.isPad(context!!)) {
            // On phones the height is half the screen minus 70 dp; for a 2000-pixel screen where
            // 70 dp converts to 210 px, that is 1000 - 210 = 790 px, while pads get a fixed 200
            // dp.
            windowHeight = screenHeight / 2 - DisplayUtils.dip2px(context!!, 70f)
        } else {
            windowHeight = DisplayUtils.dip2px(context!!, 200f)
        }
        windowParams.height = windowHeight
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        windowParams.gravity = Gravity.BOTTOM or Gravity.END
        windowParams.windowAnimations = R.style.BJYShowLiveBaseSendMsgDialogAnim
    }

    inner class GiftAdapter : RecyclerView.Adapter<GiftViewHolder>() {
        /**
         * Item view that currently carries the selection highlight, so the next selection can
         * clear it without rebinding the whole list.
         */
        private var lastSelectedView: View? = null
        private var items: List<LPLiveGiftModel> = ArrayList()

        fun getItem(position: Int): LPLiveGiftModel {
            return items[position]
        }

        override fun getItemCount(): Int {
            return items.size
        }

        fun setDatas(items: List<LPLiveGiftModel>) {
            this.items = items
            notifyDataSetChanged()
        }

        @SuppressLint("RecyclerView")
        override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
            val giftModel = items[position]
            // When the chosen position is bound again, for example after recycling during a page
            // scroll, the highlight moves onto the holder now showing it; every other position is
            // bound unhighlighted.
            if (selectedPosition == position) {
                lastSelectedView?.isSelected = false
                holder.itemView.isSelected = true
                lastSelectedView = holder.itemView
            } else {
                holder.itemView.isSelected = false
            }
            // The listener captures this bind's position and model; a tap moves the highlight,
            // shows the gift in the preview image, records the selection for the send button and
            // passes it to the activity-wide click listener if one is set.
            holder.itemView.setOnClickListener { v ->
                lastSelectedView?.isSelected = false
                v.isSelected = true
                (requireView().findViewById<View>(R.id.ivChooseGift) as ImageView).setImageResource(giftModel.imgResId)
                selectedPosition = position
                lastSelectedView = v
                LiveRoomBaseActivity.lpRoomGiftClickListener
                    ?.onClick(v, routerViewModel?.liveRoom, null, giftModel, position)
            }
            holder.ivGift.setImageResource(giftModel.imgResId)
            // The sticky badge shows only for gifts whose isShowBig flag is set.
            holder.ivSticky.visibility = if (giftModel.isShowBig) View.VISIBLE else View.GONE
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftViewHolder {
            val inflate = LayoutInflater.from(parent.context).inflate(R.layout.bjls_item_gift, parent, false)
            return GiftViewHolder(inflate)
        }

    }

    class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivGift: ImageView = itemView.findViewById<View>(R.id.ivGift) as AppCompatImageView
        val tvGiftPrice: TextView = itemView.findViewById(R.id.tvGiftPrice)
        val ivSticky: ImageView = itemView.findViewById<View>(R.id.ivSticky) as AppCompatImageView

        /**
         * The background follows the selected state: a transparent stroke normally and a white
         * stroke with rounded corners when selected, both 2 dp wide, which is what the adapter's
         * isSelected changes switch between.
         */
        init {
            val drawable0 = DrawableBuilder().strokeColor(Color.TRANSPARENT)
                .strokeWidth(DisplayUtils.dip2px(itemView.context, 2f)).build()
            val drawable1 = DrawableBuilder().strokeColor(Color.WHITE)
                .strokeWidth(DisplayUtils.dip2px(itemView.context, 2f))
                .cornerRadius(DisplayUtils.dip2px(itemView.context, 1f)).build()
            val stateListDrawable =
                StateListDrawableBuilder().normal(drawable0).selected(drawable1).build()
            itemView.background = stateListDrawable
        }
    }
}
