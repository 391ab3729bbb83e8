// Stand-in for the BaiJiaYun LiveShow UI kit (com.baijiayun.liveshow.ui, vendor SDK no registry here serves): only the members this app calls.
// The selling room: it enters the room named by the "sign" extra (LPSignEnterRoomModel), and once in,
// its shop button opens the product panel (LiveRoomBaseActivity.shopFragment). Video and chat are not
// drawn here.
package com.baijiayun.liveshow.ui;

import android.os.Bundle;
import android.view.View;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.liveshow.ui.base.LiveRoomBaseActivity;

public class LiveShowActivity extends LiveRoomBaseActivity implements LPLaunchListener {
    private LiveRoom liveRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bjls_activity_live_show);
        initView();
        LPSignEnterRoomModel sign = (LPSignEnterRoomModel) getIntent().getSerializableExtra("sign");
        if (sign != null) liveRoom = LiveSDK.enterRoom(this, sign, this);
    }

    protected void initView() {
        findViewById(R.id.shopButton).setOnClickListener(v -> {
            if (shopFragment == null || shopFragment.isAdded()) return;
            shopFragment.setLiveRoom(liveRoom);
            shopFragment.setCloseListener(() -> { });
            shopFragment.show(getSupportFragmentManager(), "shop");
        });
    }

    public LiveRoom getLiveRoom() {
        return liveRoom;
    }

    @Override
    public void onLaunchError(LPError error) {
    }

    @Override
    public void onLaunchSteps(int step, int totalSteps) {
    }

    @Override
    public void onLaunchSuccess(LiveRoom room) {
        findViewById(R.id.shopButton).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (liveRoom != null) liveRoom.quitRoom();
        super.onDestroy();
    }
}
