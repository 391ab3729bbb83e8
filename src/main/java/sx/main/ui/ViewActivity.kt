/*
 * A screen with no content of its own: it either closes itself or restarts the app from the splash
 * screen.
 */
package sx.main.ui

import android.content.Intent
import android.view.View
import app.wechat.StatusBarHelper
import sx.base.BaseViewModel
import app.base.ext.getContextColor
import sx.common.base.BaseActivity
import sx.common.util.ActivityTask
import sx.main.R

/**
 * 以 VIEW 意图打开时：已有其他页面则直接关闭，否则关闭全部页面后进入启动页
 */
class ViewActivity : BaseActivity<BaseViewModel>() {

    override fun init() {
        // Any other action, or an activity count of 1 or less, falls through to the restart.
        if (intent?.action ==  "android.intent.action.VIEW" && ActivityTask.getInstance().getActivityCount() > 1){
            finish()
            return
        }
        // Every tracked page is finished first, so the splash starts a fresh stack; this activity
        // then finishes itself too.
        ActivityTask.getInstance().finishAllActivities()
        startActivity(Intent(this, SplashActivity::class.java))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    override fun initWindow() {
        StatusBarHelper.setStatusBarColor(
            this,
            getContextColor(R.color.colorPrimary)
        )
        StatusBarHelper.setLightMode(this)
        val uiOptions= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE //隐藏虚拟按键(导航栏)
        // The immersive, hidden-navigation setup takes effect once the attributes are reassigned
        // below.
        window.attributes.systemUiVisibility = uiOptions
        window.attributes = window.attributes
    }

    override fun getLayoutId(): Int = R.layout.main_activity_empty
}
