/*
 * Shows the admin side of a rollcall in one dialog, with three screens: a duration picker, a
 * running countdown and the result lists. showRollCallState clears a single container and inflates
 * each screen into it. A RouterListener supplies the current status and the live room used to
 * start a rollcall, and it receives dismiss and restart requests. If no listener is set before the
 * view is created, the first draw finds no status and shows nothing. The caller sets the result
 * model and duration through public fields, then sends ticks through setRollCallCountDown, which
 * edits the screen in place. checkedIndex keeps the chosen duration across redraws, while
 * selectResultIndex tracks the result tab and is reset on each result redraw.
 */
package com.baijiayun.liveuibase.toolbox.rollcall

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.baijiayun.livecore.models.LPRoomRollCallResultModel
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BaseDialogFragment
import com.baijiayun.liveuibase.base.RouterListener
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder
import com.baijiayun.liveuibase.widgets.common.StateTextView

class AdminRollCallDialogFragment : BaseDialogFragment() {

    /**
     * Read only when the CoolDown or End screen is drawn; while it is null, those screens stay
     * empty.
     */
    var lpRoomRollCallResultModel: LPRoomRollCallResultModel? = null
    /**
     * Seconds passed as countDown on the first draw in onViewCreated, shown in the Going tip or on
     * the disabled restart button.
     */
    var duration = 0;
    private var routerListener: RouterListener? = null

    /**
     * Index 0 to 3 of the selected duration option, which rollCallTime maps to 10, 20, 30 or 60
     * seconds. It is a field, so reopening the picker restores the last choice.
     */
    private var checkedIndex = 0
    /**
     * Result tab: 0 shows the nackList users, 1 shows the ackList users.
     */
    private var selectResultIndex = 0

    /**
     * These lazy colours and drawables are resolved on first use and then reused by every option
     * and tab, so first use must happen while attached, since context!! throws otherwise.
     */
    private val checkedTextColor by lazy {
        ThemeDataUtil.getColorFromThemeConfigByAttrId(context!!, R.attr.base_theme_dialog_positive_text_color)
    }

    private val unCheckedTextColor by lazy {
        ThemeDataUtil.getColorFromThemeConfigByAttrId(context!!, R.attr.base_theme_window_main_text_color)
    }

    /**
     * Filled with the product colour, this marks the selected duration option; unCheckedDrawable
     * below is the outlined background for the other options.
     */
    private val checkedDrawable by lazy {
        DrawableBuilder()
            .cornerRadius(context!!.resources.getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
            .solidColor(
            ThemeDataUtil.getColorFromThemeConfigByAttrId(
                context!!,
                R.attr.base_theme_live_product_color
            )
        ).build()
    }

    private val unCheckedDrawable by lazy {
        DrawableBuilder()
            .cornerRadius(context!!.resources.getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
            .strokeColor(ContextCompat.getColor(context!!, R.color.base_divider_line_other))
            .strokeWidth(2)
            .build()
    }

    /**
     * Tab backgrounds on the result screen: outlined for the tab not shown, filled
     * (selectDrawable) for the tab shown; only two corners get the radius.
     */
    private val unSelectDrawable by lazy {
        val radius = context!!.resources.getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius)
        DrawableBuilder()
            .cornerRadii(radius, radius, 0, 0)
            .strokeColor(ContextCompat.getColor(context!!, R.color.base_divider_line_other))
            .strokeWidth(2)
            .build()
    }

    private val selectDrawable by lazy {
        val radius = context!!.resources.getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius)
        DrawableBuilder()
            .cornerRadii(radius, radius, 0, 0)
            .solidColor(
                ThemeDataUtil.getColorFromThemeConfigByAttrId(
                    context!!,
                    R.attr.base_theme_live_product_color
                )
            )
            .build()
    }

