/*
 * Shows the app version, then moves to the main screen after 1500 ms. On first use the agreement
 * dialog comes first. Accepting clears AppCache.isFirst and starts the delay; declining finishes
 * the activity. Later launches first ask AppGlobal's view model, if set, to register the push id
 * and receive coupons.
 */
package sx.main.ui

import android.view.View
import android.widget.TextView
import app.wechat.StatusBarHelper
import sx.base.BaseViewModel
import app.base.ext.getContextColor
import sx.common.AppGlobal
import sx.common.base.BaseActivity
import sx.common.base.BaseApp
import sx.common.ext.navigateWithTransition
import sx.common.util.AppCache
import sx.main.AgreementDialog
import sx.main.R
import sx.net.ext.delay

class SplashActivity : BaseActivity<BaseViewModel>() {

    private fun jump(){
        navigateWithTransition("/main/Main", android.R.anim.fade_in, android.R.anim.fade_out)
        // Finishing here keeps the splash off the back stack.
        finish()
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_version)!!.run {
            // For example, an app name of App and version 1.2.0 give AppV1.2.0版本.
            text = String.format("%sV%s版本", getString(R.string.appname), BaseApp.versionName)
        }
        if (AppCache.isFirst){
            val dialog = AgreementDialog(this){
                if (it){
                    AppCache.isFirst = false
                    viewModel.delay(1500){
                        jump()
                    }
                }else{
                    finish()
                }
            }
            dialog.show()
        }else{
            AppGlobal.viewModel?.run{
                registerPushId()
                receiverCoupons()
            }
            viewModel.delay(1500){
                jump()
            }
        }
    }

    override fun initWindow() {
        StatusBarHelper.setStatusBarColor(
            this,
            getContextColor(R.color.colorPrimary)
        )
        StatusBarHelper.setLightMode(this)
        val uiOptions= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE //隐藏虚拟按键(导航栏)
        window.attributes.systemUiVisibility = uiOptions
        // Assigning the attributes back applies the changed systemUiVisibility to the window.
        window.attributes = window.attributes
    }

    override fun getLayoutId(): Int = R.layout.main_activity_splash
}
