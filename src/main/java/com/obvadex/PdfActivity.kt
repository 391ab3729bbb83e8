/*
 * Shows the PDF file named by the route's path in a paged ReaderView. init injects the path and
 * file name, opens the document and counts its pages, then builds the reader, the title and the
 * jump button; each failure shows a toast and stops before the reader exists. The reader's
 * callbacks keep currentPage and the "n / total" label current, fit fixed-layout documents to the
 * view size, and toggle the title bar on taps. The jump listeners read and change document,
 * readerView, currentPage and jumpDialog directly, and onDestroy recycles pages and closes the
 * document.
 */
package com.obvadex

import android.text.InputFilter
import android.text.Spanned
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route

import java.io.File

import app.wechat.StatusBarHelper
import com.alibaba.android.arouter.launcher.ARouter

import sx.base.BaseViewModel
import app.base.ext.lastTime
import sx.common.base.BaseActivity
import sx.common.vm.KeyBoardEditText

@Route(path = "/pdf/pdf")
class PdfActivity : BaseActivity<BaseViewModel>(), KeyBoardEditText.OnBackListener {
    /**
     * Stays null until init opens the file, and is set back to null in onDestroy after closing.
     */
    internal var document: PdfDocument? = null
    internal var readerView: ReaderView? = null
    /**
     * Filled from countPages in init; zero stops init before the reader is built.
     */
    private var pageCount = 0
    /**
     * Flipped by each accepted single tap and passed to animateTitleBar.
     */
    private var titleBarShown = false

    /**
     * Built lazily by JumpClickListener and reused; the confirm and cancel listeners and back
     * dismiss it.
     */
    internal var jumpDialog: MaterialDialog? = null
    /**
     * Read in init before the reader is created, because onSizeChanged divides by it.
     */
    private var densityDpi = 0

    /**
     * Filled by ARouter injection from the path extra; when it is null or empty, init loads
     * nothing.
     */
    @JvmField
    @Autowired
    var path: String? = null

    /**
     * Filled from the file_name extra and shown as the title only when the document gives none.
     */
    @JvmField
    @Autowired(name = "file_name")
    var fileName: String? = null


    /**
     * 当前页码,从1开始
     */
    internal var currentPage = 1


    /**
     * 页面宽
     */
    private var pageWidth = 312


    /**
     * 页面高
     */
    private var pageHeight = 504


