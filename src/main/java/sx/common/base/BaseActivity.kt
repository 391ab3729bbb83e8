/*
 * Wires a BaseViewModel's loading, loading-dialog and toast LiveData into page state, a modal
 * progress dialog and toasts. onCreate sets up the window, inflates getLayoutId, obtains the view
 * model and attaches its observers. It then optionally registers a LoadSir service on
 * getLoadingTargetView, and only after that calls init. showLoading, showContent, showEmpty and
 * showError drive that service and do nothing when no target view was given. The keyboard is also
 * hidden on pause and when a touch lands outside the focused EditText.
 */
package sx.common.base

import android.graphics.PixelFormat
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.kingja.loadsir.core.LoadService
import sx.base.BaseViewModel
import app.base.ext.getGenericClass
import app.base.ext.hideKeyboard
import app.base.ext.isTouchOutsideEditText
import app.base.ext.registerLoadService
import app.base.ext.showEmptyCallback
import app.base.ext.showErrorCallback
import app.base.ext.showLoadingCallback
import sx.common.R
import toast.ToastUtil
import ui.BaseView
import app.wechat.StatusBarHelper
import widget.ThemeResolver

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity(), BaseView {

    lateinit var viewModel: VM
    private var loadService: LoadService<Any>? = null
    private var loadingDialog: MaterialDialog? = null
    private var viewModelProvider: ViewModelProvider? = null

    override fun showContent() {
        loadService?.showSuccess()
        loadingDialog?.dismiss()
    }

    override fun showEmpty(msg: String?, @DrawableRes icon: Int) {
        loadService?.showEmptyCallback(msg, icon)
    }

    override fun showError() {
        loadService?.showErrorCallback(
            reload = {
                retryLoad()
            }
        )
    }

    /**
     * On ACTION_DOWN outside an EditText, the keyboard is hidden and focus is cleared. An
     * IllegalArgumentException thrown while dispatching is printed, and the event is reported as
     * unhandled.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (isTouchOutsideEditText(currentFocus, ev)) {
                hideKeyboard(this)
                currentFocus?.clearFocus()
            }
        }
        try {
            return super.dispatchTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return false
    }

    open fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    abstract fun init()

    open fun initWindow() {
        StatusBarHelper.setTransparent(this)
        StatusBarHelper.setLightMode(this)
    }

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow()
        window?.setFormat(PixelFormat.TRANSLUCENT);
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(getLayoutId())

        // The view model class comes from getGenericClass applied to this activity. Observers are
        // attached before init so that work started in init already updates the UI.
        viewModel = provider().get(getGenericClass(this))
        // true shows the LoadSir loading state; false switches to content, which also dismisses
        // the loading dialog.
        viewModel.loading.observe(this) {
            if (it) {
                showLoading()
            } else {
                showContent()
            }
        }
        viewModel.loadingDialog.observe(this) {
            if (it) showLoadingDialog() else dismissLoadingDialog()
        }
        viewModel.toast.observe(this) {
            showToast(it)
        }
        getLoadingTargetView()?.let {
            loadService = registerLoadService(it)
        }
        init()
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard(this)
    }

    open fun showLoading() {
        loadService?.let {
            it.showLoadingCallback()
        }
    }

    override fun showLoadingDialog(msg: String) {
        // The dialog is built once and reused, picking the dark progress style when the resolver
        // passes true; later calls only replace the loading_tips text and show it again.
        if (loadingDialog == null) loadingDialog = MaterialDialog(this, ThemeResolver {
            if (it) R.style.Progress_Dialog_Dark_Theme else R.style.Progress_Dialog_Theme
        }).apply {
            cancelable(true)
            cancelOnTouchOutside(false)
            cornerRadius(16f)
            lifecycleOwner(this@BaseActivity)
            customView(
                R.layout.base_layout_progress_dialog,
                scrollable = true,
                noVerticalPadding = true,
                dialogWrapContent = true
            )
        }
        loadingDialog?.run {
            findViewById<TextView>(R.id.loading_tips)?.text = msg
            show()
        }
    }



    /**
     * Caches one ViewModelProvider per activity so that repeated lookups reuse the same instance.
     */
    protected fun provider(): ViewModelProvider {
        if (viewModelProvider == null) {
            viewModelProvider = ViewModelProvider(this)
        }
        return viewModelProvider!!
    }

    /**
     * 重试加载数据
     */
    open fun retryLoad() {
        showLoading()
    }


    open fun showToast(content: String?) {
        if (content == null) return
        ToastUtil.show(content)
    }

    open fun getLoadingTargetView(): View? {
        return null
    }

}
