/*
 * Shows the text of one agreement, with the agreement chosen by an ARouter extra. The screen
 * injects that extra, titles the toolbar with the agreement's description, and asks the view model
 * for content under that same description. It then renders the returned HTML into the scrollable
 * text view or shows the error state.
 */
package sx.login.ui

import android.os.Build
import android.text.Html
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import app.base.ext.setupScrollView
import sx.common.Agreement
import sx.common.base.BaseActivity
import sx.common.ext.initToolbar
import sx.login.R
import sx.login.vm.AgreementViewModel
import sx.net.bean.parseState

@Route(path = "/login/agreement")
class AgreementActivity : BaseActivity<AgreementViewModel>() {
    override fun getLayoutId(): Int = R.layout.login_activity_agreement
    override fun getLoadingTargetView(): View? = findViewById<ScrollView>(R.id.scroll_view)

    @Autowired(name = "agreement")
    @JvmField
    var agreement = Agreement.SERVICE

    override fun init() {
        // Injection must come first, because both the toolbar title and the request key read the
        // agreement field, which stays SERVICE when no extra is passed.
        ARouter.getInstance().inject(this)

        initToolbar(title = agreement.description, onNavigationClick = { onBackPressed() })

        findViewById<ScrollView>(R.id.scroll_view).setupScrollView()

        viewModel.agreementData.observe(this) { resultState ->
            resultState.parseState({ content ->
                if (!content.isNullOrEmpty()) {
                    showContent()
                    // The four-argument fromHtml with flags exists only from API 24; older devices
                    // fall back to the three-argument form. Neither call passes an image getter or
                    // a tag handler.
                    findViewById<TextView>(R.id.tv_content).text =
                            if (Build.VERSION.SDK_INT >= 24) Html.fromHtml(content, 0, null, null)
                            else Html.fromHtml(content, null, null)
                } else {
                    // Null or empty content only dismisses the loading dialog, so the content view
                    // is never shown for it.
                    dismissLoadingDialog()
                }

            }, {
                showError()
            })
        }

        // The same description string used as the title is the key for the request.
        viewModel.requestAgreements(agreement.description)
    }
}
