/*
 * Hosts four tabs in a ViewPager2 that follows a Lottie bottom bar: choosing a tab jumps the pager
 * without animation. The view model's currentItem moves the bar's selected tab. Update info is
 * observed, then requested, and a non-null result starts a download. Both the launch intent and
 * later intents go through openMessagesIfRequested. Exiting takes two back presses within two
 * seconds.
 */
package sx.main.ui

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.facade.annotation.Route
import sx.common.base.BaseActivity
import sx.common.bean.AppVersionInfo
import sx.common.ext.navigateToFragment
import sx.common.ext.openMessagesIfRequested
import sx.common.util.AppUpdateManager
import sx.common.view.LottieNavigation
import sx.common.view.LottieNavigation.OnTabSelectListener
import sx.common.view.LottieNavigation.TabItem
import sx.common.vm.MainViewModel
import sx.main.R
import sx.net.bean.ResultState
import sx.net.bean.parseState
import com.azhon.appupdate.manager.DownloadManager

@Route(path = "/main/Main")
class MainActivity : BaseActivity<MainViewModel>(){

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private var lastBackPressTime = 0L

    private fun onTabChanged(position: Int){
        findViewById<LottieNavigation>(R.id.mainBottom)!!.currentTab = position
    }

    private fun handleResult(state: ResultState<AppVersionInfo?>) {
        state.parseState({
            // A null version info starts no download.
            it?.run {
                AppUpdateManager.instance.startDownload(
                    this@MainActivity,
                    isForce == 1,
                    newestVersionNo = newestVersionNo,
                    downloadUrl = upgradeFilePath,
                    updateContent = content
                )
            }
        },)
    }

    override fun init(){
       findViewById<ViewPager2>(R.id.mainViewpager)?.apply {
           // Swiping is off, so the pager follows the bottom bar instead of user drags.
           isUserInputEnabled = false
           // With four pages, a limit of 3 keeps every page in range from any position.
           offscreenPageLimit  =  3
           adapter = object : FragmentStateAdapter(this@MainActivity) {
               override fun getItemCount(): Int = 4
               override fun createFragment(position: Int): Fragment {
                   return when (position) {
                       // Positions must match the order of the tab items set on the bottom bar.
                       0->navigateToFragment("/home/home")
                       1->navigateToFragment("/home/classify")
                       2->navigateToFragment("/study/study")
                       else->navigateToFragment("/mine/mine")
                   }
               }
           }
       }

        findViewById<LottieNavigation?>(R.id.mainBottom)?.apply {
            setTabItems(
                arrayListOf(
                    TabItem("首页", R.raw.main_tab_home),
                    TabItem("分类", R.raw.main_tab_classify),
                    TabItem("学习", R.raw.main_tab_study),
                    TabItem("我的", R.raw.main_tab_mine)
                )
            )
            setOnTabSelectListener(object : OnTabSelectListener{
                override fun onTabSelected(position: Int) {
                    this@MainActivity.findViewById<ViewPager2>(R.id.mainViewpager)!!.setCurrentItem(
                        position,
                        false
                    )
                }
            })
        }

        viewModel.run {
            currentItem.observe(this@MainActivity){
                onTabChanged(it)
            }
            appVersionInfo.observe(this@MainActivity,Observer (::handleResult))
            requestAppUpdateInfo()
        }
        intent?.run{
            openMessagesIfRequested()
        }
    }

    override fun getLayoutId(): Int = R.layout.main_activity_main

    override fun onBackPressed() {
        // Presses at 0 ms and 1500 ms exit the app. Presses at 0 ms and 2500 ms show the toast
        // again, and the second press starts a new window.
        if (System.currentTimeMillis() - lastBackPressTime  > 2000){
            showToast("再按一次退出程序")
            lastBackPressTime = System.currentTimeMillis()
        }else{
            finish()
        }
    }

    override fun onDestroy() {
        // Releases the DownloadManager instance, if one exists, when this activity goes away.
        DownloadManager.getInstance()?.release()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Intents delivered to an existing instance get the same handling as the launch intent.
        intent?.run{
            openMessagesIfRequested()
        }
    }
}
