/*
 * Activity base that hosts a web page in the layout's container. init only prepares the web view,
 * forwarding page titles to onPageTitle; no page loads until a subclass calls loadWebPage, which
 * uses the address last passed to setUrl. Back presses walk the web history first, and pause,
 * resume and destroy are forwarded to the web view once a page has been loaded.
 */
package sx.common.base

import android.webkit.WebView
import android.widget.LinearLayout
import androidx.annotation.CallSuper
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import kotlinx.android.synthetic.main.layout_activity_web.container
import sx.base.BaseViewModel
import sx.common.R

abstract class BaseWebActivity<VM : BaseViewModel> : BaseActivity<VM>() {

    private var agentWeb: AgentWeb? = null
    private var preAgentWeb: AgentWeb.PreAgentWeb? = null

    private var url: String? = ""


    @CallSuper
    override fun init() {
        // Sizes the web view with -1 by -1, which is MATCH_PARENT in both directions.
        preAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(container, LinearLayout.LayoutParams(-1, -1))
            .useDefaultIndicator()
            .setWebChromeClient(object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    onPageTitle(title)
                }
            })
            .createAgentWeb()
            .ready()
    }


    override fun getLayoutId() = R.layout.layout_activity_web


    open fun loadWebPage() {
        // agentWeb stays null until this runs, so back handling and lifecycle forwarding only
        // start after the first load.
        agentWeb = preAgentWeb?.go(url)
    }

    open fun onPageTitle(title: String?) {}


    protected fun setUrl(url: String?) {
        // Takes effect only on the next loadWebPage call.
        this.url = url
    }

    override fun onBackPressed() {
        agentWeb?.let { agentWeb ->
            val webView = agentWeb.webCreator?.webView
            // Falls back to normal back handling when there is no web view or no history left.
            if (null != webView && webView.canGoBack()) {
                webView.goBack()
            } else {
                super.onBackPressed()
            }
        } ?: super.onBackPressed()
    }

    override fun onDestroy() {
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

}
