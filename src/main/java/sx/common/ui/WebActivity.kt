/*
 * Shows a web page from the url extra. The toolbar uses the title extra, or the page's own title
 * when no title extra was given.
 */
package sx.common.ui

import android.content.Context
import android.content.Intent
import sx.base.BaseViewModel
import sx.common.base.BaseWebActivity
import sx.common.ext.initToolbar

class WebActivity : BaseWebActivity<BaseViewModel>() {

    private var title : String? = null

    override fun onPageTitle(title: String?) {
        // The page title replaces the toolbar only when none was passed in. A null title with the
        // page reporting "Help" gives "Help", but a passed "Terms" is kept.
        if(this.title.isNullOrEmpty() && !title.isNullOrEmpty()) {
            initToolbar(title = title, onNavigationClick = {onBackPressed()})
        }
    }

    override fun init() {
        super.init()
        intent?.let {
            setUrl(it.getStringExtra("url"))
            loadWebPage()
            title = it.getStringExtra("title")
        }
        // The toolbar is built once here, even with a null title, so back navigation works before
        // any page title arrives.
        initToolbar(title = title, onNavigationClick = {onBackPressed()})
    }

    companion object {

        fun start(context: Context, url: String, title : String?) {
            val i = Intent(context, WebActivity::class.java)
            i.putExtra("url", url)
            // The extra is omitted when null, so getStringExtra later returns null.
            title?.let {
                i.putExtra("title", it)
            }
            context.startActivity(i)
        }

    }
}
