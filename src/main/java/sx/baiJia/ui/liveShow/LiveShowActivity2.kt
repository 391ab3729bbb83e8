/*
 * Live shopping room screen built on the library live-show activity; it installs its own shop
 * fragment and reports viewing time. onCreate sets the shared static shopFragment and the view
 * model before calling the base class. initView reads the play parameters, starts pinging, records
 * a start and stamps startTime. onDestroy clears the fragment and posts a play record spanning
 * startTime to now.
 */
package sx.baiJia.ui.liveShow

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.baijiayun.liveshow.ui.LiveShowActivity
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveRoomBaseActivity
import sx.baiJia.vm.LiveViewModel
import app.base.ext.hide
import sx.common.AppGlobal
import sx.common.bean.video.PlayParams

/**
 * 商品直播间页面
 */
@Route(path = "/live/bj_live_shop")
class LiveShowActivity2 : LiveShowActivity() {
    private var viewModel: LiveViewModel? = null
    private var playParams: PlayParams? = null
    /**
     * Stays 0 if initView never runs, so the end record would then carry 0 as its start.
     */
    private var startTime: Long = 0

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.shareButton).hide()
        // If the extra is absent, playParams stays null and both reporting calls below return
        // without sending anything.
        playParams = intent.getParcelableExtra("play_params")
        viewModel?.startPing(playParams?.courseNo, playParams?.video?.dutyId)
        viewModel?.insertStartPlayRecord(playParams?.courseNo, playParams?.video?.dutyId)
        startTime = System.currentTimeMillis()
    }

    override fun onCreate(bundle: Bundle?) {
        LiveRoomBaseActivity.shopFragment = ShopFragment2()
        // Assigned before super.onCreate so it is already set if the base class calls initView
        // during creation.
        viewModel = ViewModelProvider(this).get(LiveViewModel::class.java)
        super.onCreate(bundle)
    }

    override fun onDestroy() {
        super.onDestroy()
        LiveRoomBaseActivity.shopFragment = null
        // Uses the app-wide view model rather than this activity's own one, sending 1 and false
        // with the start and end times.
        AppGlobal.viewModel?.insertPlayRecord(
            playParams?.courseNo,
            playParams?.video?.dutyId,
            1,
            false,
            startTime,
            System.currentTimeMillis()
        )
    }
}