    /**
     * Creates the reader with its overrides, adds it to the container and attaches a PageAdapter;
     * it must run after document and pageCount are set, because the adapter and the label use
     * them.
     */
    private fun initReaderView() {
        readerView = object : ReaderView(this@PdfActivity) {

            override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
                super.onSizeChanged(w, h, oldw, oldh)
                if (null != document) {
                    if (document!!.isFixedLayout()) {
                        // Converts pixels to 1/72-inch units: a 1080 x 1920 view at 480 dpi gives
                        // 162 x 288, and multiplying before dividing keeps integer precision.
                        pageWidth = w * 72 / densityDpi
                        pageHeight = h * 72 / densityDpi
                        updateReaderView()
                    } else {
                        // Documents without a fixed layout keep their layout and only rebuild
                        // child views.
                        resetChildren();
                    }
                }
            }

            override fun onMoveToChild(i: Int) {
                if (null != document) {
                    // i is the 0-based child index, so child 0 is page 1.
                    currentPage = i + 1
                    val tv_index = this@PdfActivity.findViewById<TextView>(R.id.tv_index)
                    tv_index.text =
                        String.format("%s / %s", currentPage, pageCount)
                }
            }

            override fun onSingleTap() {
                val now = System.currentTimeMillis()
                // Drops taps within 1000 ms of the last accepted click; lastTime is shared with
                // the button listeners, so a tap right after a button press is ignored too.
                if (lastTime == 0L || now - lastTime >= 1000) {
                    lastTime = now
                    titleBarShown = !titleBarShown
                    animateTitleBar(titleBarShown)
                }
            }
        }
        this.findViewById<RelativeLayout>(R.id.container).addView(readerView)
        readerView!!.setAdapter(PageAdapter(this, document))
        val tv_index = findViewById<TextView>(R.id.tv_index)
        tv_index.text = String.format("%s / %s", currentPage, pageCount)
    }

    /**
     * With show true the bar slides up by its own height over 200 ms and becomes GONE at the end;
     * otherwise it becomes VISIBLE at the start and slides down into place. The first tap sets
     * titleBarShown to true and so hides the bar.
     */
    private fun animateTitleBar(show: Boolean) {
        if (show) {
            val anim = TranslateAnimation(
                0f, 0f, 0f,
                -findViewById<LinearLayout>(R.id.title_bar).height.toFloat()
            )
            anim.duration = 200
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    findViewById<LinearLayout>(R.id.title_bar).visibility =
                        View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            findViewById<LinearLayout>(R.id.title_bar).startAnimation(anim)
        } else {
            val anim = TranslateAnimation(
                0f, 0f,
                -findViewById<LinearLayout>(R.id.title_bar).height.toFloat(), 0f
            )
            anim.duration = 200
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    findViewById<LinearLayout>(R.id.title_bar).visibility =
                        View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
            })
            findViewById<LinearLayout>(R.id.title_bar).startAnimation(anim)
        }
    }

    fun updateReaderView() {
        val localDocument = document
        var v = -1
        if (localDocument != null) {
            // layoutPage lays the document out again at the new page size for the item now
            // displayed and returns the index to show; without a document v stays -1.
            v = localDocument.layoutPage(readerView!!.displayedItem, pageWidth, pageHeight, 10)
        }
        // The old history and children belong to the previous layout, so both are dropped before
        // moving to the new index.
        readerView?.history?.clear()
        readerView?.resetChildren()
        readerView?.setDisplayedViewIndex(v)
    }

    /**
     * KeyBoardEditText calls this on the back key, which closes the jump dialog.
     */
    override fun back() {
        jumpDialog?.dismiss()
    }

    override fun init() {
        // Injection must come first, because path and fileName stay null until it runs.
        ARouter.getInstance().inject(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(BackClickListener(500L, this))
        if (path.isNullOrEmpty()) {

        } else {
            val file = File(path!!)
            // A missing file closes the activity; the later failures only show a toast and leave
            // the activity open without a reader.
            if (!file.exists()) {
                showToast("文件路径丢失，请删除后重新下载")
                finish()
                return
            }
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            densityDpi = metrics.densityDpi
            if (document == null) {
                document = try {
                    val document = PdfDocument(path)
                    // If counting pages throws, the document that was just opened is closed before
                    // the error reaches the outer catch, which turns every failure into null.
                    try {
                        pageCount = document.countPages()
                    } catch (t: Throwable) {
                        document.close()
                        throw t
                    }
                    document
                } catch (t: Throwable) {
                    null
                }
            }
            if (document == null) {
                showToast("文件加载失败")
                return
            }
            if (pageCount == 0) {
                showToast("文件为空")
                return
            }
            // 初始化PDF标题
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            // Falls back to the route's file name when the document gives no title.
            tvTitle.text = document?.getTitle() ?: fileName


            initReaderView()

            // Registered only after the reader exists, because confirming a jump moves readerView.
            findViewById<TextView>(R.id.tv_jump).setOnClickListener(JumpClickListener(500L, this))


        }
    }

    override fun onDestroy() {
        // Each child is cast to PageView and recycled before the document it draws from is closed.
        readerView?.applyToChildren(object : ReaderView.ViewMapper() {
            override fun applyToChild(view: View) {
                (view as PageView).recycle()
            }
        })
        document?.close()
        document = null
        super.onDestroy()
    }

    override fun initWindow() {
        StatusBarHelper.setTransparent(this)
        StatusBarHelper.setLightMode(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.file_layout_activity_pdf
    }

    /**
     * Rejects edits that would leave the field holding a number outside the two bounds; returning
     * null keeps the edit and returning an empty string drops it.
     */
    class PageRangeFilter(private val minValue: Int, private val maxValue: Int) : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            try {
                // Tests the text as it would be after the edit. Example: with max 10, dest
                // "1" and typed "2" test 12, which is rejected. An empty result is kept so the
                // field can be cleared; other text that is not a number throws and is rejected.
                val text = dest.toString().replaceRange(dstart, dend, source.subSequence(start, end))
                if (text.isEmpty()) return null
                val input = text.toInt()
                return if (isInRange(minValue, maxValue, input)) null else ""
            } catch (e: Throwable) {
                // not a valid number: reject the input
            }
            return ""
        }

        private fun isInRange(a: Int, b: Int, c: Int): Boolean {
            // Bounds may come in either order, so (1, 10) and (10, 1) both accept 5.
            return if (b > a) c in a..b else c in b..a
        }
    }


}
