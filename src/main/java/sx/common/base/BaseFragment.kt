/*
 * Base fragment that inflates a layout, wires its view model's loading, dialog and toast signals
 * to a status layer, a progress dialog and toasts, then hands off to subclass hooks. onViewCreated
 * is the driver: it marks the fragment ready, creates the view model, binds observers to the view
 * lifecycle, registers the optional status layer and then calls init and onViewReady in that
 * order. onResume uses the ready flag to fire onReady once per created view, after a delay. The
 * progress dialog is built lazily and reused for the fragment's lifetime.
 */
package sx.common.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.kingja.loadsir.core.LoadService
import sx.base.BaseViewModel
import app.base.ext.getGenericClass
import app.base.ext.hideKeyboard
import app.base.ext.logInfo
import app.base.ext.registerLoadService
import app.base.ext.showEmptyCallback
import app.base.ext.showEmptyJumpCallback
import app.base.ext.showErrorCallback
import app.base.ext.showLoadingCallback
import sx.common.R
import ui.BaseView
import widget.ThemeResolver
import toast.ToastUtil

/**
 * Base fragment: inflates getLayoutId(), creates viewModel from the generic type argument in
 * onViewCreated, and binds its loading, dialog and toast LiveData to the view lifecycle.
 */
abstract class BaseFragment<VM : BaseViewModel> : Fragment(), BaseView {


    open lateinit var viewModel: VM
    /**
     * Null when getLoadingTarget returns null, which turns every loading, empty, error and success
     * call below into a no-op.
     */
    private var loadService: LoadService<Any>? = null
    /**
     * Created on the first showLoadingDialog call and reused afterwards; showContent and
     * hideLoadingDialog both dismiss it.
     */
    private var loadingDialog: MaterialDialog? = null
    /**
     * Set in onViewCreated and cleared by the delayed onReady task, so onReady runs at most once
     * per created view.
     */
    private var ready = false
    private var fragmentViewModelProvider: ViewModelProvider? = null
    private var activityViewModelProvider: ViewModelProvider? = null


    abstract fun getLayoutId(): Int


    abstract fun init(view: View)

    protected fun isReady() = ready


    override fun onDestroyView() {
        super.onDestroyView()
    }


    open fun getLoadingTarget(): View? {
        return null
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }


    /**
     * Posts to the main thread; onResume clears it before posting and onDestroy clears it, so no
     * stale onReady runs after the fragment is gone.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onResume() {
        super.onResume()
        // First resume after the view was created: report onReady after a delay
        if (ready && lifecycle.currentState == Lifecycle.State.STARTED) {
            javaClass.simpleName.logInfo()
            // Drops any onReady still pending from an earlier resume so only one is queued.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                ready = false
                onReady()
            }, getReadyDelay())
        }
    }

    open fun onReady() {}
    open fun getReadyDelay() = 300L

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }


    open fun onViewReady(view: View) {}

    /**
     * The provider is made once and scoped to this fragment, so asking again for the same class
     * returns the same instance.
     */
    protected open fun <T : ViewModel> getFragmentViewModel(modelClass: Class<T>): T {
        if (fragmentViewModelProvider == null) {
            fragmentViewModelProvider = ViewModelProvider(this)
        }
        return fragmentViewModelProvider!!.get(modelClass)
    }

    /**
     * Scoped to the host activity, so the instance is shared with the activity and any other
     * fragment asking for the same class.
     */
    protected open fun <T : ViewModel> getActivityViewModel(modelClass: Class<T>): T {
        if (activityViewModelProvider == null) {
            activityViewModelProvider = ViewModelProvider(requireActivity())
        }
        return activityViewModelProvider!!.get(modelClass)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ready = true
        // This must run before the observers below, because viewModel is lateinit.
        initViewModel()
        // Observers use viewLifecycleOwner, so they stop when the view is destroyed and are
        // registered again with the next view.
        viewModel.loading.observe(viewLifecycleOwner) {
            if (it) {
                showLoading()
            } else {
                showContent()
            }
        }
        viewModel.loadingDialog.observe(viewLifecycleOwner) {
            if (it) {
                showLoadingDialog()
            } else {
                hideLoadingDialog()
            }
        }
        viewModel.toast.observe(viewLifecycleOwner) {
            showToast(it)
        }
        // Registered before init so subclass setup can already drive the status layer.
        getLoadingTarget()?.let { loadService = registerLoadService(it) }
        init(view)
        onViewReady(view)
    }

    open fun showToast(s: String?) {
        s?.let { ToastUtil.show(it) }
    }

    open fun showLoading() {
        loadService?.showLoadingCallback()
    }

    open fun onEmptyJump() {}

    open fun showEmptyView(btnText: String, s: String?) {
        loadService?.showEmptyJumpCallback(btnText, s) { onEmptyJump() }
    }

    open fun onRetry() {}

    override fun showContent() {
        loadService?.showSuccess()
        loadingDialog?.dismiss()
    }

    override fun showError() {
        loadService?.showErrorCallback { onRetry() }
    }

    override fun showErrorView(s: String?, @DrawableRes errImg: Int) {
        loadService?.showEmptyCallback(s, errImg)
    }

    override fun showLoadingDialog(msg: String) {
        if (loadingDialog == null) {
            // Picks the dark progress style when the resolver passes true and the normal one
            // otherwise.
            loadingDialog = MaterialDialog(requireContext(), ThemeResolver {
                if (it) R.style.Progress_Dialog_Dark_Theme else R.style.Progress_Dialog_Theme
            }).apply {
                cancelable(true)
                cancelOnTouchOutside(false)
                cornerRadius(16F)
                // Ties the dialog to this fragment's lifecycle rather than the view's, matching
                // how long the cached instance lives.
                lifecycleOwner(this@BaseFragment)
                customView(R.layout.base_layout_progress_dialog, null, true, true, false, true)
            }
        }

        loadingDialog?.apply {
            // Runs on every call, so a reused dialog shows the newest message.
            findViewById<TextView>(R.id.loading_tips).text = msg
            show()
        }
    }

    open fun hideLoadingDialog() {
        loadingDialog?.dismiss()
    }

    protected open fun initViewModel() {
        // Subclasses can override this to take the model from getActivityViewModel instead; it
        // must assign viewModel before the observers in onViewCreated run.
        viewModel = getFragmentViewModel(getGenericClass(this))
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard whenever the fragment leaves the foreground.
        hideKeyboard(activity)
    }


}
