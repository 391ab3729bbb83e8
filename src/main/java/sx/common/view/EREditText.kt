/*
 * Builds a vertical form field from XML attributes: an optional title TextView, a content view and
 * an optional tips TextView, stacked in that order. The content view is an EditText when the
 * enable attribute is true, and a read-only grey TextView otherwise. Everything is decided once in
 * init, so later changes to backgroundRes or minHeight do not restyle the children.
 */
package sx.common.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import app.base.ext.viewDpToPx
import sx.common.R

class EREditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private var title: String? = null
    /**
     * While init reads attributes, contentView is still null, so assigning content only stores the
     * field and the getter returns it. After that, both directions go through the view's text.
     */
    var content: String = ""
        get() {
            return contentView?.text?.toString() ?: field
        }
        set(value) {
            field = value
            contentView?.text = value
        }
    private var hint: String? = null
    private var tipsText: String? = null
    private var tipsShown: Boolean = false
    private var titleShown: Boolean = true
    /**
     * Defaults to false, so a view built without XML attributes gets a read-only TextView. From
     * XML, the attribute default is true.
     */
    private var enabled: Boolean = false
    var contentView: TextView? = null
        private set
    var tipsView: TextView? = null
        private set
    var titleView: TextView? = null
        private set

    /**
     * Java callers set this through setBackground(int). It is applied to the content view only
     * once, in init.
     */
    @DrawableRes
    @set:JvmName("setBackground")
    var backgroundRes = 0

    /**
     * These are viewDpToPx of 20 and 15. verticalPadding also serves as the top margin above the
     * content and tips views.
     */
    private val horizontalPadding = viewDpToPx(15 + 5)
    private val verticalPadding = viewDpToPx(10 + 5)
    var minHeight: Int = 0
    init {
        orientation = VERTICAL
        if(attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.EREditText)
            title = a.getString(R.styleable.EREditText_ere_title)
            content = a.getString(R.styleable.EREditText_ere_content) ?: ""
            hint = a.getString(R.styleable.EREditText_ere_hint)
            tipsShown = a.getBoolean(R.styleable.EREditText_ere_tips_show, false)
            titleShown = a.getBoolean(R.styleable.EREditText_ere_title_show, true)
            enabled = a.getBoolean(R.styleable.EREditText_ere_enable, true)
            backgroundRes = a.getResourceId(R.styleable.EREditText_ere_background, 0)
            minHeight = a.getDimensionPixelSize(R.styleable.EREditText_ere_content_min_height, 0)
            a.recycle()
        }

        // Captured before contentView is assigned, so the getter still returns the backing field
        // filled from the attributes.
        val initialContent = content
        contentView = if (enabled) {
            EditText(context)
        } else {
            TextView(context)
        }
        contentView?.run{
            setTextColor(Color.BLACK)
            textSize = 15f
            text = initialContent
            setHint(this@EREditText.hint)
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            setBackgroundResource(backgroundRes)
            setMinHeight(this@EREditText.minHeight)

            setEnabled(enabled)
            gravity = Gravity.START or Gravity.TOP

            // Besides being disabled, the read-only view is greyed and cannot take focus or show a
            // cursor.
            if (!enabled) {
                setTextColor(Color.GRAY)
                isCursorVisible = false
                isFocusable = false
                isFocusableInTouchMode = false
            }
        }

        if (titleShown) {
            titleView = TextView(context).apply {
                textSize = 15f
                setTextColor(Color.BLACK)
                text = title
            }
        }

        if (tipsShown) {
            tipsView = TextView(context).apply {
                // The tips view starts hidden even when the attribute asks for it, so callers must
                // show it and set its text through tipsView.
                visibility = View.GONE
                textSize = 13f
                setTextColor(Color.RED)
                text = tipsText
            }
        }

        // Adding title, then content, then tips fixes their top-to-bottom order; a view that was
        // not created is skipped.
        titleView?.also {
            addView(it, LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
        }
        contentView?.also {
            addView(it, LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = verticalPadding
            })
        }
        tipsView?.also {
            addView(it, LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = verticalPadding
            })
        }
    }




}
