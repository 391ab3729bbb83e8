/*
 * Builds a bottom tab bar from a list of TabItem entries, inflating one tab view per item with a
 * title and a Lottie icon. Selecting a tab marks its title selected, plays its icon animation and
 * cancels every other tab's animation, then notifies the listener. The styling setters reapply to
 * all existing tabs, and XML attributes are read once at construction. setTabItems must run before
 * any tab views exist; the selected index survives recreation through a Bundle.
 */
package sx.common.view

import android.animation.Animator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RawRes
import androidx.appcompat.widget.LinearLayoutCompat
import com.airbnb.lottie.LottieAnimationView
import app.base.ext.lastTime
import app.base.ext.viewDpToPx
import sx.common.R

class LottieNavigation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    /**
     * Created on first access, which is the addView call in init; tabs are added to it in index
     * order.
     */
    private val tabsContainer: LinearLayoutCompat by lazy {
        LinearLayoutCompat(context).apply {
            orientation = LinearLayout.HORIZONTAL
        }
    }
    private val tabItems = mutableListOf<TabItem>()

    /**
     * Equals the item count after populateTabs; updateSelection and refreshTabViews loop up to it,
     * so they touch no views before setTabItems runs.
     */
    var tabCount: Int = 0
        private set
    /**
     * Read from the ln_animSpeed attribute and applied to each icon when bindTab binds it.
     */
    private var animSpeed = 2.4f
    private var mCurrentTab = 0

    // Attributes
    var currentTab: Int
        get() = mCurrentTab
        set(value) {
            // Stores the index, updates the views, then notifies. Direct assignments notify every
            // time, but the click handler assigns only when the index differs, so tapping the
            // selected tab fires no callback.
            mCurrentTab = value
            updateSelection(value)
            tabSelectListener?.onTabSelected(value)
        }
    /**
     * readAttributes calls these setters during init, before any tabs exist, so the refresh loop
     * runs zero times there.
     */
    var iconSize: Float = 0f
        set(value) {
            field = value
            refreshTabViews()
        }
    var iconMargin: Float = 0f
        set(value) {
            field = value
            refreshTabViews()
        }
    /**
     * Passed to TextView.setTextSize(float), which treats it as sp.
     */
    val textSize = 12f
    var textColor: ColorStateList =
        ColorStateList.valueOf(Color.BLACK)
        set(value) {
            field = value
            refreshTabViews()
        }
    private var tabSelectListener: OnTabSelectListener? = null

    init {
        addView(tabsContainer)
        readAttributes(attrs)
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener?) {
        tabSelectListener = listener
    }

    private fun readAttributes(attrs: AttributeSet?) {
        attrs?.apply {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LottieNavigation)
            // Returns null when the attribute is absent, which keeps the default black.
            typedArray.getColorStateList(R.styleable.LottieNavigation_ln_textColor)?.apply {
                textColor = this
            }
            // The default is 24dp converted to pixels; iconMargin and animSpeed fall back to their
            // current values.
            iconSize = typedArray.getDimension(
                R.styleable.LottieNavigation_ln_iconSize,
                this@LottieNavigation.viewDpToPx(24).toFloat()
            )
            iconMargin = typedArray.getDimension(
                R.styleable.LottieNavigation_ln_iconMargin,
                iconMargin
            )
            animSpeed = typedArray.getFloat(R.styleable.LottieNavigation_ln_animSpeed, animSpeed)
            typedArray.recycle()
        }
    }

    fun setTabItems(tabItems: List<TabItem>) {
        // An empty list is ignored and the existing tabs stay.
        if (tabItems.isNotEmpty()) {
            this.tabItems.clear()
            this.tabItems.addAll(tabItems)
            populateTabs()
        }
    }

    private fun populateTabs() {
        tabsContainer.removeAllViews()
        tabCount = tabItems.size
        for (index in 0 until tabCount) {
            val tabView = View.inflate(context, R.layout.layout_lottie_navigation_tab, null)
            // The tag carries the tab index so the click handler can read its position from the
            // view.
            tabView.tag = index
            bindTab(index, tabView)
        }
        refreshTabViews()
    }

    private fun bindTab(index: Int, tabView: View) {
        val txtTitle = tabView.findViewById<TextView>(R.id.tv_tab_title)
        txtTitle.text = tabItems[index].title
        txtTitle.setTextColor(textColor)
        val imgTabIcon = tabView.findViewById<LottieAnimationView>(R.id.img_tab_icon)
        imgTabIcon.apply {
            imageAssetsFolder = "raw/"
            setAnimation(tabItems[index].icon)
            setMinAndMaxProgress(0f, 1f)
            // Tab 1 starts at progress 0.11 instead of 0, and the cancel listener resets it to the
            // same value, so a deselected tab goes back to its starting frame.
            progress = if (index == 1) 0.11f else 0f
            speed = animSpeed
            addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator) {}

                override fun onAnimationEnd(p0: Animator) {}

                override fun onAnimationCancel(p0: Animator) {
                    progress = if (index == 1) 0.11f else 0f
                }

                override fun onAnimationStart(p0: Animator) {}

            })
        }

        tabView.setOnClickListener {
            val now = System.currentTimeMillis()
            // lastTime, imported from app.base.ext, holds the time of the last accepted click.
            // Clicks within 500 ms of it are dropped: clicks at 1000 and 1300 ms accept only the
            // first.
            if (lastTime != 0L && now - lastTime < 500) return@setOnClickListener
            lastTime = now
            val position = it.tag as Int
            if (currentTab != position) {
                currentTab = position
            }
        }
        // A width of 0 with weight 1 and a height of -1 (MATCH_PARENT) gives every tab an equal
        // share of the width.
        tabsContainer.addView(
            tabView, index, LinearLayoutCompat.LayoutParams(
                0, -1, 1f
            )
        )
    }

    fun setTextColor(color: Int) {
        textColor = ColorStateList.valueOf(color)
    }

    override fun onSaveInstanceState(): Parcelable? {
        // Wraps the parent state under "instanceState" next to the selected index, and
        // onRestoreInstanceState unwraps both keys.
        val bundle = Bundle()
        bundle.putParcelable("instanceState", super.onSaveInstanceState())
        bundle.putInt("mCurrentTab", currentTab)
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        var ret = state
        if (ret is Bundle) {
            // Writes the backing field directly, so restoring does not notify the listener. The
            // views are updated only for a non-zero index when tabs already exist.
            mCurrentTab = ret.getInt("mCurrentTab")
            ret = ret.getParcelable("instanceState")
            if (currentTab != 0 && tabsContainer.childCount > 0) {
                updateSelection(currentTab)
            }
        }
        super.onRestoreInstanceState(ret)
    }

    /**
     * The parameter shadows the property: title selection compares against the property and the
     * animation against the parameter. At every call site both hold the same value.
     */
    private fun updateSelection(currentTab: Int) {
        for (index in 0 until tabCount) {
            val tabView = tabsContainer.getChildAt(index)
            val txtTitle = tabView.findViewById<TextView>(R.id.tv_tab_title)
            txtTitle.run { isSelected = index == this@LottieNavigation.currentTab }
            val imgTabIcon = tabView.findViewById<LottieAnimationView>(R.id.img_tab_icon)
            if (index == currentTab) {
                imgTabIcon.playAnimation()
            } else {
                imgTabIcon.cancelAnimation()
            }
        }
    }

    /**
     * Reapplies colour, selection, text size, animation state, icon size and bottom margin to
     * every tab. iconSize and iconMargin are truncated to whole pixels.
     */
    private fun refreshTabViews() {
        for (index in 0 until tabCount) {
            val tabView = tabsContainer.getChildAt(index)
            val txtTitle = tabView.findViewById<TextView>(R.id.tv_tab_title)
            txtTitle.setTextColor(this@LottieNavigation.textColor)
            txtTitle.run { isSelected = index == this@LottieNavigation.currentTab }
            txtTitle.setTextSize(this.textSize)
            val imgTabIcon = tabView.findViewById<LottieAnimationView>(R.id.img_tab_icon)
            if (index == this@LottieNavigation.currentTab) {
                imgTabIcon.playAnimation()
            } else {
                imgTabIcon.cancelAnimation()
            }
            val params = LinearLayoutCompat.LayoutParams(
                iconSize.toInt(), iconSize.toInt()
            )
            params.bottomMargin = this@LottieNavigation.iconMargin.toInt()
            imgTabIcon.layoutParams = params
        }
    }

    interface OnTabSelectListener {
        fun onTabSelected(position: Int)
    }

    data class TabItem(val title: String, @RawRes val icon: Int) {
        override fun toString(): String {
            return "TabEntity(title=$title, icon=$icon)"
        }
    }

}