    /**
     * A single shared placeholder, an image above a text, kept together as a packed vertical
     * chain. Because there is only one instance, addEmptyList detaches it before each reuse.
     */
    private val emptyView by lazy {
        ConstraintLayout(context!!).apply {
            val iv = ImageView(requireContext()).apply {
                id = View.generateViewId()
                setImageResource(R.drawable.base_ic_rollcall_empty)
            }
            val tv = TextView(requireContext()).apply {
                id = View.generateViewId()
                text = getString(R.string.base_live_no_data)
                setTextColor(
                    ThemeDataUtil.getColorFromThemeConfigByAttrId(
                        requireContext(),
                        R.attr.base_theme_window_assistant_text_color
                    )
                )
            }
            // Despite its name, these params go to the image. They tie its top to the parent (id 0
            // is PARENT_ID) and its bottom to the text's top, and set the packed style on this
            // chain head.
            val tvParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topToTop = 0
                startToStart = 0
                endToEnd = 0
                bottomToTop = tv.id
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            }
            // These params go to the text. They tie its top to the image's bottom and its bottom
            // to the parent, which closes the chain.
            val ivParams =
                ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    bottomToBottom = 0
                    startToStart = 0
                    endToEnd = 0
                    topToBottom = iv.id
                }
            addView(iv, tvParams)
            addView(tv, ivParams)
        }
    }

    /**
     * Looked up in the dialog's root view and cached on first use. The result layout reuses this
     * id, so the first lookup must happen before that layout is added; the removeAllViews call at
     * the start of the first showRollCallState does this.
     */
    private val container: LinearLayout by lazy {
        view!!.findViewById<LinearLayout>(R.id.ll_user_container)
    }

    override fun getLayoutId(): Int {
        return R.layout.uibase_dialog_roll_call_admin
    }

    /**
     * The dialog can't be cancelled by back or an outside touch, so leaving goes only through
     * iv_close.
     */
    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.window?.setBackgroundDrawable(
            DrawableBuilder()
                .rectangle()
                .solidColor(
                    ThemeDataUtil.getColorFromThemeConfigByAttrId(
                        context,
                        R.attr.base_theme_window_bg_color
                    )
                )
                .cornerRadius(resources.getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius)).build()
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideTitleBar()
        (this.view?.findViewById<View>(R.id.iv_close) as AppCompatImageView).setOnClickListener {
            routerListener?.onDismissRollCall()
        }
        // With no router, the status is null and the else branch leaves the container empty.
        showRollCallState(routerListener?.getRollCallStatus(), duration)
    }

    fun setRouterListener(routerListener: RouterListener) {
        this.routerListener = routerListener
    }

    /**
     * Fixed width from a dimension, wrapped height, centred on screen.
     */
    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        super.setWindowParams(windowParams)
        windowParams.apply {
            width = resources.getDimensionPixelSize(R.dimen.bjy_base_live_roll_call_width)
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER
        }
    }

    /**
     * Every call rebuilds from scratch: the container is cleared first, so the previous screen's
     * views and listeners are dropped.
     */
    fun showRollCallState(status: RollCallStatus?, countDown: Int = 0) {
        container.removeAllViews()
        when (status) {
            RollCallStatus.None, RollCallStatus.Start -> {
                val view = View.inflate(container.context, R.layout.uibase_layout_roll_call_start, null)
                container.addView(view)
                // Re-applies the highlight for the remembered checkedIndex and the matching time
                // text before the listeners are set.
                setDefaultStyle(view)
                view.findViewById<TextView>(R.id.tv_10s).setOnClickListener {
                    clickRollCallTime(view, 0)
                }
                view.findViewById<TextView>(R.id.tv_20s).setOnClickListener {
                    clickRollCallTime(view, 1)
                }
                view.findViewById<TextView>(R.id.tv_30s).setOnClickListener {
                    clickRollCallTime(view, 2)
                }
                view.findViewById<TextView>(R.id.tv_60s).setOnClickListener {
                    clickRollCallTime(view, 3)
                }
                view.findViewById<StateTextView>(R.id.tv_confirm).setOnClickListener {
                    // Starts with the chosen seconds, e.g. checkedIndex 3 sends 60; this screen is
                    // not redrawn here.
                    routerListener?.getLiveRoom()?.toolBoxVM?.startRollCall(rollCallTime)
                }
            }

            // Later ticks change only the tip text through setRollCallCountDown and don't redraw
            // this screen.
            RollCallStatus.Going -> {
                val view = View.inflate(container.context, R.layout.uibase_layout_roll_call_going, null)
                container.addView(view)

                val countDownTip = SpannableString(
                    getString(
                        R.string.base_live_roll_call_count_down_result,
                        countDown
                    )
                )
                // The span covers one character below 10 and two from 10 up, e.g. 7 gives [0,1)
                // and 15 gives [0,2). This colours the number when the formatted text starts with
                // it.
                val end = if (countDown >= 10) 2 else 1
                countDownTip.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            container.context,
                            R.color.base_warning_color
                        )
                    ), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                view.findViewById<TextView>(R.id.tv_countdown_tip).text = countDownTip
            }

            RollCallStatus.CoolDown, RollCallStatus.End -> {
                // Without data the screen stays blank, since the container was already cleared.
                if (lpRoomRollCallResultModel == null) return
                // Each redraw opens on the not-answered tab, matching the styling set just below.
                selectResultIndex = 0
                val view = View.inflate(container.context, R.layout.uibase_layout_roll_call_result, null)
                val nAckCount = lpRoomRollCallResultModel?.nackList?.size ?: 0
                val ackCount = lpRoomRollCallResultModel?.ackList?.size ?: 0

                view.findViewById<TextView>(R.id.tv_roll_call_ack_count).text =
                    getString(R.string.base_live_roll_call_result_answer_count, ackCount)
                view.findViewById<TextView>(R.id.tv_roll_call_nack_count).text =
                    getString(R.string.base_live_roll_call_result_not_answer_count, nAckCount)

                view.findViewById<TextView>(R.id.tv_roll_call_nack_count).background = selectDrawable
                view.findViewById<TextView>(R.id.tv_roll_call_ack_count).background = unSelectDrawable

                view.findViewById<TextView>(R.id.tv_roll_call_nack_count).setTextColor(checkedTextColor)
                view.findViewById<TextView>(R.id.tv_roll_call_ack_count).setTextColor(unCheckedTextColor)

                // The click lambdas and posted runnables capture these locals by reference, so
                // they see the list views assigned further down and the placeholder assigned when
                // the post runs. A tab click before that post finds the placeholder null and
                // leaves it untouched.
                var nAckUserView: ViewGroup? = null
                var ackUserView: ViewGroup? = null
                var emptyView: ViewGroup? = null
                // Only a cooldown with time left disables the restart button and shows the
                // seconds; End, or a count of 0, enables it.
                if (status == RollCallStatus.CoolDown && countDown != 0) {
                    view.findViewById<StateTextView>(R.id.tv_roll_call).text =
                        getString(R.string.base_live_roll_call_again_count_down, countDown)
                    view.findViewById<StateTextView>(R.id.tv_roll_call).isEnabled = false
                } else {
                    view.findViewById<StateTextView>(R.id.tv_roll_call).text =
                        getString(R.string.base_live_roll_call_again)
                    view.findViewById<StateTextView>(R.id.tv_roll_call).isEnabled = true
                }

                // Restart first updates the router's status, then redraws the picker here, so the
                // two agree.
                view.findViewById<StateTextView>(R.id.tv_roll_call).setOnClickListener {
                    routerListener?.setRollCallStatus(RollCallStatus.Start)
                    showRollCallState(RollCallStatus.Start)
                }
                view.findViewById<TextView>(R.id.tv_roll_call_nack_count).setOnClickListener {
                    // Repeated clicks on the tab already shown do nothing.
                    if (selectResultIndex == 0) return@setOnClickListener
                    selectResultIndex = 0
                    view.findViewById<TextView>(R.id.tv_roll_call_nack_count).background = selectDrawable
                    view.findViewById<TextView>(R.id.tv_roll_call_ack_count).background = unSelectDrawable
                    view.findViewById<TextView>(R.id.tv_roll_call_nack_count).setTextColor(checkedTextColor)
                    view.findViewById<TextView>(R.id.tv_roll_call_ack_count).setTextColor(unCheckedTextColor)

                    // Shows the not-answered list if it exists, otherwise the placeholder; the
                    // answered tab below follows the same pattern.
                    if (nAckUserView != null) {
                        nAckUserView?.visibility = View.VISIBLE
                        ackUserView?.visibility = View.GONE
                        emptyView?.visibility = View.GONE
                    } else {
                        ackUserView?.visibility = View.GONE
                        nAckUserView?.visibility = View.GONE
                        emptyView?.visibility = View.VISIBLE
                    }
                }
                view.findViewById<TextView>(R.id.tv_roll_call_ack_count).setOnClickListener {
                    if (selectResultIndex == 1) return@setOnClickListener
                    selectResultIndex = 1
                    view.findViewById<TextView>(R.id.tv_roll_call_ack_count).background = selectDrawable
                    view.findViewById<TextView>(R.id.tv_roll_call_nack_count).background = unSelectDrawable
                    view.findViewById<TextView>(R.id.tv_roll_call_nack_count).setTextColor(unCheckedTextColor)
                    view.findViewById<TextView>(R.id.tv_roll_call_ack_count).setTextColor(checkedTextColor)

                    if (ackUserView != null) {
                        nAckUserView?.visibility = View.GONE
                        ackUserView?.visibility = View.VISIBLE
                        emptyView?.visibility = View.GONE
                    } else {
                        nAckUserView?.visibility = View.GONE
                        ackUserView?.visibility = View.GONE
                        emptyView?.visibility = View.VISIBLE
                    }

                }

                // With no users at all, the result view wraps its content and only the placeholder
                // is added.
                if (nAckCount == 0 && ackCount == 0) {
                    container.addView(view)
                    // Posted so that a layout pass has run and addEmptyList can read a measured
                    // parent height. The context check skips the work if the fragment was detached
                    // in the meantime.
                    view.post {
                        if (context == null) return@post
                        val listContainer = view.findViewById<LinearLayout>(R.id.ll_user_container)
                        emptyView = addEmptyList(listContainer)
                    }
                } else {
                    // When there are users, the result view gets a fixed height. On a pad it is
                    // 450/768 of the screen height (768 px gives 450, 1536 gives 900); elsewhere
                    // it is the screen height minus 100 dp.
                    val height = if (DisplayUtils.isPad(container.context)) {
                        (DisplayUtils.getScreenHeightPixels(container.context) * 450.0 / 768).toInt()
                    } else {
                        DisplayUtils.getScreenHeightPixels(container.context) - DisplayUtils.dip2px(container.context, 100f)
                    }
                    val viewParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height
                    )
                    container.addView(view, viewParams)
                    // Runs after both lists below have been added. It adds the placeholder, then
                    // leaves only the not-answered list visible, or only the placeholder if that
                    // list is null. Until it runs, both lists show.
                    view.post {
                        if (context == null) return@post
                        val listContainer = view.findViewById<LinearLayout>(R.id.ll_user_container)
                        emptyView = addEmptyList(listContainer)
                        if (nAckUserView != null) {
                            nAckUserView?.visibility = View.VISIBLE
                            ackUserView?.visibility = View.GONE
                            emptyView?.visibility = View.GONE
                        } else {
                            ackUserView?.visibility = View.GONE
                            nAckUserView?.visibility = View.GONE
                            emptyView?.visibility = View.VISIBLE
                        }
                    }

                    // A list is null when its source list is null or empty; that tab then falls
                    // back to the placeholder.
                    nAckUserView = addUserList(lpRoomRollCallResultModel!!.nackList)
                    nAckUserView?.apply {
                        view.findViewById<LinearLayout>(R.id.ll_user_container).addView(
                            this,
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        )
                    }
                    ackUserView = addUserList(lpRoomRollCallResultModel!!.ackList)
                    ackUserView?.apply {
                        view.findViewById<LinearLayout>(R.id.ll_user_container).addView(
                            this,
                            LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        )
                    }
                }


            }

            else -> {}
        }
    }

    /**
     * Builds a vertical column with one centred name per user and 4 dp of padding above and below
     * each name. It returns null for null or empty input, and callers treat that as "show the
     * placeholder".
     */
    private fun addUserList(list: List<LPRoomRollCallResultModel.User>?): ViewGroup? {
        if (list == null || list.isEmpty()) {
            return null
        }
        return LinearLayout(context!!).apply {
            orientation = LinearLayout.VERTICAL
            list.forEach {
                addView(TextView(context).apply {
                    text = it.name
                    setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color))
                    gravity = Gravity.CENTER
                    DisplayUtils.dip2px(context, 4f).let {
                        setPadding(0,it,0,it)
                    }
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
    }

    /**
     * Maps checkedIndex to seconds; any other index falls back to 10.
     */
    private val rollCallTime
        get() = when (checkedIndex) {
            0 -> 10
            1 -> 20
            2 -> 30
            3 -> 60
            else -> 10
        }

    /**
     * Unhighlights all four options, then highlights checkedIndex, which also refreshes the time
     * summary text.
     */
    private fun setDefaultStyle(view: View) {
        switchCheckedRollCallTime(0, view, false)
        switchCheckedRollCallTime(1, view, false)
        switchCheckedRollCallTime(2, view, false)
        switchCheckedRollCallTime(3, view, false)
        switchCheckedRollCallTime(checkedIndex, view, true)
    }

    /**
     * Unhighlights the old option and highlights the new one; the second call stores index in
     * checkedIndex.
     */
    private fun clickRollCallTime(view: View, index: Int) {
        if (checkedIndex == index) {
            return
        }
        switchCheckedRollCallTime(checkedIndex, view, false)
        switchCheckedRollCallTime(index, view)

    }

    // the empty placeholder takes the full measured height of the list's parent
    private fun addEmptyList(group: ViewGroup): ViewGroup {
        val width = LinearLayout.LayoutParams.MATCH_PARENT
        val groupHeight = (group.parent as ViewGroup).measuredHeight
        val viewParams =LinearLayout.LayoutParams(width, groupHeight).apply {
            gravity = Gravity.CENTER
        }
        // There is one shared placeholder, and addView throws if a child already has a parent, so
        // it is first detached, e.g. from an earlier result screen's list.
        removeViewFromParent(emptyView)
        group.addView(emptyView, viewParams)
        return emptyView
    }

    /**
     * A view with no parent is left as is.
     */
    private fun removeViewFromParent(view: View) {
        val parent = view.parent ?: return
        (parent as ViewGroup).removeView(view)
    }


    /**
     * The checkedIndex parameter shadows the field; an index outside 0 to 3 restyles nothing.
     */
    private fun switchCheckedRollCallTime(checkedIndex: Int, view: View, checked: Boolean = true) {
        val textColor = if (checked) {
            checkedTextColor
        } else {
            unCheckedTextColor
        }
        val drawable = if (checked) {
            checkedDrawable
        } else {
            unCheckedDrawable
        }
        when (checkedIndex) {
            0 -> {
                view.findViewById<TextView>(R.id.tv_10s).run {
                    setTextColor(textColor)
                    background = drawable
                }
            }

            1 -> {
                view.findViewById<TextView>(R.id.tv_20s).run {
                    setTextColor(textColor)
                    background = drawable
                }
            }

            2 -> {
                view.findViewById<TextView>(R.id.tv_30s).run {
                    setTextColor(textColor)
                    background = drawable
                }
            }

            3 -> {
                view.findViewById<TextView>(R.id.tv_60s).run {
                    setTextColor(textColor)
                    background = drawable
                }
            }
        }
        // The field must be set before rollCallTime is read, because the getter depends on it;
        // e.g. checking 2 stores 2 and the summary shows 30.
        if (checked) {
            this.checkedIndex = checkedIndex
            view.findViewById<TextView>(R.id.tv_roll_call_time).text =
                getString(R.string.base_live_roll_call_count_down_setting, rollCallTime)
        }
    }


    /**
     * Updates the current screen in place without redrawing. showResult true rewrites the Going
     * tip; false rewrites the restart button on the result screen. Safe calls skip views that the
     * current screen lacks.
     */
    fun setRollCallCountDown(countDown: Int, showResult: Boolean = true) {
        // Returns early once detached, since the lookups below need the fragment's view and
        // context.
        if (isDetached) return
        if (showResult) {
            val countDownTip = SpannableString(
                getString(
                    R.string.base_live_roll_call_count_down_result,
                    countDown
                )
            )
            val end = if (countDown >= 10) 2 else 1
            countDownTip.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        container.context,
                        R.color.base_warning_color
                    )
                ), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view?.findViewById<TextView>(R.id.tv_countdown_tip)?.text = countDownTip
        } else {
            // A count of 0 enables restart with the plain label; any other value disables it and
            // shows the remaining seconds, as on the first draw.
            if (countDown == 0) {
                view?.findViewById<StateTextView>(R.id.tv_roll_call)?.isEnabled = true
                view?.findViewById<StateTextView>(R.id.tv_roll_call)?.text =
                    getString(R.string.base_live_roll_call_again)
            } else {
                view?.findViewById<StateTextView>(R.id.tv_roll_call)?.isEnabled = false
                view?.findViewById<StateTextView>(R.id.tv_roll_call)?.text =
                    getString(R.string.base_live_roll_call_again_count_down, countDown)
            }
        }
    }

    /**
     * Opens and closes without a window animation.
     */
    override fun hasWindowAnim(): Boolean {
        return false
    }

    /**
     * Left empty; setup happens in onViewCreated and onStart.
     */
    override fun init(savedInstanceState: Bundle?, arguments: Bundle?) {
    }
}
