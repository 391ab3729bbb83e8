/*
 * Presents a download-style button as a centred label over a horizontal progress bar. Six numeric
 * states, 0 to 5, each set the label text, background and colour. Assigning state restyles the
 * views, while assigning progress updates the bar and percent text only while state is 2. Clicks
 * are throttled, then routed to the listener's onShow, onSelect or onHide according to the current
 * state.
 */
package sx.common.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.ext.getViewColor
import app.base.ext.hide
import app.base.ext.lastTime
import app.base.ext.show
import app.base.ext.viewDpToPx
import sx.common.R

class LoadButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
):FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The value is always stored, so a progress set in another state appears once state becomes 2.
     * For example, progress 42 in state 2 moves the bar to 42 and shows 42%.
     */
    var progress = 0
        set(value) {
            field = value
            when(state) {
                0, 5 -> {
                }
                2 -> {
                    progressBar.progress = value
                    label.text = String.format("%s%%", value)
                }
            }
        }
    /**
     * The initial 0 goes to the backing field without running the setter, so the label has no text
     * or background until state is first assigned. The setter uses progressBar and label, which
     * are initialised after this property, so it must not run before them during construction.
     */
    var state: Int = 0
        set(value) {
            field = value
            when(value) {
                //未点击
                0 -> {
                    progressBar.hide()
                    label.text = "缓存"
                    label.setBackgroundResource(R.drawable.bg_primary_radius_20)
                    label.setTextColor(Color.WHITE)
                }

                //等待中
                1 -> {
                    progressBar.hide()
                    label.text = "等待中"
                    label.setBackgroundResource(R.drawable.bg_stroke_primary_radius_20)
                    label.setTextColor(getViewColor(R.color.colorPrimary))
                }

                //下载中
                2 -> {
                    // field already holds 2 here, so this reset runs the progress setter, which
                    // also updates the views. The bar's max is 100.
                    if (progress > 100) progress = 0
                    progressBar.show()

                    progressBar.progress = progress
                    label.setTextColor(Color.BLACK)
                    label.setBackgroundResource(R.drawable.bg_stroke_primary_radius_20)

                    label.text = String.format("%s%%", progress)
                }

                //暂停中
                3 -> {
                    progressBar.hide()
                    label.text = "继续缓存"
                    label.setBackgroundResource(R.drawable.bg_stroke_primary_radius_20)
                    label.setTextColor(getViewColor(R.color.colorPrimary))
                }

                //出错
                4 -> {
                    progressBar.hide()
                    label.text = "重新缓存"
                    label.setBackgroundResource(R.drawable.bg_primary_radius_20)
                    label.setTextColor(Color.WHITE)
                }

                //已下载
                5 -> {
                    progressBar.hide()
                    label.setBackgroundResource(R.drawable.bg_stroke_primary_radius_20)
                    label.setTextColor(getViewColor(R.color.colorPrimary))
                    label.text = "查看"
                }
            }


        }
    /**
     * The bar is fixed at 65×28 dp and the label has the same minimum size, both centred. The
     * label is added second, so it draws on top of the bar.
     */
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val label = TextView(context)
    init {
        progressBar.max = 100
        progressBar.progressDrawable = ContextCompat.getDrawable(context, R.drawable.bg_download_progress_bar)
        addView(progressBar, LayoutParams(
            viewDpToPx(65),
            viewDpToPx(28)
        ).apply { gravity = Gravity.CENTER })
        progressBar.hide()

        label.textSize = 13f
        label.setPadding(
            viewDpToPx(6), viewDpToPx(4), viewDpToPx(6), viewDpToPx(4)
        )
        label.minWidth = viewDpToPx(65)
        label.minHeight = viewDpToPx(28)
        label.gravity = Gravity.CENTER
        addView(label, LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ).apply { gravity = Gravity.CENTER })
        // 500 毫秒内的重复点击被忽略
        setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The window is measured against the imported lastTime, which changes only on an
                // accepted click; 0 is treated as no earlier click.
                val currentTimeMillis = System.currentTimeMillis()
                val elapsed = currentTimeMillis - lastTime
                if (lastTime == 0L || elapsed >= 500L) {
                    lastTime = currentTimeMillis
                    // With no listener, the click is still recorded in lastTime. A state outside 0
                    // to 5 triggers no callback.
                    this@LoadButton.listener?.apply {
                        when(state) {
                            0, 3, 4 -> onShow(this@LoadButton)
                            1, 2 -> onSelect(this@LoadButton)
                            5 -> onHide(this@LoadButton)
                        }
                    }
                }
            }
        })
    }
    /**
     * The click handler reads this on every click, so it can be set or replaced at any time.
     */
    var listener: ValueCallback<LoadButton>? = null
}
